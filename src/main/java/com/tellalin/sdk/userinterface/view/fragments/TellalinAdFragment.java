/*
 * Hosts one video ad. onCreateView reads the campaign, config and network info from the arguments,
 * builds a VideoPresenter, takes its view as the fragment root and initialises the presenter with
 * this fragment as controller. onViewCreated then sets up animations, gestures and click listeners
 * and starts playback, so it depends on those fields from onCreateView. From then on the presenter
 * drives overlay controls through tag strings passed to setVisibility and setText. Ad display,
 * completion, failure, skip and reward events are passed on to the host activity only when it is a
 * TellalinAdActivity. In-feed and native ads are handled differently.
 */
package com.tellalin.sdk.userinterface.view.fragments;

import android.app.Fragment;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;

import androidx.annotation.Nullable;

import com.tellalin.sdk.AdConfig;
import com.tellalin.sdk.AdManager;
import com.tellalin.sdk.TellalinAdActivity;
import com.tellalin.sdk.adnetworks.AdNetworkInfo;
import com.tellalin.sdk.analytics.events.Analytics;
import com.tellalin.sdk.debugging.Logger;
import com.tellalin.sdk.enums.AdType;
import com.tellalin.sdk.enums.OutStreamVideoType;
import com.tellalin.sdk.gesture.GestureController;
import com.tellalin.sdk.measurement.AdSdkHub;
import com.tellalin.sdk.models.AdCreative;
import com.tellalin.sdk.models.AdEvent;
import com.tellalin.sdk.models.adcampaign.AdCampaign;
import com.tellalin.sdk.pokktnativead.TellalinNativeAdType;
import com.tellalin.sdk.userinterface.card.VideoController;
import com.tellalin.sdk.userinterface.card.VideoPresenter;
import com.tellalin.sdk.userinterface.view.layout.TellalinCustomPlayButton;
import com.tellalin.sdk.userinterface.view.layout.TellalinVideoLayout;
import com.tellalin.sdk.userinterface.view.layout.webview.TellalinFeedbackWebView;
import com.tellalin.sdk.utils.TellalinStorage;
import com.tellalin.sdk.utils.StringUtils;

/**
 * Fragment that shows a Tellalin video ad. It acts as both the gesture listener and the
 * VideoController for its VideoPresenter, so the presenter drives its overlay views through
 * setVisibility and setText. Its arguments must hold AD_CAMPAIGN, AD_CONFIG and
 * AD_NETWORK_INFO as Serializable values.
 */
public class TellalinAdFragment extends Fragment implements GestureController.GestureListener, VideoController {

    /**
     * Read from the "AD_CAMPAIGN" argument. Its replay flags decide in onCardClosed whether the
     * host activity is finished, and it also supplies gesture info, offer id and the click URL
     * used on replay.
     */
    public AdCampaign adCampaign;

    /**
     * Read from "AD_CONFIG". Its outStreamVideoType and tellalinNativeAdType separate full-screen
     * ads from in-feed and native ads across most of this class.
     */
    public AdConfig adConfig;
    /**
     * Read from "AD_NETWORK_INFO". It is passed to the presenter and the delegate helper, and is
     * checked for the Tellalin network before branding is shown on replay.
     */
    public AdNetworkInfo adNetworkInfo;
    /**
     * Returned by hasWindowFocus(). It starts true and changes only through setWindowFocus.
     */
    public boolean windowFocus = true;
    /**
     * Assigned in onCreateView and null before that, which is why the lifecycle callbacks check it
     * before use.
     */
    public VideoPresenter adPresenter;
    /**
     * The view built by adPresenter.createView() and returned as the fragment root. Most overlay
     * methods use it without a null check, so they must run after onCreateView.
     */
    public TellalinVideoLayout videoLayout;
    /**
     * Keeps x fixed and moves y from one own-height below to its place over 300 ms. Built in
     * onViewCreated.
     */
    public Animation entryAnimation;
    /**
     * The reverse of the entry animation: it moves from its place to one own-height below over 300
     * ms.
     */
    public Animation exitAnimation;

