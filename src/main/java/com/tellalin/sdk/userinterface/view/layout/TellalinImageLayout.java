/*
 * Builds a black full-screen card whose children stack in add order: the fitted ad image, a hidden
 * spinner, a hidden centred replay icon, and a top-right close icon drawn above the rest. Callers
 * reach each child through its getter and switch its visibility themselves.
 */
package com.tellalin.sdk.userinterface.view.layout;

import android.content.Context;
import android.graphics.Color;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

/**
 * A full-screen image card with close and replay buttons and a loading spinner.
 */
public class TellalinImageLayout extends RelativeLayout {
    private final ImageView adView, closeButton, replayView;
    private final ProgressBar progressBar;

    public TellalinImageLayout(Context context) {
        super(context);
        setBackgroundColor(Color.BLACK);
        adView = TellalinVideoLayout.icon(context, Color.TRANSPARENT, "tellalin_tag_img_view_ad", VISIBLE);
        // FIT_CENTER keeps the image's aspect ratio and letterboxes it on the black background.
        adView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        addView(adView, TellalinVideoLayout.params(context, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        progressBar = new ProgressBar(context);
        progressBar.setTag("tellalin_tag_progress_bar");
        // The spinner starts gone, and nothing in this class shows it.
        progressBar.setVisibility(GONE);
        addView(progressBar, TellalinVideoLayout.params(context, LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, CENTER_IN_PARENT));
        replayView = TellalinVideoLayout.icon(context, 0xCC22AADD, "tellalin_tag_replay_image_view", GONE);
        addView(replayView, TellalinVideoLayout.params(context, 56, 56, CENTER_IN_PARENT));
        // Added last, so it draws over the image and gets touches before the views below it.
        closeButton = TellalinVideoLayout.icon(context, Color.LTGRAY, "tellalin_tag_img_btn_close", VISIBLE);
        addView(closeButton, TellalinVideoLayout.params(context, 32, 32, ALIGN_PARENT_RIGHT, ALIGN_PARENT_TOP));
    }

    public ImageView getTellalinImgViewAd() {
        return adView;
    }

    public ImageView getTellalinImgBtnClose() {
        return closeButton;
    }

    public ProgressBar getTellalinProgressBar() {
        return progressBar;
    }

    public ImageView getImgViewReplay() {
        return replayView;
    }
}
