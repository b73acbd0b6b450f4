/*
 * Acts as the chrome client for ad web pages. It forwards page console output to the SDK log. When
 * a page asks for full-screen video, it places that video over the whole activity window by adding
 * it to the decor view. It remembers the shown view and its callback so the same view can be
 * removed and the page told when full-screen ends.
 */
package com.tellalin.sdk.userinterface.view.layout.webview;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.ConsoleMessage;
import android.webkit.WebChromeClient;

import com.tellalin.sdk.debugging.Logger;
import com.tellalin.sdk.models.adcampaign.AdCampaign;
import com.tellalin.sdk.userinterface.card.BaseAdCard;

/**
 * Chrome of ad pages: logs the console and shows the page's full-screen video over the activity.
 */
public class AdWebChromeClient extends WebChromeClient {
    public final Activity activity;
    public final AdCampaign campaign;
    public final BaseAdCard card;
    private View customView;
    private CustomViewCallback customViewCallback;

    public AdWebChromeClient(Activity activity, AdCampaign campaign, BaseAdCard card) {
        this.activity = activity;
        this.campaign = campaign;
        this.card = card;
    }

    public AdWebChromeClient(Activity activity, BaseAdCard card) {
        this(activity, card.getCampaign(), card);
    }

    @Override
    public boolean onConsoleMessage(ConsoleMessage message) {
        Logger.d("ad page: " + message.message() + " (" + message.sourceId() + ":" + message.lineNumber() + ")");
        // Returning true marks the message as handled, so the WebView does not log it itself.
        return true;
    }

    @Override
    public void onShowCustomView(View view, CustomViewCallback callback) {
        // Any full-screen view already shown is removed first and its callback told, so at most
        // one custom view is on the window.
        onHideCustomView();
        customView = view;
        customViewCallback = callback;
        ((ViewGroup) activity.getWindow().getDecorView()).addView(view, new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    @Override
    public void onHideCustomView() {
        // Only acts while a view is shown, so repeated or unpaired calls do nothing.
        if (customView != null) {
            ((ViewGroup) activity.getWindow().getDecorView()).removeView(customView);
            customView = null;
            // Tells the page that full-screen has ended; the field is not cleared, but it is only
            // used while customView is set.
            customViewCallback.onCustomViewHidden();
        }
    }
}