    @Override
    public void onGestureStarted() {
        // Playback is paused for the duration of a gesture and resumed again by onGestureEnded.
        adPresenter.pausePlayback();
    }

    /**
     * Gesture outcomes are not acted on. Only the start and end of a gesture affect playback.
     */
    @Override
    public void onGestureSucceeded(String action) {
        //dummy
    }

    @Override
    public void onGestureFailed(String action) {
        //dummy
    }

    @Override
    public void onGestureEnded() {
        adPresenter.resumePlayback();
    }

    @Override
    public void showOverlay(String overlayUrl, String baseUrl) {
        videoLayout.showOverlay(overlayUrl, baseUrl, adPresenter);
        // The overlay view handed to AdSdkHub is read from the layout after showOverlay has run
        // for the same layout.
        AdSdkHub.getInstance().registerOverlayView(videoLayout.getOverlayView());
    }

    /**
     * Each key must be present, because getSerializable returns null for a missing key and later
     * code uses adConfig and adCampaign directly. getArguments() itself must be non-null.
     */
    private void loadAdArguments() {
        adCampaign = (AdCampaign) getArguments().getSerializable("AD_CAMPAIGN");
        adConfig = (AdConfig) getArguments().getSerializable("AD_CONFIG");
        adNetworkInfo = (AdNetworkInfo) getArguments().getSerializable("AD_NETWORK_INFO");
    }

    /**
     * Forwards to the presenter's back-press handling, and does nothing before onCreateView has
     * created the presenter.
     */
    public void pausePresenter() {
        if (adPresenter != null)
            adPresenter.onBackPressed();
    }

    /**
     * Empty hooks: showing or hiding the fragment changes nothing here.
     */
    public void onShown() {
    }

    public void onHidden() {
    }

