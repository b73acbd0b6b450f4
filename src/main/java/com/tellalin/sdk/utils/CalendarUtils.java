/*
 * Turns an MRAID calendar event given as JSON into the system calendar's insert screen, filled
 * with its title, description, location and times. Each time field is read as epoch milliseconds
 * first, and failing that as a local date-time.
 */
package com.tellalin.sdk.utils;

import android.content.Context;
import android.content.Intent;
import android.provider.CalendarContract;

import org.json.JSONException;
import org.json.JSONObject;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Locale;

public class CalendarUtils {
    /**
     * Opens the calendar's insert screen for an event given as MRAID calendar JSON (summary,
     * description, location, start, end; times as epoch milliseconds or ISO dates).
     */
    public static void addEvent(Context context, String eventJson) throws JSONException, ParseException {
        JSONObject event = new JSONObject(eventJson);
        // Missing text fields become empty strings through optString. The new-task flag lets a
        // context that is not an activity start the screen.
        Intent intent = new Intent(Intent.ACTION_INSERT).setData(CalendarContract.Events.CONTENT_URI)
                .putExtra(CalendarContract.Events.TITLE, event.optString("summary"))
                .putExtra(CalendarContract.Events.DESCRIPTION, event.optString("description"))
                .putExtra(CalendarContract.Events.EVENT_LOCATION, event.optString("location"))
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // Without start or end the time is not set here and is left to the calendar app.
        if (event.has("start")) intent.putExtra(CalendarContract.EXTRA_EVENT_BEGIN_TIME, time(event.getString("start")));
        if (event.has("end")) intent.putExtra(CalendarContract.EXTRA_EVENT_END_TIME, time(event.getString("end")));
        context.startActivity(intent);
    }

    /**
     * Tries a whole number first; the fallback pattern has minutes but no seconds or zone, is read
     * in the device's default zone, and any text after the minutes is ignored. A value matching
     * neither throws ParseException to the caller.
     */
    private static long time(String value) throws ParseException {
        try {
            return Long.parseLong(value);
        } catch (NumberFormatException e) {
            return new SimpleDateFormat("yyyy-MM-dd'T'HH:mm", Locale.US).parse(value).getTime();
        }
    }
}
