/*
 * Builds the video ad screen in code as three stacked full-size layers added in z-order: the video
 * view at the bottom, the controls layer (ScreenLayout) above it and the hidden report form on
 * top. A campaign's HTML overlay, once shown, is inserted between the video and the controls. The
 * static helpers params, icon and text build the layout params and plain views that both this
 * class and ScreenLayout use. Callers reach the children through getters, resize the whole layout
 * for out-stream use with setAspectRatio, and must call cleanUp to release the web views they own.
 */
package com.tellalin.sdk.userinterface.view.layout;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.tellalin.sdk.userinterface.card.VideoPresenter;
import com.tellalin.sdk.userinterface.view.TellalinVideoView;
import com.tellalin.sdk.userinterface.view.layout.webview.TellalinFeedbackWebView;
import com.tellalin.sdk.userinterface.view.layout.webview.TellalinWebView;
import com.tellalin.sdk.utils.StringUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * The video ad screen: the video, the controls layer over it, an optional HTML overlay and the
 * report form.
 */
public class TellalinVideoLayout extends RelativeLayout {
    /**
     * The video and controls layers live as long as this layout; the popup and overlay are created
     * and dropped during its life, so either may be null.
     */
    private final TellalinVideoView videoView;
    private final ScreenLayout screenLayout;
    private TellalinFeedbackWebView infoPopupView;
    private TellalinWebView overlayView;
    /**
     * Last ratio given to setAspectRatio, kept so onOrientationChanged can apply it again.
     */
    private float aspectRatio;