    /**
     * Receives a tag naming one overlay control and a View visibility constant. Tags not matched
     * by a case are ignored.
     */
    @Override
    public void setVisibility(String target, int visibility) {

        switch (target) {
            case "tellalin_tag_clickthrough_button":
                videoLayout.getScreenLayout().getTellalinClickThroughView().setVisibility(visibility);
                break;
            case "tellalin_tag_branding_button":
                videoLayout.getScreenLayout().getTellalinBrandingButton().setVisibility(visibility);
                break;
            case "tellalin_tag_buffer_progress_bar":
                videoLayout.getScreenLayout().getTellalinVideoBufferProgress().setVisibility(visibility);
                break;
            case "tellalin_tag_device_idle":
                videoLayout.getScreenLayout().getTellalinIdleText().setVisibility(visibility);
                break;
            case "tellalin_tag_extra_actions":
                videoLayout.getScreenLayout().getTellalinVideoAction().setVisibility(visibility);
                break;
            case "tellalin_tag_info_pop_up":
                // The info-popup tag also tints the trigger button. It is opaque white unless the
                // popup is GONE, in which case it takes the translucent "#50ffffff" tint;
                // INVISIBLE still counts as white.
                int triggerColor = Color.parseColor("#ffffff");
                if (visibility == View.GONE)
                    triggerColor = Color.parseColor("#50ffffff");
                videoLayout.getScreenLayout().getImgBtnTriggerInfoPopUp().setColorFilter(triggerColor);
                // When there is no popup view, only the trigger tint changes.
                if (videoLayout.getTellalinInfoPopupView() != null)
                    videoLayout.getTellalinInfoPopupView().setVisibility(visibility);
                break;
            case "tellalin_tag_trigger_info_button":
                videoLayout.getScreenLayout().getImgBtnTriggerInfoPopUp().setVisibility(visibility);
                break;
            case "tellalin_tag_video_progress_bar":
                videoLayout.getScreenLayout().getTellalinVideoProgressBar().setVisibility(visibility);
                break;
            case "tellalin_tag_skip_button":
                // In-feed and native ads always force the skip button GONE, whatever was
                // requested. Otherwise it changes only when the value differs from the current
                // one, so repeated VISIBLE calls do not restart its 1000 ms animation.
                if (OutStreamVideoType.IN_FEED.equals(adConfig.outStreamVideoType) || TellalinNativeAdType.NONE != adConfig.tellalinNativeAdType) {
                    videoLayout.getScreenLayout().getTellalinSkipButton().setVisibility(View.GONE);
                } else if (visibility != videoLayout.getScreenLayout().getTellalinSkipButton().getVisibility()) {
                    videoLayout.getScreenLayout().getTellalinSkipButton().setVisibility(visibility);
                    if (visibility == View.VISIBLE) {
                        videoLayout.animateView(videoLayout.getScreenLayout().getTellalinSkipButton(), 1000);
                    }
                }
                break;
            case "tellalin_tag_skip_text":
                if (OutStreamVideoType.IN_FEED.equals(adConfig.outStreamVideoType) || TellalinNativeAdType.NONE != adConfig.tellalinNativeAdType) {
                    videoLayout.getScreenLayout().getTellalinSkipText().setVisibility(View.GONE);
                } else if (visibility != videoLayout.getScreenLayout().getTellalinSkipText().getVisibility()) {
                    videoLayout.getScreenLayout().getTellalinSkipText().setVisibility(visibility);
                    // The skip and incent texts share one slot. If the incent text is on screen
                    // the layout swaps it for the skip text; otherwise the skip text is animated
                    // in only when the new value is VISIBLE.
                    if (videoLayout.getScreenLayout().getTellalinIncentText().getVisibility() == View.VISIBLE)
                        videoLayout.switchTextViews(videoLayout.getScreenLayout().getTellalinIncentText(), videoLayout.getScreenLayout().getTellalinSkipText());
                    else if (visibility == View.VISIBLE)
                        videoLayout.showTextView(videoLayout.getScreenLayout().getTellalinSkipText());
                }
                break;
            case "tellalin_tag_incent_text":
                if (OutStreamVideoType.IN_FEED.equals(adConfig.outStreamVideoType) || TellalinNativeAdType.NONE != adConfig.tellalinNativeAdType) {
                    videoLayout.getScreenLayout().getTellalinIncentText().setVisibility(View.GONE);
                } else if (visibility != videoLayout.getScreenLayout().getTellalinIncentText().getVisibility()) {
                    // Becoming VISIBLE swaps the skip text out for the incent text. Any other
                    // value hides the incent text through the layout rather than a plain
                    // setVisibility.
                    if (visibility == View.VISIBLE)
                        videoLayout.switchTextViews(videoLayout.getScreenLayout().getTellalinSkipText(), videoLayout.getScreenLayout().getTellalinIncentText());
                    else {
                        videoLayout.hideTextView(videoLayout.getScreenLayout().getTellalinIncentText());
                    }
                }
                break;
            case "tellalin_tag_mute_button":
                videoLayout.getScreenLayout().getTellalinAudioStateButton().setVisibility(visibility);
                break;
            case "tellalin_tag_os_play_image":
                videoLayout.getScreenLayout().getOSPlayButton().setVisibility(visibility);
                break;
            case "tellalin_tag_replay_image_view":
                videoLayout.getScreenLayout().getImgViewReplay().setVisibility(visibility);
                break;
        }
    }

    /**
     * For the play-button tag the text carries a numeric state: "2" becomes state 2 through
     * Integer.parseInt. A non-numeric string throws NumberFormatException, and unknown tags are
     * ignored.
     */
    @Override
    public void setText(String target, String text) {
        switch (target) {
            case "tellalin_tag_os_play_image":
                int state = Integer.parseInt(text);
                videoLayout.getScreenLayout().getOSPlayButton().setState(state);
                break;
            case "tellalin_tag_skip_text":
                videoLayout.getScreenLayout().getTellalinSkipText().setText(text);
                break;
            case "tellalin_tag_incent_text":
                videoLayout.getScreenLayout().getTellalinIncentText().setText(text);
                break;
            case "tellalin_tag_video_progress_bar":
                // A progress update also forces the bar VISIBLE before setting it, so "40" shows
                // the bar at progress 40.
                videoLayout.getScreenLayout().getTellalinVideoProgressBar().setVisibility(View.VISIBLE);
                videoLayout.getScreenLayout().getTellalinVideoProgressBar().setProgress(Integer.valueOf(text));
                break;
        }
    }

