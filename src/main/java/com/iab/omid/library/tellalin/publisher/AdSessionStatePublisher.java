package com.iab.omid.library.tellalin.publisher;

import android.webkit.WebView;

import java.lang.ref.WeakReference;

/**
 * Hands a session's state JSON to the measurement script in the ad's web view. Runs on the main
 * thread. Sessions whose web view is gone publish nothing.
 */
public class AdSessionStatePublisher {
    private final WeakReference<WebView> webView;
    private long lastTimestamp = -1;

    public AdSessionStatePublisher(WebView webView) {
        this.webView = new WeakReference<>(webView);
    }

    /**
     * Publishes a changed state; a state older than the last published one is dropped.
     */
    public void publishUnlessOlder(String state, long timestamp) {
        if (timestamp >= lastTimestamp) {
            publish(state, timestamp);
        }
    }

    /**
     * Publishes the state unconditionally.
     */
    public void publish(String state, long timestamp) {
        lastTimestamp = timestamp;
        WebView view = webView.get();
        if (view != null) {
            view.evaluateJavascript("window.omidBridge&&omidBridge.publish(" + state + ")", null);
        }
    }
}
