package com.tellalin.sdk.utils;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class UrlUtils {
    /**
     * URL-encodes the text; null gives "".
     */
    public static String encode(String text) {
        try {
            return text == null ? "" : URLEncoder.encode(text, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            return text;
        }
    }

    /**
     * A scheme followed by a non-blank rest. Custom schemes such as the page bridge count as valid.
     */
    public static boolean isValidUrl(String url) {
        return url != null && url.trim().matches("[a-zA-Z][a-zA-Z0-9+.-]*:\\S+");
    }
}