    /**
     * Notifies the object that ad has been dismissed
     *
     * @param completed is completed
     */
    @Override
    public void onCardClosed(boolean completed) {
        // The whole close sequence is guarded, so any Throwable is only logged and never reaches
        // the caller.
        try {
            if (videoLayout != null) {
                videoLayout.cleanUp();
                videoLayout.getTellalinVideoView().suspend();
            }
            if (getActivity() != null) {
                if (getActivity() instanceof TellalinAdActivity) {
                    // For replayable campaigns (isReplay set, or a replay mode other than NONE)
                    // the activity is finished only once isClosed is set. For example, isReplay
                    // true with isClosed false finishes nothing, while a non-replay campaign
                    // finishes at once with the completed flag.
                    if (adCampaign.isReplay || adCampaign.getReplayMode() != AdCampaign.ReplayMode.REPLAY_MODE_NONE) {
                        if (adCampaign.isClosed)
                            ((TellalinAdActivity) getActivity()).finishCampaign(AdType.AD_TYPE_TELLALIN, completed);
                    } else
                        ((TellalinAdActivity) getActivity()).finishCampaign(AdType.AD_TYPE_TELLALIN, completed);
                }
            }
        } catch (Throwable t) {
            Logger.printStackTrace(t);
        }
    }

    /**
     * Notifies the object that ad has been started
     */
    @Override
    public void onAdDisplayed() {
        // In-feed ads report the start straight to the delegate helper, not to an activity.
        if (adConfig != null && OutStreamVideoType.IN_FEED.equals(adConfig.outStreamVideoType)) {
            AdManager.getInstance().getDelegateHelper().notifyAdDisplayed(adConfig, adNetworkInfo);
            return;
        }
        // Native ads report the start nowhere from here.
        if (adConfig != null && TellalinNativeAdType.NONE != adConfig.tellalinNativeAdType) {
            return;
        }
        // Only a TellalinAdActivity host receives the display event; any other host receives
        // nothing.
        if (getActivity() == null) return;

        if (getActivity() != null && getActivity() instanceof TellalinAdActivity) {
            ((TellalinAdActivity) getActivity()).onAdDisplayed(AdType.AD_TYPE_TELLALIN);
        }
    }

    @Override
    public void setMuted(boolean isMuted) {
        //dummy
    }

    @Override
    public void setWindowFocus(boolean isFocusVisible) {
        // Stored in windowFocus. The report form's onClose sets it back to true for 360 campaigns.
        windowFocus = isFocusVisible;
    }

    @Override
    public void setNetwork(String network) {
        // The network text goes into the same idle text view that the "tellalin_tag_device_idle"
        // tag shows and hides.
        videoLayout.getScreenLayout().getTellalinIdleText().setText(network);
    }

    @Override
    public void onFeedback() {
        // Feedback is reported to the host activity as a skip.
        if (getActivity() != null && getActivity() instanceof TellalinAdActivity) {
            ((TellalinAdActivity) getActivity()).onAdSkipped(AdType.AD_TYPE_TELLALIN);
        }
    }

    @Override
    public void onAdEnded() {
        try {
            // In-feed and native ads rewind to position 0 and keep their video view. Full-screen
            // ads suspend it instead. Either way the host is then told the ad completed, and any
            // error is only logged.
            if (OutStreamVideoType.IN_FEED.equals(adConfig.outStreamVideoType) || TellalinNativeAdType.NONE != adConfig.tellalinNativeAdType) {
                if (videoLayout != null && videoLayout.getTellalinVideoView() != null) {
                    videoLayout.getTellalinVideoView().seekTo(0);
                }
            } else if (videoLayout != null) {
                videoLayout.getTellalinVideoView().suspend();
            }
            if (getActivity() == null) return;
            if (getActivity() instanceof TellalinAdActivity) {
                ((TellalinAdActivity) getActivity()).onAdCompleted(AdType.AD_TYPE_TELLALIN);
            }
        } catch (Throwable t) {
            Logger.printStackTrace(t);
        }
    }

