/*
 * Lays out a black VPAID player with, from bottom to top, the ad web view, a centred progress bar,
 * a hidden skip label, a dimmed info trigger and a full-size report web view. The skip label
 * appears on its own once the campaign's skip time has passed. All other visibility changes are
 * left to callers through the getters.
 */
package com.tellalin.sdk.userinterface.view.layout;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.tellalin.sdk.models.adcampaign.AdCampaign;
import com.tellalin.sdk.userinterface.view.layout.webview.TellalinFeedbackWebView;
import com.tellalin.sdk.userinterface.view.layout.webview.TellalinWebView;

import java.util.Arrays;
import java.util.List;

/**
 * The VPAID player: the ad page, a loading bar, a skip button shown once the campaign's skip time
 * has passed, the report trigger and the report form.
 */
public class TellalinVPAIDLayout extends RelativeLayout {
    private final TellalinWebView webView;
    private final ProgressBar progressBar;
    private final View skipButton;
    private final ImageView triggerInfoButton;
    private final TellalinFeedbackWebView infoPopupView;

    public TellalinVPAIDLayout(Context context, AdCampaign campaign) {
        super(context);
        setBackgroundColor(Color.BLACK);
        webView = new TellalinWebView(context);
        addView(webView, TellalinVideoLayout.params(context, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        progressBar = new ProgressBar(context);
        // The bar has no visibility set, so it shows from the start until a caller hides it.
        addView(progressBar, TellalinVideoLayout.params(context, LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, CENTER_IN_PARENT));
        skipButton = TellalinVideoLayout.text(context, "Skip", "tellalin_tag_skip_button", GONE);
        addView(skipButton, TellalinVideoLayout.params(context, LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, ALIGN_PARENT_RIGHT, ALIGN_PARENT_TOP));
        // getSkip is in seconds: 5 shows the button after 5000 ms, and 0 or less never shows it.
        // The L literal keeps the product in long arithmetic. The runnable is posted on the button
        // itself, so it runs on the UI thread.
        if (campaign.getSkip() > 0) {
            skipButton.postDelayed(new Runnable() {
                @Override
                public void run() {
                    skipButton.setVisibility(VISIBLE);
                }
            }, campaign.getSkip() * 1000L);
        }
        triggerInfoButton = TellalinVideoLayout.icon(context, Color.WHITE, "tellalin_tag_trigger_info_button", GONE);
        // A translucent white filter is laid over the icon.
        triggerInfoButton.setColorFilter(0x50FFFFFF);
        addView(triggerInfoButton, TellalinVideoLayout.params(context, 32, 32, ALIGN_PARENT_RIGHT, CENTER_VERTICAL));
        infoPopupView = new TellalinFeedbackWebView(context);
        // Hidden until a caller opens the report form; added last, it covers everything else when
        // shown.
        infoPopupView.setVisibility(GONE);
        addView(infoPopupView, TellalinVideoLayout.params(context, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public TellalinWebView getWebViewVPAID() {
        return webView;
    }

    public ProgressBar getProgressBar() {
        return progressBar;
    }

    public View getTellalinSkipButton() {
        return skipButton;
    }

    public ImageView getImgBtnTriggerInfoPopUp() {
        return triggerInfoButton;
    }

    public TellalinFeedbackWebView getTellalinInfoPopupView() {
        return infoPopupView;
    }

    public List<View> getSubViews() {
        // The web view and the report form are not in the list.
        return Arrays.<View>asList(progressBar, skipButton, triggerInfoButton);
    }
}
