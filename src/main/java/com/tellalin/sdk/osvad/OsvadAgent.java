package com.tellalin.sdk.osvad;

import android.app.Activity;
import android.webkit.WebView;

/**
 * Runs the slot-finding script in the host app's web page.
 */
public class OsvadAgent {
    public final Activity activity;
    public final WebView webView;
    public final OsvadAgentListener listener;
    public final boolean shouldLog;
    public float width;
    public float height;

    public OsvadAgent(Activity activity, WebView webView, OsvadAgentListener listener, boolean shouldLog) {
        this.activity = activity;
        this.webView = webView;
        this.listener = listener;
        this.shouldLog = shouldLog;
    }

    public WebView getWebView() {
        return webView;
    }

    /**
     * The size to reserve for the ad slot, in CSS pixels.
     */
    public void setSize(float width, float height) {
        this.width = width;
        this.height = height;
    }

    public void start() {
        // SKELETON: inject the slot script into webView with a JS bridge; it finds the ad slot, reserves width x height, and reports onScriptInitialised, onResized and onVisibilityChanged
    }

    public void refresh() {
        // SKELETON: ask the slot script to report the slot's position and visibility again
    }
}