    @Override
    public void onAdFailed() {
        if (getActivity() != null && getActivity() instanceof TellalinAdActivity) {
            ((TellalinAdActivity) getActivity()).onAdFailed(AdType.AD_TYPE_TELLALIN);
        }
    }

    @Override
    public void onAdGratified() {
        if (getActivity() != null && getActivity() instanceof TellalinAdActivity) {
            ((TellalinAdActivity) getActivity()).onAdGratified(AdType.AD_TYPE_TELLALIN);
        }
    }

    @Override
    public boolean isInfoPopupVisible() {
        // False when the layout has no popup view. The click-through and play-button listeners use
        // this to ignore taps while the popup is open.
        return videoLayout.getTellalinInfoPopupView() != null && videoLayout.getTellalinInfoPopupView().getVisibility() == View.VISIBLE;
    }

    @Override
    public boolean hasExtraActions() {
        // True once bindView has placed at least one creative in the extra-actions container.
        return videoLayout.getScreenLayout().getTellalinVideoAction().getChildCount() > 0;
    }

    /**
     * Fixed answers: this controller reports not loaded here, and volume and position as 0 below,
     * whatever the player is doing.
     */
    @Override
    public boolean isLoaded() {
        return false;
    }

    @Override
    public boolean hasWindowFocus() {
        return windowFocus;
    }

    @Override
    public int getVolume() {
        return 0;
    }

    @Override
    public int getPlayButtonState() {
        // Gives 0 before the layout exists; otherwise it reads the play button's current state.
        return videoLayout != null ? videoLayout.getScreenLayout().getOSPlayButton().getState() : 0;
    }

    @Override
    public int getPosition() {
        return 0;
    }

    @Override
    public boolean isCompleted() {
        // Delegates to the video view and so requires videoLayout to be set.
        return videoLayout.getTellalinVideoView().isCompleted();
    }

    /**
     * These controller calls, up to handleEvent, do nothing in this fragment.
     */
    @Override
    public void loadVideo(Uri uri) {
        //dummy
    }


    @Override
    public void setSize(int width, int height) {
        //dummy
    }

    @Override
    public void pausePlayback() {
        //dummy
    }

    @Override
    public void bindView(View parent, AdCreative adCreative) {
        // A creative with both primary and secondary text is added to the screen layout itself.
        // Otherwise it goes into the extra-actions container, whose child count hasExtraActions() checks.
        if (StringUtils.isNotEmpty(adCreative.getPrimaryText()) && StringUtils.isNotEmpty(adCreative.getSecondaryText())) {
            videoLayout.getScreenLayout().addView(parent);
        } else {
            videoLayout.getScreenLayout().getTellalinVideoAction().addView(parent);
        }
    }

    @Override
    public void resumePlayback() {
        //dummy
    }

    @Override
    public void onInitialised() {
        //dummy
    }


    @Override
    public void onInitFailed(String error) {
        //dummy
    }

    @Override
    public void handleEvent(AdEvent event) {
        //dummy
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // The second argument is true whenever the out-stream type's numeric value is not 0.
        // adConfig must be set whenever videoLayout is.
        if (videoLayout != null)
            videoLayout.onOrientationChanged(newConfig.orientation, adConfig.outStreamVideoType.getValue() != 0);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Applies the device-default theme to the host activity's theme before any view is built.
        // ICE_CREAM_SANDWICH is API level 14.
        if(android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.ICE_CREAM_SANDWICH){
            getActivity().getTheme().applyStyle(android.R.style.Theme_DeviceDefault, true);
        }
        // Order matters: the arguments feed the analytics tracking, the presenter and the layout.
        // The presenter must create the view before initialize receives that view's video view.
        loadAdArguments();
        Analytics.getInstance().trackCampaign(adCampaign);
        adPresenter = new VideoPresenter(getActivity(), adCampaign, adNetworkInfo, adConfig);
        videoLayout = (TellalinVideoLayout) adPresenter.createView();
        adPresenter.initialize(this, videoLayout.getTellalinVideoView());
        // Full-screen ads (out-stream NONE) add the window's full-screen flag. Other types get
        // 10x10-pixel FrameLayout params and 10 pixels of padding on every side.
        if (OutStreamVideoType.NONE == adConfig.outStreamVideoType) {
            getActivity().getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        } else {
            videoLayout.setLayoutParams(new FrameLayout.LayoutParams(10, 10));
            videoLayout.setPadding(10, 10, 10, 10);
        }
        return videoLayout;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The presenter is released after the framework's own onDestroy.
        if (adPresenter != null)
            adPresenter.release();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Together with onResume, this keeps the player paused while the fragment is not in the
        // foreground.
        if (adPresenter != null)
            adPresenter.pausePlayer();
    }