    public TellalinVideoLayout(Context context) {
        super(context);
        setBackgroundColor(Color.BLACK);
        videoView = new TellalinVideoView(context);
        // a tap on the video opens the click-through URL
        videoView.setTag("tellalin_tag_clickthrough_button");
        // Added first so it lies under every later child; the controls layer and the popup then
        // draw over it.
        addView(videoView, params(context, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, CENTER_IN_PARENT));
        screenLayout = new ScreenLayout(context);
        addView(screenLayout, params(context, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        // The report form starts GONE and covers the whole screen when shown, since it is the last
        // child added.
        infoPopupView = new TellalinFeedbackWebView(context);
        infoPopupView.setVisibility(GONE);
        addView(infoPopupView, params(context, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    /**
     * Layout params of a size in dp (or MATCH_PARENT, WRAP_CONTENT) with the given rules.
     */
    static LayoutParams params(Context context, int widthDp, int heightDp, int... rules) {
        // Negative sizes are the MATCH_PARENT and WRAP_CONTENT constants and pass through
        // unchanged; any other value is taken as dp and converted to pixels, so 32 becomes 84 px
        // at density 2.625.
        LayoutParams params = new LayoutParams(widthDp < 0 ? widthDp : StringUtils.dpToPx(context, widthDp),
                heightDp < 0 ? heightDp : StringUtils.dpToPx(context, heightDp));
        for (int rule : rules) params.addRule(rule);
        int margin = StringUtils.dpToPx(context, 8);
        // Every view that does not fill the width, WRAP_CONTENT ones included, gets an 8 dp inset
        // on all sides; full-width views such as the layers and the bottom progress bar sit flush.
        if (widthDp != LayoutParams.MATCH_PARENT) params.setMargins(margin, margin, margin, margin);
        return params;
    }

    /**
     * A placeholder icon: a square of one colour.
     */
    static ImageView icon(Context context, int color, String tag, int visibility) {
        ImageView view = new ImageView(context);
        view.setImageDrawable(new ColorDrawable(color));
        view.setTag(tag);
        view.setVisibility(visibility);
        return view;
    }

    /**
     * A label with white text on a half-transparent black background; the padding is given in raw
     * pixels, not dp.
     */
    static TextView text(Context context, String text, String tag, int visibility) {
        TextView view = new TextView(context);
        view.setText(text);
        view.setTextColor(Color.WHITE);
        view.setBackgroundColor(0x80000000);
        view.setPadding(12, 6, 12, 6);
        view.setTag(tag);
        view.setVisibility(visibility);
        return view;
    }

    public TellalinVideoView getTellalinVideoView() {
        return videoView;
    }

    public ScreenLayout getScreenLayout() {
        return screenLayout;
    }

    public View getOverlayView() {
        return overlayView;
    }

    public TellalinFeedbackWebView getTellalinInfoPopupView() {
        return infoPopupView;
    }

    /**
     * Removes the form from the screen and drops the reference, so a later cleanUp no longer
     * releases it and getTellalinInfoPopupView returns null.
     */
    public void removeInfoPopup() {
        removeView(infoPopupView);
        infoPopupView = null;
    }

    /**
     * Shows the campaign's HTML overlay along the bottom, over the share of the height given by
     * the campaign's overlay ratio.
     */
    public void showOverlay(String overlayUrl, String baseUrl, VideoPresenter presenter) {
        // The overlay view is built once; later calls only load new content into the same view.
        if (overlayView == null) {
            overlayView = new TellalinWebView(getContext());
            overlayView.setBackgroundColor(Color.TRANSPARENT);
            // Ratios above 1 are capped at 1, so the overlay is at most the display's full height.
            float ratio = Math.min(1f, presenter.getCampaign().getOverlayDimensionRatio());
            LayoutParams params = params(getContext(), LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, ALIGN_PARENT_BOTTOM);
            // The height comes from the display, not from this layout: with a 1920 px display and
            // a ratio of 0.25 the overlay is 480 px tall, bottom-aligned and full width with no
            // margins.
            params.height = (int) (getResources().getDisplayMetrics().heightPixels * ratio);
            // Inserting at the controls layer's index puts the overlay above the video but under
            // the controls, so the controls stay on top and reachable.
            addView(overlayView, indexOfChild(screenLayout), params);
        }
        // Any value starting with "http", https included, is loaded as a URL; anything else is
        // taken as HTML markup, resolved against baseUrl.
        if (overlayUrl.startsWith("http")) {
            overlayView.loadUrl(overlayUrl);
        } else {
            overlayView.loadDataWithBaseURL(baseUrl, overlayUrl, "text/html", "UTF-8", null);
        }
    }

    /**
     * The controls over the video, for viewability measurement.
     */
    public List<View> getSubViews() {
        // Returns the direct children in the order they were added, hidden ones included; nested
        // children, such as those inside the action row, are not listed.
        List<View> views = new ArrayList<>();
        for (int i = 0; i < screenLayout.getChildCount(); i++) views.add(screenLayout.getChildAt(i));
        return views;
    }

    /**
     * Out-stream players take the video's height for the width they have; full-screen players
     * letterbox.
     */
    public void setAspectRatio(float ratio, boolean outStream) {
        aspectRatio = ratio;
        // The ratio is width over height: with a width of 1080 px and a ratio of 16/9 the height
        // becomes 607 px. Zero, negative, NaN or infinite ratios leave the height alone, and so
        // does a layout that has not been measured yet (width 0). The ratio is still stored for a
        // later call.
        if (outStream && ratio > 0 && !Float.isInfinite(ratio) && getWidth() > 0) {
            getLayoutParams().height = (int) (getWidth() / ratio);
            requestLayout();
        }
    }

    public void onOrientationChanged(int orientation, final boolean outStream) {
        // Posted so the resize runs later on the UI thread rather than at once; it reuses the
        // stored ratio, and the orientation value is not read.
        post(new Runnable() {
            @Override
            public void run() {
                setAspectRatio(aspectRatio, outStream);
            }
        });
    }

    /**
     * Fades the view in.
     */
    public void animateView(View view, int durationMillis) {
        // Alpha is reset to 0 first, so the fade always runs from fully transparent, even if the
        // view was already showing.
        view.setAlpha(0f);
        view.animate().alpha(1f).setDuration(durationMillis);
    }

    public void showTextView(TextView view) {
        view.setVisibility(VISIBLE);
        animateView(view, 300);
    }

    public void hideTextView(final TextView view) {
        // When the fade ends the view is made GONE and its alpha set back to 1, so a later plain
        // setVisibility(VISIBLE) shows it fully opaque.
        view.animate().alpha(0f).setDuration(300).withEndAction(new Runnable() {
            @Override
            public void run() {
                view.setVisibility(GONE);
                view.setAlpha(1f);
            }
        });
    }

    public void switchTextViews(TextView out, TextView in) {
        // The outgoing view disappears at once with no fade, while the incoming one fades in.
        out.setVisibility(GONE);
        showTextView(in);
    }

    /**
     * Each web view is released, which also detaches it from this layout, and then its reference
     * is dropped, so a second call does nothing.
     */
    public void cleanUp() {
        if (overlayView != null) {
            overlayView.release();
            overlayView = null;
        }
        if (infoPopupView != null) {
            infoPopupView.release();
            infoPopupView = null;
        }
    }

    /**
     * The controls layer. Clickable controls carry the tags their presenter switches on.
     */
    public static class ScreenLayout extends RelativeLayout {
        private final CheckBox audioStateButton;
        private final TextView clickThroughView, skipButton, idleText, skipText, incentText;
        private final ImageView triggerInfoButton, replayView, brandingButton;
        private final TellalinCustomPlayButton playButton;
        private final ProgressBar bufferProgress, videoProgressBar;
        private final LinearLayout videoAction;

        /**
         * Several controls share a position and are stacked there: skip button, skip text and
         * incentive text at the top right; play button, replay image, buffering spinner and idle
         * text in the centre; branding and the action row at the bottom left. All start GONE
         * except the sound checkbox, the empty action row and the progress bar, so the presenter
         * shows one of each group at a time.
         */
        public ScreenLayout(Context context) {
            super(context);
            audioStateButton = new CheckBox(context);
            audioStateButton.setText("Sound");
            audioStateButton.setTextColor(Color.WHITE);
            audioStateButton.setTag("tellalin_tag_mute_button");
            addView(audioStateButton, params(context, LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, ALIGN_PARENT_LEFT, ALIGN_PARENT_TOP));
            brandingButton = icon(context, 0xCCFFFFFF, null, GONE);
            addView(brandingButton, params(context, 32, 32, ALIGN_PARENT_LEFT, ALIGN_PARENT_BOTTOM));
            skipButton = text(context, "Skip", "tellalin_tag_skip_button", GONE);
            addView(skipButton, params(context, LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, ALIGN_PARENT_RIGHT, ALIGN_PARENT_TOP));
            skipText = text(context, "", null, GONE);
            addView(skipText, params(context, LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, ALIGN_PARENT_RIGHT, ALIGN_PARENT_TOP));
            incentText = text(context, "", null, GONE);
            addView(incentText, params(context, LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, ALIGN_PARENT_RIGHT, ALIGN_PARENT_TOP));
            triggerInfoButton = icon(context, Color.WHITE, "tellalin_tag_trigger_info_button", GONE);
            // The filter tints the white square to a faint translucent white.
            triggerInfoButton.setColorFilter(0x50FFFFFF);
            addView(triggerInfoButton, params(context, 32, 32, ALIGN_PARENT_RIGHT, CENTER_VERTICAL));
            // Carries the same tag as the video view itself, so both are tagged for the
            // click-through.
            clickThroughView = text(context, "Learn more", "tellalin_tag_clickthrough_button", GONE);
            addView(clickThroughView, params(context, LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, ALIGN_PARENT_RIGHT, ALIGN_PARENT_BOTTOM));
            videoAction = new LinearLayout(context);
            addView(videoAction, params(context, LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, ALIGN_PARENT_LEFT, ALIGN_PARENT_BOTTOM));
            playButton = new TellalinCustomPlayButton(context);
            playButton.setVisibility(GONE);
            addView(playButton, params(context, 56, 56, CENTER_IN_PARENT));
            replayView = icon(context, 0xCC22AADD, "tellalin_tag_replay_img_view", GONE);
            addView(replayView, params(context, 56, 56, CENTER_IN_PARENT));
            bufferProgress = new ProgressBar(context);
            bufferProgress.setVisibility(GONE);
            addView(bufferProgress, params(context, LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, CENTER_IN_PARENT));
            idleText = text(context, "", null, GONE);
            idleText.setGravity(Gravity.CENTER);
            addView(idleText, params(context, LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, CENTER_IN_PARENT));
            videoProgressBar = new ProgressBar(context, null, android.R.attr.progressBarStyleHorizontal);
            // INVISIBLE rather than GONE, so the bar keeps its place in the layout while hidden.
            videoProgressBar.setVisibility(INVISIBLE);
            // Full width at 4 dp high, so it gets no margins and runs edge to edge along the
            // bottom.
            addView(videoProgressBar, params(context, LayoutParams.MATCH_PARENT, 4, ALIGN_PARENT_BOTTOM));
        }

        public CheckBox getTellalinAudioStateButton() {
            return audioStateButton;
        }

        public View getTellalinClickThroughView() {
            return clickThroughView;
        }

        public View getTellalinSkipButton() {
            return skipButton;
        }

        public ImageView getImgBtnTriggerInfoPopUp() {
            return triggerInfoButton;
        }

        public TellalinCustomPlayButton getOSPlayButton() {
            return playButton;
        }

        public ImageView getImgViewReplay() {
            return replayView;
        }

        public View getTellalinBrandingButton() {
            return brandingButton;
        }

        public ProgressBar getTellalinVideoBufferProgress() {
            return bufferProgress;
        }

        public ProgressBar getTellalinVideoProgressBar() {
            return videoProgressBar;
        }

        public TextView getTellalinIdleText() {
            return idleText;
        }

        public TextView getTellalinSkipText() {
            return skipText;
        }

        public TextView getTellalinIncentText() {
            return incentText;
        }

        public LinearLayout getTellalinVideoAction() {
            return videoAction;
        }
    }
}
