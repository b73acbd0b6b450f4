package com.tellalin.sdk.utils;

import android.content.Context;

import java.util.Locale;
import java.util.Map;

public class TimeUtils {
    /**
     * VAST time format HH:MM:SS.mmm; negative durations count as 0.
     */
    public static String formatDuration(long millis) {
        millis = Math.max(0, millis);
        return String.format(Locale.US, "%02d:%02d:%02d.%03d", millis / 3600000, millis / 60000 % 60, millis / 1000 % 60, millis % 1000);
    }

    /**
     * Replaces each [MACRO] of the map in the URL by its encoded value. Keys may be given with or
     * without the brackets.
     */
    public static String replaceMacros(String url, Context context, Map<String, String> macroValues) {
        if (url == null || macroValues == null) return url;
        for (Map.Entry<String, String> entry : macroValues.entrySet()) {
            String key = entry.getKey();
            if (key == null || key.isEmpty()) continue;
            url = url.replace(key.startsWith("[") ? key : "[" + key + "]", UrlUtils.encode(entry.getValue()));
        }
        return url;
    }
}