    @Override
    public void onResume() {
        super.onResume();
        if (adPresenter != null)
            adPresenter.playPlayer();
    }


    @Override
    public void onStop() {
        super.onStop();
        if (adPresenter != null) {
            // The presenter's onDestroy runs on every stop, before this fragment's onDestroy later
            // calls release.
            adPresenter.onDestroy();
        }
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        entryAnimation = new TranslateAnimation(Animation.ABSOLUTE,0f,Animation.ABSOLUTE,0f,
                Animation.RELATIVE_TO_SELF,1.0f,Animation.RELATIVE_TO_SELF,0f);
        entryAnimation.setDuration(300);
        exitAnimation = new TranslateAnimation(Animation.ABSOLUTE,0f,Animation.ABSOLUTE,0f,
                Animation.RELATIVE_TO_SELF,0f,Animation.RELATIVE_TO_SELF,1.0f);
        exitAnimation.setDuration(300);
        // The screen layout animates in over 500 ms, and branding is refreshed before gestures and
        // listeners are attached.
        videoLayout.animateView(videoLayout.getScreenLayout(), 500);
        adPresenter.updateBrandingButton();
        // A new controller is made on each view creation. It is attached to the screen layout and
        // reports to this fragment. It also becomes the presenter's countdown listener, so the
        // presenter's countdown reaches it.
        GestureController gestureController = new GestureController();
        gestureController.setParent(videoLayout.getScreenLayout());
        gestureController.setListener(this);
        gestureController.initGestures(getActivity(),adCampaign.getGestureInfo(),adCampaign.getOfferId());
        adPresenter.countdownListener = gestureController;
        // Listeners are attached before play() so taps are handled from the first frame.
        setupListeners();
        adPresenter.play();
    }

    public TellalinVideoLayout getVideoLayout() {
        return videoLayout;
    }

