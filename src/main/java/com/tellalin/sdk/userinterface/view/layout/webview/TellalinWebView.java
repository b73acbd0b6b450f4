/*
 * A WebView set up for ad content, with JavaScript, DOM storage and media that can start without a
 * tap. initialize adds the settings for a full-screen page. release tears the view down in an
 * order that stops callbacks before it is destroyed.
 */
package com.tellalin.sdk.userinterface.view.layout.webview;

import android.app.Activity;
import android.content.Context;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.tellalin.sdk.models.adcampaign.AdCampaign;

/**
 * Web view for ad pages.
 */
public class TellalinWebView extends WebView {
    public TellalinWebView(Context context) {
        super(context);
        WebSettings settings = getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        // Lets ad videos and audio start playing without a user gesture.
        settings.setMediaPlaybackRequiresUserGesture(false);
    }

    /**
     * Settings of a full-screen ad page.
     */
    public void initialize(Activity activity, AdCampaign campaign) {
        // Lays the page out at its full width and then zooms out to fit the view; the activity and
        // campaign arguments are not read.
        getSettings().setLoadWithOverviewMode(true);
        getSettings().setUseWideViewPort(true);
        setVerticalScrollBarEnabled(false);
        setHorizontalScrollBarEnabled(false);
    }

    /**
     * Stops the page, detaches it from the screen and destroys it.
     */
    public void release() {
        // Loading stops and both clients are removed before the blank page loads, so no more
        // callbacks reach them; destroy comes last because the view cannot be used after it.
        stopLoading();
        setWebChromeClient(null);
        setWebViewClient(null);
        loadUrl("about:blank");
        if (getParent() instanceof ViewGroup) {
            ((ViewGroup) getParent()).removeView(this);
        }
        removeAllViews();
        destroy();
    }
}