    /**
     * Most controls forward the clicked view to adPresenter.onClick. The report form and the play
     * button add local handling first.
     */
    public void setupListeners(){
        // Info popup
        if (videoLayout.getScreenLayout().getImgBtnTriggerInfoPopUp() != null) {
            // This button toggles the info popup through the presenter. The report form's onClose uses
            // the same path to close it.
            videoLayout.getScreenLayout().getImgBtnTriggerInfoPopUp().setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    adPresenter.onClick(view);
                }
            });
        }
        if (videoLayout.getTellalinInfoPopupView() != null)
            videoLayout.getTellalinInfoPopupView().setOnReportSubmitListener(new TellalinFeedbackWebView.ReportSubmitListener() {
                @Override
                public void onClose() {
                    try {
                        // On close the trigger button is dimmed and 360 campaigns regain window
                        // focus. The presenter then gets the trigger button as if it were tapped,
                        // and playback resumes. Any failure is logged with a fixed message.
                        videoLayout.getScreenLayout().getImgBtnTriggerInfoPopUp().setColorFilter(Color.parseColor("#50ffffff"));
                        if (adCampaign.is360())
                            setWindowFocus(true);
                        adPresenter.onClick(videoLayout.getScreenLayout().getImgBtnTriggerInfoPopUp());
                        adPresenter.resumePlayback();
                    } catch (Throwable t) {
                        Logger.e("Error in feedback exit");
                    }
                }

                @Override
                public void onSubmit(String message, String reason, String count) {
                    // The report carries the video view's current playback position along with the
                    // form's message, reason and count.
                    adPresenter.submitReport(message, reason,count, videoLayout.getTellalinVideoView().getCurrentPosition());
                }
            });

        videoLayout.getScreenLayout().getTellalinSkipButton().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Logger.d("video skip requested! confirming...");
                adPresenter.onClick(v);
            }
        });

        videoLayout.getScreenLayout().getTellalinAudioStateButton().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                adPresenter.onClick(v);
            }
        });

        videoLayout.getScreenLayout().getTellalinClickThroughView().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Click-throughs are ignored while the info popup is open.
                if(isInfoPopupVisible()) return;
                adPresenter.onClick(v);
            }
        });

        videoLayout.getScreenLayout().getOSPlayButton().setPlaybackControl(new TellalinCustomPlayButton.PlaybackControlListener() {
            @Override
            public void onPlaybackControl(int state) {
                // Taps are ignored while the info popup is open, and the presenter is not
                // notified.
                if(isInfoPopupVisible()) return;
                // button states: 1 playing, 2 paused, 3 ended
                switch (state){
                    // Pausing returns early, so the presenter's onClick is not called for a
                    // pause. Resume and restart fall through to it.
                    case 1:
                        videoLayout.getTellalinVideoView().pause();
                        videoLayout.getScreenLayout().getOSPlayButton().setState(2);
                        return;
                    case 2:
                        videoLayout.getTellalinVideoView().resume();
                        videoLayout.getScreenLayout().getOSPlayButton().setState(1);
                        break;
                    case 3:
                        videoLayout.getTellalinVideoView().replay();

                        // A replay restores the overlay controls. The click-through is shown only
                        // when the campaign has a non-empty video click URL.
                        if(StringUtils.isNotEmpty(adCampaign.getVideoClickUrl())) setVisibility("tellalin_tag_clickthrough_button",View.VISIBLE);
                        // The stored mute mode decides the mute button: -1 hides it, 1 shows it,
                        // and 0 follows the player view config's getShouldAllowMute. Any other
                        // value leaves the button as it is.
                        switch (TellalinStorage.getStore(getActivity().getApplicationContext()).getMuteButtonMode()) {
                            case -1:
                                setVisibility("tellalin_tag_mute_button", View.GONE);
                                break;
                            case 0:
                                setVisibility("tellalin_tag_mute_button", AdManager.getInstance().getAdPlayerViewConfig().getShouldAllowMute() ? View.VISIBLE : View.GONE);
                                break;
                            case 1:
                                setVisibility("tellalin_tag_mute_button", View.VISIBLE);
                                break;
                        }
                        // Branding is shown only for the Tellalin network and only when a branding
                        // URL is stored.
                        if (adNetworkInfo.isTellalinNetwork() && StringUtils.isNotEmpty(TellalinStorage.getStore(getActivity().getApplicationContext()).getBrandingImageUrl()))
                            setVisibility("tellalin_tag_branding_button", View.VISIBLE);
                        else
                            setVisibility("tellalin_tag_branding_button", View.GONE);

                        setVisibility("tellalin_tag_video_progress_bar",View.VISIBLE);
                        setVisibility("tellalin_tag_tv_total_duration",View.VISIBLE);
                        // The screen background goes transparent and the trigger button follows
                        // canShowFeedback.
                        videoLayout.getScreenLayout().setBackgroundColor(Color.TRANSPARENT);
                        if (adPresenter.canShowFeedback())
                            setVisibility("tellalin_tag_trigger_info_button", View.VISIBLE);
                        else
                            setVisibility("tellalin_tag_trigger_info_button", View.GONE);
                        // The button is set to playing before the presenter's replay starts.
                        videoLayout.getScreenLayout().getOSPlayButton().setState(1);
                        adPresenter.replay();
                        break;
                    // Unknown states return without notifying the presenter.
                    default:
                        return;
                }
                // Reached only for resume (state 2) and replay (state 3), which report the play
                // button to the presenter.
                adPresenter.onClick(videoLayout.getScreenLayout().getOSPlayButton());
            }
        });
        videoLayout.getScreenLayout().getImgViewReplay().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Replay-image taps go straight to the presenter, with no popup check.
                adPresenter.onClick(v);
            }
        });
    }
}
