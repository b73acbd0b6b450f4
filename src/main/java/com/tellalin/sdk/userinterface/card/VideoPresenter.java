/*
 * Runs one video ad inside a card: it builds the layout, starts playback from a cached file or a
 * streamed URL, drives the on-screen controls, and reports progress to tracker URLs, the analytics
 * tracker and the measurement hub (AdSdkHub). The calls need an order: createView supplies
 * videoLayout, initialize supplies controls and videoView and loads the skip, cache and tracker
 * settings, and play then sets the video source. After that, control comes back through player
 * callbacks (onPrepared, onTimerTick into updateProgress, buffering, onCompletion, onVideoError)
 * and through onClick for taps. Inherited state (campaign, trackers, playerViewConfig,
 * countdownListener) is shared with playbackStatus, quartileStage, hasStarted and skipDialog.
 * Every way of ending the ad, whether completion, skip, error or back press, ends in closeVideo.
 */
package com.tellalin.sdk.userinterface.card;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.view.MotionEvent;
import android.view.OrientationEventListener;
import android.view.View;
import android.view.WindowManager;
import android.webkit.URLUtil;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.tellalin.tracking.Tracker;
import com.tellalin.sdk.AdConfig;
import com.tellalin.sdk.AdManager;
import com.tellalin.sdk.TellalinAdActivity;
import com.tellalin.sdk.adnetworks.AdNetworkInfo;
import com.tellalin.sdk.analytics.events.Analytics;
import com.tellalin.sdk.analytics.events.AnalyticsEvent;
import com.tellalin.sdk.measurement.AdSdkHub;
import com.tellalin.sdk.debugging.Logger;
import com.tellalin.sdk.enums.AdType;
import com.tellalin.sdk.enums.OutStreamVideoType;
import com.tellalin.sdk.enums.PlayerState;
import com.tellalin.sdk.enums.TellalinEvents;
import com.tellalin.sdk.playback.ListenerHolder;
import com.tellalin.sdk.playback.VideoEventListener;
import com.tellalin.sdk.listeners.VideoListener;
import com.tellalin.sdk.models.AdCreative;
import com.tellalin.sdk.models.adcampaign.AdCampaign;
import com.tellalin.sdk.net.NielsenTracker;
import com.tellalin.sdk.pokktnativead.TellalinNativeAdType;
import com.tellalin.sdk.userinterface.view.TellalinVideoView;
import com.tellalin.sdk.userinterface.view.layout.TellalinVideoLayout;
import com.tellalin.sdk.userinterface.view.layout.webview.TellalinWebView;
import com.tellalin.sdk.utils.CacheUtils;
import com.tellalin.sdk.utils.CampaignUtils;
import com.tellalin.sdk.utils.DeviceUtils;
import com.tellalin.sdk.utils.TellalinStorage;
import com.tellalin.sdk.utils.ProgressTracker;
import com.tellalin.sdk.utils.ReportingUtils;
import com.tellalin.sdk.utils.StringUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Receives the video view's playback callbacks and also acts as the presenter the view reports to.
 * The fields used here without a declaration in this class (campaign, trackers, playerViewConfig,
 * countdownListener, remainingMillis) are inherited.
 */
public class VideoPresenter extends BaseAdCard implements VideoEventListener,
        VideoListener {

    /**
     * This ad's playback states. Entries are one-character states, each followed by a comma.
     * closeVideo strips the final comma before storing the value on the campaign.
     */
    public StringBuilder playbackStatus = new StringBuilder();

    /**
     * Set by initialize. Almost every UI change goes through its setVisibility and setText, which
     * address views by string tags such as "tellalin_tag_skip_button".
     */
    public VideoController controls;
    /**
     * Counts the quartiles reported so far, from 0 to 3. updateProgress advances it by at most one
     * per call, and replay resets it to 0.
     */
    public byte quartileStage = 0;
    /**
     * Created in onSkipRequested only when a confirmation is needed. While it is showing,
     * resumePlayback refuses to resume.
     */
    public Dialog skipDialog = null;
    /**
     * Created in initialize only for campaigns that are not 360 videos. release disables it.
     */
    public OrientationChangeListener orientationListener;
    /**
     * Built by createView. sendStartAnalytics, onPrepared, setupControls and closeVideo read it,
     * so createView must run before any of them.
     */
    public TellalinVideoLayout videoLayout;
    /**
     * Set to true at the end of every onPrepared call. Before that first call it lets the
     * play-button tracker, the start trackers and start reporting fire once.
     */
    public boolean hasStarted = false;
    /**
     * Computed once in initAdSettings, and stays false if that check throws. It decides whether
     * play uses a local file or the remote URL, and whether the buffering spinner is shown and
     * hidden.
     */
    public boolean isCached = false;
    /**
     * Only initOrientationListener sets this, so onPrepared registers this presenter with
     * ListenerHolder.listener only for campaigns that are not 360 videos.
     */
    public VideoEventListener registeredListener;
    public TellalinVideoView videoView;

    /**
     * Creates no views and touches no player. createView and initialize must both run before play.
     */
    public VideoPresenter(Context context,
                          AdCampaign adCampaign,
                          AdNetworkInfo networkInfo,
                          AdConfig config) {
        super(context, adCampaign, networkInfo, config);
    }

    /**
     * Called from onPrepared, so the duration reported in "start" comes from a prepared player.
     * The video view and its sub-views are registered with the hub first, then "loaded", "start"
     * and the full-screen "playerStateChange" are sent in that order.
     */
    private void sendStartAnalytics() {
        Map<String, Object> properties;
        AdSdkHub.getInstance().registerAdView(videoLayout.getTellalinVideoView(), campaign.getMeasurementProviderModelList(), videoLayout
                .getSubViews());

        //loaded
        properties = new HashMap<>();
        properties.put("is_skippable", isSkippable());
        properties.put("skip_offset", campaign.getSkip());
        AdSdkHub.getInstance().sendEvent("loaded", properties);

        //start
        properties = new HashMap<>();
        properties.put("duration", videoView.getDuration());
        properties.put("volume", 1);
        AdSdkHub.getInstance().sendEvent("start", properties);

        //interaction full screen
        properties = new HashMap<>();
        properties.put("playerStateChange", "player_state_fullscreen");
        AdSdkHub.getInstance().sendEvent("playerStateChange", properties);
    }

    /**
     * Replaces every occurrence of toReplace. For example, "You can skip video in ## seconds" with
     * "##" and 5 becomes "You can skip video in 5 seconds". If the placeholder is absent,
     * mainString is returned unchanged.
     */
    public static String replacePlaceholder(String mainString, String toReplace, Object valueToReplace) {
        String result = mainString;
        if (mainString.contains(toReplace)) {
            result = mainString.replace(toReplace, String.valueOf(valueToReplace));
        }
        return result;
    }

    /*
     * Fire Progress Trackers once playback goes past their offset. PROGRESS
     * Trackers are fired from the timer tick.
     */
    private void dispatchProgressTrackers(int currentTime, TellalinEvents event) {
        // In replay no progress trackers fire again, so the first viewing alone produces these
        // hits.
        if (campaign.isReplay) {
            return;
        }
        if (trackers == null) {
            return;
        }
        List<Tracker> trackersList = trackers.get(event
                .getDescription());

        if (trackersList == null || trackersList.isEmpty()) {
            return;
        }
        List<Tracker> firedTrackers = new ArrayList<Tracker>();
        if (event == TellalinEvents.VIDEO_EVENT_PROGRESS) {
            for (int i = 0; i < trackersList.size(); i++) {
                Tracker tracker = trackersList.get(i);
                // Trackers with no offset, or with offset -1000, are never fired by time.
                if (tracker == null || tracker.getOffset() == null
                        || tracker.getOffset() == -1000) {
                    continue;
                }
                if (!tracker.isFired()) {
                    if (tracker.getOffset() != null
                            && currentTime >= tracker.getOffset().intValue()) {
                        trackers.get(event.getDescription()).get(i)
                                .setFired(true);
                        tracker.setFired(true);
                        firedTrackers.add(tracker);
                    }
                }
            }
            fireTrackers(firedTrackers);
        }
    }

    /**
     * The No button, the cancel listener and the dismiss listener all share this method, so any
     * way of closing the dialog except Yes resumes the video. For 360 campaigns, window focus is
     * restored first, because resumePlayback does nothing while controls.hasWindowFocus() is
     * false.
     */
    private void cancelSkipDialog(DialogInterface dialog) {
        dialog.cancel();

        if (skipDialog != null) {
            skipDialog.dismiss();
        }

        Logger.d("video skip rejected! resuming video...");

        if (campaign.is360()) {
            controls.setWindowFocus(true);
        }
        resumePlayback();
    }

    /**
     * Gives the icon a fixed square size with DeviceUtils: 30 dp when the device type is "PHONE"
     * and 48 dp for any other type. The margins are 5 dp on the left and right and 2 dp at the
     * bottom. Extra-action containers use this whenever their own size is missing or could not be
     * parsed.
     */
    private void setIconLayoutParams(RelativeLayout relativeLayout) {
        LinearLayout.LayoutParams layoutParam;
        if (DeviceUtils.getDeviceType(context.getApplicationContext()).equalsIgnoreCase("PHONE")) {
            layoutParam = new LinearLayout.LayoutParams(
                    StringUtils.dpToPx(context, 30),
                    StringUtils.dpToPx(context, 30));
        } else {
            layoutParam = new LinearLayout.LayoutParams(
                    StringUtils.dpToPx(context, 48),
                    StringUtils.dpToPx(context, 48));
        }

        layoutParam.setMargins(StringUtils.dpToPx(context, 5), 0,
                StringUtils.dpToPx(context, 5),
                StringUtils.dpToPx(context, 2));
        relativeLayout.setLayoutParams(layoutParam);
    }

    /**
     * Loads the creative's content into the web view and binds the container to the controls. The
     * content is loaded as a URL when its content type does not contain "html" or when it is a
     * valid URL; otherwise it is loaded as inline HTML. For example, type "text/html" with content
     * "<div>…</div>" goes through loadData.
     */
    private void setupExtraAction(final AdCreative adCreative, final TellalinWebView tellalinWebView, RelativeLayout webViewExtra) {
        if (adCreative == null || !StringUtils.isNotEmpty(adCreative.getContent())) {
            Logger.e("Action url is wrong");
            return;
        }

        if (StringUtils.isNotEmpty(adCreative.getContent())) {
            if (!adCreative.getContentType().contains("html") || URLUtil.isValidUrl(adCreative.getContent())) {
                tellalinWebView.loadUrl(adCreative.getContent());
            } else {
                tellalinWebView.loadData(adCreative.getContent(), "text/html", "UTF-8");
            }

            // The web view is kept on the creative so that closeVideo can release it and clear the
            // reference.
            adCreative.setWebView(tellalinWebView);
            controls.bindView(webViewExtra, adCreative);
            tellalinWebView.setOnTouchListener(new View.OnTouchListener() {

                @Override
                public boolean onTouch(View v, MotionEvent event) {

                    try {
                        // Only the finger lift counts as a click, so a single tap opens the action
                        // once instead of once for each move event.
                        if (event.getAction() == MotionEvent.ACTION_UP) {
                            StringUtils.onExtraActionClick(context.getApplicationContext(), adCreative);
                            handleClickUrl(adCreative.getClickUrl(), AdType.AD_TYPE_TELLALIN);
                        }
                    } catch (Exception e) {
                        Logger.printStackTrace("Could not open video action", e);
                    }
                    // Returning false leaves the touch unconsumed, so the web view still receives
                    // it.
                    return false;
                }
            });
        }
    }

    /**
     * Adds a state only when it differs from the last one recorded, so repeated start or stop
     * callbacks do not stack. For example, with "1,0," adding "0" changes nothing and adding "1"
     * gives "1,0,1,". The check reads the single character before the final comma, so states must
     * be one character long.
     */
    private void appendPlaybackStatus(String playbackState) {
        if (!(playbackStatus.length() > 0
                && playbackStatus.charAt(playbackStatus.length() - 1) == ','
                && playbackState.equals(
                playbackStatus.substring(playbackStatus.length() - 2, playbackStatus.length() - 1)))) {
            playbackStatus.append(playbackState).append(",");
        }
    }

    private void initOrientationListener() {
        // Init Listener to Detect Orientation Changes
        registeredListener = this;
        orientationListener = new OrientationChangeListener(context);
        orientationListener.enable();
    }

    /**
     * Does nothing when the campaign has no extra actions. Each action gets its own RelativeLayout
     * holding a TellalinWebView. Width, height and numeric positions are parsed as raw pixels,
     * with no dp conversion.
     */
    private void setupVideoExtraActions() {
        if (campaign.getVideoExtraActions() == null ||
                (campaign.getVideoExtraActions() != null
                        && campaign.getVideoExtraActions().size() < 1)) {
            return;
        }
        // Extra action views are built only while controls.hasExtraActions() is false.
        if (!controls.hasExtraActions()) {
            for (AdCreative videoAction : campaign.getVideoExtraActions()) {
                RelativeLayout webViewExtra = new RelativeLayout(context);
                TellalinWebView tellalinWebView = new TellalinWebView(context);
                webViewExtra.addView(tellalinWebView);

                if (StringUtils.isNotEmpty(videoAction.getHeight()) && StringUtils.isNotEmpty(videoAction.getWidth())) {
                    try {
                        int buttonWidth = Integer.parseInt(videoAction.getWidth());
                        int buttonHeight = Integer.parseInt(videoAction.getHeight());
                        // For example, width "120", height "40" and positionX "Right" give a 120
                        // by 40 box aligned to the parent's right edge.
                        RelativeLayout.LayoutParams layoutParam = new RelativeLayout.LayoutParams(buttonWidth, buttonHeight);
                        webViewExtra.setLayoutParams(layoutParam);
                        if ("Left".equalsIgnoreCase(videoAction.getPositionX())) {
                            webViewExtra.setX(0);
                        } else if ("Right".equalsIgnoreCase(videoAction.getPositionX())) {
                            layoutParam.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                        } else if (StringUtils.isNotEmpty(videoAction.getPositionX())) {
                            webViewExtra.setX(Integer.parseInt(videoAction.getPositionX()));
                        } else {
                            webViewExtra.setX(0);
                        }

                        if ("top".equalsIgnoreCase(videoAction.getPositionY())) {
                            webViewExtra.setY(0);
                        } else if ("bottom".equalsIgnoreCase(videoAction.getPositionY())) {
                            layoutParam.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                        } else if (StringUtils.isNotEmpty(videoAction.getPositionY())) {
                            webViewExtra.setY(Integer.parseInt(videoAction.getPositionY()));
                        } else {
                            webViewExtra.setY(0);
                        }
                    } catch (Throwable t) {
                        Logger.printStackTrace("Could not parse icon width: " + videoAction.getWidth()
                                + " height : " + videoAction.getHeight(), t);
                        videoAction.setWidth("");
                        videoAction.setHeight("");
                        setIconLayoutParams(webViewExtra);
                    }
                } else {
                    setIconLayoutParams(webViewExtra);
                }
                setupExtraAction(videoAction, tellalinWebView, webViewExtra);

            }
        }
    }

    /**
     * Runs from play, after updateControlVisibility. The audio checkbox and the player's sound
     * both follow playerViewConfig.isAudioEnabled(). The click-through button is shown only when
     * the campaign has a click URL.
     */
    private void setupControls() {
        setupVideoExtraActions();

        //set mute
        videoLayout.getScreenLayout().getTellalinAudioStateButton()
                .setChecked(playerViewConfig.isAudioEnabled());
        videoView.setSoundOn(playerViewConfig.isAudioEnabled());

        controls.setVisibility(
                "tellalin_tag_clickthrough_button",
                StringUtils.isNotEmpty(campaign.getVideoClickUrl()) ? View.VISIBLE : View.GONE);
    }

    /**
     * Skip requests from the skip button and from onBackPressed both arrive here. If the video has
     * already completed, it just closes. A non-rewarded ad closes right away with skip reporting.
     * A replay closes without skip trackers, since dispatchEvent ignores them in replay anyway. A
     * rewarded ad is skipped only if isSkippable, and then either after a confirmation dialog or
     * immediately, depending on shouldConfirmSkip.
     */
    private void onSkipRequested() {
        if (controls.isCompleted()) {
            campaign.isClosed = true;
            closeVideo(false);
            return;
        }

        // if not incentivized, nothing to gratify or loose
        if (!getConfig().isRewarded) {
            campaign.isClosed = true;
            controls.onFeedback();
            dispatchEvent(TellalinEvents.VIDEO_EVENT_SKIP);

            Analytics.getInstance()
                    .getTracker()
                    .trackEvent(context, AnalyticsEvent.AD_EVT_SKIPPED,
                            videoView.getCurrentPosition());
            AdSdkHub.getInstance().sendEvent("skipped", null);
            closeVideo(false);
            // AdManager is told the ad closed only when CampaignUtils.hasMode(campaign, 2) holds.
            // The same check follows every closeVideo call that comes from a skip, an error or a
            // missing file.
            if (CampaignUtils.hasMode(campaign, 2)) {
                AdManager.getInstance().adClosed(getConfig(), networkInfo);
            }
        }
        // if it's a replay just close the video, it's not incentivized anymore
        else if (campaign.isReplay) {
            campaign.isClosed = true;
            closeVideo(false);
            controls.onFeedback();
            if (CampaignUtils.hasMode(campaign, 2)) {
                AdManager.getInstance().adClosed(getConfig(), networkInfo);
            }
        } else {
            // Check if can skip as this might be incentivized
            if (!isSkippable()) {
                Logger.d("Ad cannot be skipped");
                return;
            } else {
                // Check if this video can be skipped without confirmation or
                // not
                if (shouldConfirmSkip()) {
                    // pause the video while the dialog is shown
                    if (videoView != null) {
                        videoView
                                .setVideoPlayerState(PlayerState.VIDEO_PLAYER_PAUSE);
                    }

                    AlertDialog.Builder builder = new AlertDialog.Builder(
                            context);

                    // message
                    String message = TellalinStorage.getStore(context.getApplicationContext()).getSkipConfirmMessage();
                    if (!StringUtils.isNotEmpty(message)) {
                        message = playerViewConfig
                                .getSkipConfirmMessage();
                        if (!StringUtils.isNotEmpty(message)) {
                            message = "Skipping this video will earn you NO rewards. Are you sure?";
                        }
                    }
                    builder.setMessage(message);

                    // yes label
                    String yesLabel = TellalinStorage.getStore(context.getApplicationContext()).getSkipConfirmYesLabel();
                    if (!StringUtils.isNotEmpty(yesLabel)) {
                        yesLabel = playerViewConfig.getSkipConfirmYesLabel();
                        if (!StringUtils.isNotEmpty(yesLabel)) {
                            yesLabel = "Yes";
                        }
                    }

                    // no label
                    String noLabel = TellalinStorage.getStore(context.getApplicationContext()).getSkipConfirmNoLabel();
                    if (!StringUtils.isNotEmpty(noLabel)) {
                        noLabel = playerViewConfig.getSkipConfirmNoLabel();
                        if (!StringUtils.isNotEmpty(noLabel)) {
                            noLabel = "No";
                        }
                    }

                    //yes handler
                    builder.setPositiveButton(yesLabel,
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog,
                                                    int which) {
                                    Logger.d("video skip confirmed!");
                                    dispatchEvent(TellalinEvents.VIDEO_EVENT_SKIP);
                                    Analytics.getInstance()
                                            .getTracker()
                                            .trackEvent(context,
                                                    AnalyticsEvent.AD_EVT_SKIPPED,
                                                    videoView
                                                            .getCurrentPosition());
                                    AdSdkHub.getInstance().sendEvent("skipped", null);

                                    // Close the Alert Dialog box first, without the dismiss
                                    // listener's resume
                                    skipDialog.setOnDismissListener(null);
                                    skipDialog.dismiss();
                                    campaign.isClosed = true;
                                    closeVideo(false);
                                    controls.onFeedback();
                                    if (CampaignUtils.hasMode(campaign, 2)) {
                                        AdManager.getInstance().adClosed(getConfig(), networkInfo);
                                    }
                                }
                            });

                    //no handler
                    builder.setNegativeButton(noLabel,
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog,
                                                    int which) {
                                    cancelSkipDialog(dialog);
                                }
                            });
                    // A back press while the dialog is showing cancels it and resumes playback,
                    // just like the No button.
                    builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
                        @Override
                        public void onCancel(DialogInterface dialog) {
                            cancelSkipDialog(dialog);
                        }
                    });

                    // AlertDialog.Builder.setOnDismissListener is only available from API 17.
                    // Below that, only the No button and cancelling resume the video.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                        builder.setOnDismissListener(new DialogInterface.OnDismissListener() {
                            @Override
                            public void onDismiss(DialogInterface dialog) {
                                cancelSkipDialog(dialog);
                            }
                        });
                    }

                    // Display the dialog
                    skipDialog = builder.create();
                    // Touches outside the dialog cannot dismiss it, so only the two buttons or a
                    // back press end it.
                    skipDialog.setCanceledOnTouchOutside(false);
                    pausePlayback();
                    skipDialog.show();
                } else {
                    dispatchEvent(TellalinEvents.VIDEO_EVENT_SKIP);
                    Analytics.getInstance()
                            .getTracker()
                            .trackEvent(context, AnalyticsEvent.AD_EVT_SKIPPED,
                                    videoView.getCurrentPosition());
                    campaign.isClosed = true;
                    closeVideo(false);
                    controls.onFeedback();
                    if (CampaignUtils.hasMode(campaign, 2)) {
                        AdManager.getInstance().adClosed(getConfig(), networkInfo);
                    }
                }
            }
        }
    }

    /**
     * Remaining milliseconds, for example 30000 - 12000 = 18000. The value is also stored in
     * remainingMillis.
     */
    private long computeRemainingTime() {
        remainingMillis = videoView.getDuration()
                - videoView.getCurrentPosition();
        return remainingMillis;
    }

    @Override
    public void onTimerFinished() {
    }

    /**
     * Must run before any tracker can fire, because dispatchEvent returns while trackers is null.
     * A skip of -1 becomes 0, which isSkippable reads as not skippable. For example, a skip of 0
     * with skipping allowed and a default of 5 becomes 5 seconds.
     */
    public void initAdSettings() {
        // If skip is not set (0), the default skip time of the SDK is used
        if (campaign.getSkip() == -1) {
            campaign.setSkip(0);
            Logger.d("Skip is disabled");
        } else if (campaign.getSkip() == 0) {
            if (playerViewConfig.getShouldAllowSkip()
                    && playerViewConfig.getDefaultSkipTime() > 0) {
                campaign.setSkip(playerViewConfig
                        .getDefaultSkipTime());
                Logger.d("video skip time is set to default skip time: "
                        + campaign.getSkip());
            } else {
                Logger.d("Skip is disabled");
            }
        } else {
            Logger.d("video skip time is set to skip time: "
                    + campaign.getSkip());
        }

        // check for cached file
        try {
            // The cache check uses the trimmed form URL and the network name. If it throws,
            // isCached keeps its previous value, and play then streams the video.
            isCached = CacheUtils.isCached(context.getApplicationContext(),
                    campaign.getCampaignFormUrl().trim(),
                    networkInfo.getName(),
                    CacheUtils.getCacheDirectory());
        } catch (Exception e) {
            Logger.printStackTrace(e);
        }

        // Keeps the campaign's tracker map, keyed by event description. dispatchEvent and
        // dispatchProgressTrackers both read it.
        trackers = campaign.getTrackers();
    }

    /**
     * The skip value is in seconds. updateProgress and onBackPressed multiply it by 1000 to
     * compare it with positions in milliseconds.
     */
    public boolean isSkippable() {
        return campaign != null && campaign.getSkip() > 0;
    }

    /**
     * Looks in TellalinStorage first, then playerViewConfig, then the default. The "##" in the
     * result is later replaced with the seconds left by updateProgress.
     */
    public String getSkipTimerText() {
        String message = TellalinStorage.getStore(context.getApplicationContext()).getSkipTimerMessage();
        if (!StringUtils.isNotEmpty(message)) {
            message = playerViewConfig.getSkipTimerMessage();
        }

        if (!StringUtils.isNotEmpty(message)) {
            message = "You can skip video in ## seconds";
        }

        return message;
    }

    /**
     * The campaign's own message comes first, then TellalinStorage, then playerViewConfig, then
     * the default. updateProgress fills in "##" the same way as for the skip text.
     */
    public String getGratificationText() {
        String message = campaign.getGratificationMessage();

        if (!StringUtils.isNotEmpty(message)) {
            message = TellalinStorage.getStore(context.getApplicationContext()).getIncentiveMessage();
        }

        if (!StringUtils.isNotEmpty(message)) {
            message = playerViewConfig.getIncentiveMessage();
        }

        if (!StringUtils.isNotEmpty(message)) {
            message = "## seconds for your reward !";
        }

        return message;
    }

    /**
     * Branding appears only for the Tellalin network with a valid stored image URL. Otherwise the
     * button is hidden and "" is returned.
     */
    public String updateBrandingButton() {
        // Update Branding Button
        String brandImgUrl = "";
        if (networkInfo.isTellalinNetwork() && StringUtils.isNotEmpty(TellalinStorage.getStore(context.getApplicationContext())
                .getBrandingImageUrl())) {
            controls
                    .setVisibility(
                            "tellalin_tag_branding_button",
                            View.VISIBLE);
            brandImgUrl = TellalinStorage.getStore(context.getApplicationContext()).getBrandingImageUrl();
        } else {
            controls
                    .setVisibility(
                            "tellalin_tag_branding_button",
                            View.GONE);
        }
        return brandImgUrl;
    }

    @Override
    public void onPlaybackStarted() {
        if (OutStreamVideoType.IN_FEED != getConfig().outStreamVideoType
                && TellalinNativeAdType.NONE == getConfig().tellalinNativeAdType) {
            controls
                    .setVisibility(
                            "tellalin_tag_device_idle", View.GONE);
            // Acts only when the view is not playing and the info popup is not showing.
            if (!videoView.isPlaying() && !controls.isInfoPopupVisible()) {
                if (campaign != null) {
                    if ("0".equals(campaign.getViewabilityAction())) {
                        Logger.d("Started PlayBack No Recording No Action");
                    } else if ("1".equals(campaign.getViewabilityAction())) {
                        Logger.d("Started PlayBack Only Recording");
                        appendPlaybackStatus("1");
                    } else if ("2".equals(campaign.getViewabilityAction())) {
                        Logger.d("Started PlayBack Recording and Tacking Action");
                        appendPlaybackStatus("1");
                        controls
                                .setVisibility(
                                        "tellalin_tag_device_idle", View.GONE);
                        resumePlayback();
                    }
                }
            }
        }
    }

    @Override
    public void onPlaybackStopped() {
        if (OutStreamVideoType.IN_FEED == getConfig().outStreamVideoType) {
            return;
        }
        if (TellalinNativeAdType.NONE != getConfig().tellalinNativeAdType) {
            return;
        }

        // The network message is refreshed from storage before the playing check, so it is updated
        // even when nothing is recorded.
        controls.setNetwork(TellalinStorage
                .getStore(context.getApplicationContext())
                .getNetworkMessage());
        if (videoView.isPlaying()) {
            if ("0".equals(campaign.getViewabilityAction())) {
                Logger.d("Stopped PlayBack No Recording No Action");
            } else if ("1".equals(campaign.getViewabilityAction())) {
                Logger.d("Stopped PlayBack Only Recording");
                appendPlaybackStatus("0");
            } else if ("2".equals(campaign.getViewabilityAction())) {
                Logger.d("Stopped PlayBack Recording and Taking Action");
                appendPlaybackStatus("0");
                controls
                        .setVisibility(
                                "tellalin_tag_device_idle", View.VISIBLE);
                pausePlayback();
            }
        }
    }

    /**
     * Gratifies a campaign at most once. The campaign is marked gratified even when the ad is not
     * rewarded or has no GRATIFICATION tracker, so later calls from onCompletion or closeVideo
     * only log. The user is notified through controls.onAdGratified only when a GRATIFICATION
     * tracker exists.
     */
    public void gratifyUser() {
        Logger.i("gratifying the user...");

        try {
            if (campaign != null && !campaign.isGratified()) {
                Logger.i("video playback completed but not yet gratified! checking if incentivised...");

                // video is done playback. check gratification.
                if (getConfig().isRewarded) {
                    Logger.i("video is incentivised!");

                    // Notify the user only if there is a tracker vc
                    if (StringUtils.hasTracker(TellalinEvents.VIDEO_EVENT_GRATIFICATION, campaign)) {
                        dispatchEvent(TellalinEvents.VIDEO_EVENT_GRATIFICATION);
                        Logger.i("finally, video vc is " + campaign.getVc() + "! notify user...");
                        controls.onAdGratified();
                    } else {
                        Logger.i("Not gratifying to user as there no trackervc is :" + campaign.getVc());
                    }
                } else {
                    Logger.i("video is not incentivised!");
                }
                campaign.setGratified(true);
            } else {
                Logger.e("------------------------------");
                if (campaign != null) {
                    Logger.e("video is gratified: " + campaign.isGratified());
                }
                Logger.e("video is incentivised and vc is: " + campaign.getVc());
                Logger.e("------------------------------");
            }
        } catch (Throwable e) {
            Logger.printStackTrace("Ad Gratify Failed", e);
        }
    }

    /**
     * Once isReplay is set, dispatchEvent and dispatchProgressTrackers return early, so during a
     * replay only the replay trackers sent here are hit.
     */
    public void replay() {
        // Resetting this will allow quartile events to fire again
        quartileStage = 0;

        // Replay Mode. Just Fire Only Replay Trackers
        fireReplayTrackers();
        campaign.isReplay = true;
    }

    public TellalinVideoView getVideoView() {
        return videoView;
    }

    /**
     * Stored mode -1 never confirms. Mode 1 confirms unless a gratification message is set, the
     * gratification time is positive and the position has reached it. For example, with a time of
     * 10, position 8000 gives 8 and confirms, while 12000 gives 12 and does not. Any other mode
     * does not confirm once that time is reached, and otherwise confirms only for rewarded ads
     * whose config asks for it. If anything throws, the answer is no confirmation.
     */
    public boolean shouldConfirmSkip() {
        boolean shouldConfirmSkip = false;

        try {
            int skipConfirmMode = TellalinStorage.getStore(context.getApplicationContext())
                    .getSkipConfirmMode();
            switch (skipConfirmMode) {
                case -1: {
                    // never show skip confirmation
                    shouldConfirmSkip = false;
                }
                break;

                case 1: {
                    // show skip confirmation unless the gratification time
                    // has already been reached
                    if (!StringUtils.isNotEmpty(campaign.getGratificationMessage())
                            || campaign.getGratificationTime() <= 0
                            || videoView == null
                            || (videoView.getCurrentPosition() / 1000) < campaign
                            .getGratificationTime()) {
                        shouldConfirmSkip = true;
                    }
                }
                break;

                default: {
                    // if there's gratification message and gratification time is reached,
                    // no confirmation is needed
                    if (StringUtils.isNotEmpty(campaign.getGratificationMessage())
                            && campaign.getGratificationTime() > 0
                            && videoView != null
                            && (videoView.getCurrentPosition() / 1000) >= campaign
                            .getGratificationTime()) {
                        return false;
                    }

                    // if video is rewarded and we ask to show popup when
                    // skipping, then always show
                    if (getConfig().isRewarded && playerViewConfig
                            .getShouldSkipConfirm()) {
                        shouldConfirmSkip = true;
                    }
                }
                break;
            }
        } catch (Throwable e) {
            Logger.printStackTrace(e);
        }

        return shouldConfirmSkip;
    }

    @Override
    public void onVideoStarted() {
        try {
            // Restarts the timer with the remaining time. On failure it shows the end card, which
            // needs context to be a TellalinAdActivity.
            startTimer(
                    videoView.getDuration() - videoView
                            .getCurrentPosition(),
                    3);
            controls
                    .setVisibility(
                            "tellalin_tag_buffer_progress_bar", View.GONE);
        } catch (Throwable e) {
            Logger.printStackTrace(e);
            ((TellalinAdActivity) context).showCard(AdType.AD_TYPE_END_CARD, false);
        }
    }

    @Override
    public void onBufferState(int state) {
        if (state == MediaPlayer.MEDIA_INFO_BUFFERING_START) {
            Logger.d("Buffering Started");
            AdSdkHub.getInstance().sendEvent("bufferStart", null);
            controls
                    .setVisibility(
                            "tellalin_tag_buffer_progress_bar", View.VISIBLE);
            stopTimer();
        } else if (state == MediaPlayer.MEDIA_INFO_BUFFERING_END) {
            Logger.d("Buffering End");
            AdSdkHub.getInstance().sendEvent("bufferFinish", null);
            controls
                    .setVisibility(
                            "tellalin_tag_buffer_progress_bar", View.GONE);
            controls
                    .setVisibility(
                            "tellalin_tag_video_progress_bar", View.VISIBLE);
            startTimer(computeRemainingTime(), 3);
        }
    }

    /**
     * Called on each timer tick, with positions in milliseconds. The countdown texts apply only to
     * rewarded ads that are not in replay and have a known duration. For example, with a skip of 5
     * and position 2300, (5000 - 2300) / 1000 = 2, so the text reads 2 seconds. At 4100 the result
     * is 0, so the skip button appears.
     */
    public void updateProgress(int currentPosition, int duration) {
        try {
            if (duration > 0 && !campaign.isReplay && getConfig().isRewarded) {
                // Skip and Incentive Text Show
                if (isSkippable()) {
                    int secondsLeftToSkip = (campaign.getSkip() * 1000
                            - currentPosition)
                            / 1000;
                    boolean canSkip = secondsLeftToSkip > 0;

                    // Show or hide skip text
                    controls
                            .setVisibility(
                                    "tellalin_tag_skip_text",
                                    canSkip ? View.VISIBLE : View.GONE);

                    // Show Incentive Text if cannot skip
                    controls.setVisibility(
                            "tellalin_tag_incent_text",
                            canSkip ? View.GONE : View.VISIBLE);
                    controls.setVisibility(
                            "tellalin_tag_skip_button",
                            canSkip ? View.GONE : View.VISIBLE);

                    if (canSkip) {
                        String message = replacePlaceholder(getSkipTimerText(),
                                "##",
                                secondsLeftToSkip);
                        controls
                                .setText(
                                        "tellalin_tag_skip_text",
                                        message);
                    } else {
                        // For example, a gratification time of 15 at position 7000 gives 15 - 7 =
                        // 8. With no gratification time, a 30000 ms video at 7000 gives 23. A
                        // negative result hides the incentive text.
                        secondsLeftToSkip = -1;
                        if (campaign.getGratificationTime() > 0) {
                            secondsLeftToSkip = campaign
                                    .getGratificationTime()
                                    - (currentPosition / 1000);
                        } else {
                            secondsLeftToSkip = (duration - currentPosition) / 1000;
                        }
                        if (secondsLeftToSkip >= 0) {
                            String message = replacePlaceholder(getGratificationText(),
                                    "##",
                                    secondsLeftToSkip);
                            controls
                                    .setText(
                                            "tellalin_tag_incent_text",
                                            message);
                        } else {
                            controls
                                    .setVisibility(
                                            "tellalin_tag_incent_text", View.GONE);
                        }
                    }
                } else {
                    // Can Skip Text. Dont show text
                    controls.setVisibility(
                            "tellalin_tag_skip_text",
                            View.GONE);
                    controls.setVisibility(
                            "tellalin_tag_skip_button",
                            View.GONE);
                }
            } else {
                // Ads that are not rewarded, ads in replay, and ads with no known duration get a
                // skip button right away, with no countdown text.
                controls.setVisibility(
                        "tellalin_tag_skip_text",
                        View.GONE);
                controls.setVisibility(
                        "tellalin_tag_skip_button",
                        View.VISIBLE);
            }

            // Set the Progress
            controls.setText(
                    "tellalin_tag_video_progress_bar",
                    String.valueOf(currentPosition));

            // prefetch card html
            prefetchHtmlCard(context, (int) ((((float) currentPosition) / (float) duration) * 100.0f));

            // Quartile Logic, at most one quartile per call.
            if (quartileStage == 0 && duration > 0 && (currentPosition >= ((double) duration * 0.25))) {
                Logger.d("Sending first quartile current time "
                        + currentPosition + " needed time "
                        + (int) ((double) duration * 0.25));
                quartileStage++;
                dispatchEvent(TellalinEvents.VIDEO_EVENT_FIRSTQUARTILE);
                Analytics
                        .getInstance()
                        .getTracker()
                        .trackEvent(context, AnalyticsEvent.AD_EVT_FIRST_QUARTILE,
                                currentPosition);
                AdSdkHub.getInstance().sendEvent("firstQuartile", null);
            } else if (quartileStage == 1
                    && duration > 0
                    && ((double) currentPosition) >= ((double) duration * 0.5)) {
                Logger.d("Sending mid point current time " + currentPosition
                        + " needed time " + (int) ((double) duration * .5));
                quartileStage++;
                dispatchEvent(TellalinEvents.VIDEO_EVENT_MIDPOINT);
                Analytics
                        .getInstance()
                        .getTracker()
                        .trackEvent(context, AnalyticsEvent.AD_EVT_MID_POINT,
                                currentPosition);
                AdSdkHub.getInstance().sendEvent("midpoint", null);
            } else if (quartileStage == 2
                    && duration > 0
                    && ((double) currentPosition) >= ((double) duration * 0.75)) {
                Logger.d("Sending third quartile current time "
                        + currentPosition + " needed time "
                        + (int) ((double) duration * .75));
                quartileStage++;
                dispatchEvent(TellalinEvents.VIDEO_EVENT_THIRDQUARTILE);
                Analytics
                        .getInstance()
                        .getTracker()
                        .trackEvent(context, AnalyticsEvent.AD_EVT_THIRD_QUARTILE,
                                currentPosition);
                AdSdkHub.getInstance().sendEvent("thirdQuartile", null);
            }

            // Progress Trackers
            dispatchProgressTrackers(currentPosition,
                    TellalinEvents.VIDEO_EVENT_PROGRESS);
            ProgressTracker.onProgress(context, currentPosition, campaign);
        } catch (Throwable e) {
            Logger.printStackTrace(e);
        }
    }

    @Override
    public void onTimerTick(long millisUntilFinished) {
        // if video is still playing
        if (videoView.isPlaying()) {
            int currentPosition = videoView.getCurrentPosition();
            updateProgress(currentPosition, videoView.getDuration());
            if (countdownListener != null) {
                countdownListener.startGesture(currentPosition);
            }
        }
    }

    @Override
    public void onPrepared(MediaPlayer mp) {
        sendStartAnalytics();
        Analytics.getInstance().getTracker().startSession(context, videoLayout, getCampaign(), mp.getDuration());
        videoLayout.setAspectRatio((float) mp.getVideoWidth() / (float) mp.getVideoHeight(), this.getConfig().outStreamVideoType.getValue() != 0);
        resumePlayback();
        if (registeredListener != null && ListenerHolder.listener != null) {
            ListenerHolder.listener.register(registeredListener);
        }
        if (!hasStarted) {
            dispatchEvent(TellalinEvents.VIDEO_EVENT_IMPRESSION);
            dispatchEvent(TellalinEvents.VIDEO_EVENT_START);
            dispatchEvent(TellalinEvents.VIDEO_EVENT_LOADED);
            dispatchEvent(TellalinEvents.VIDEO_EVENT_CREATIVE_VIEW);
            dispatchEvent(TellalinEvents.VIDEO_EVENT_PUBLISHER_VIEWABLE_IMPRESSION);
            dispatchEvent(TellalinEvents.VIDEO_EVENT_VENDOR_VIEWABLE_IMPRESSION);
        }

        // Dismiss the Buffering Dialog if Prepared
        if (!isCached) {
            Logger.d("Prepared. Hide Buffering Dialog.");
            controls
                    .setVisibility(
                            "tellalin_tag_buffer_progress_bar", View.GONE);
            controls
                    .setVisibility(
                            "tellalin_tag_video_progress_bar", View.VISIBLE);
        }

        // Start reporting only for non replay
        if (!hasStarted && !campaign.isReplay) {
            if (campaign.getNielsenInfo() != null) {
                new NielsenTracker(context.getApplicationContext(),
                        campaign.getNielsenInfo()).track();
            }
            controls.onAdDisplayed();
            Analytics.getInstance()
                    .getTracker()
                    .trackEvent(context, AnalyticsEvent.AD_EVT_START,
                            videoView.getCurrentPosition());
        }
        hasStarted = true;
        // The progress bar's maximum is set to the video view's duration, and updateProgress later
        // sets the progress from positions in the same unit.
        videoLayout.getScreenLayout()
                .getTellalinVideoProgressBar()
                .setMax(videoLayout.getTellalinVideoView()
                        .getDuration());

        attachPlayer(mp);
    }

    @Override
    public void dispatchEvent(TellalinEvents event) {
        if (campaign.isReplay) {
            return;
        }
        if (trackers == null) {
            return;
        }
        List<Tracker> trackersList = trackers.get(event
                .getDescription());
        if (trackersList != null && !trackersList.isEmpty()) {
            if (event == TellalinEvents.VIDEO_EVENT_CLOSE) {
                for (int i = 0; i < trackersList.size(); i++) {
                    Tracker tracker = trackersList.get(i);
                    if (tracker != null && StringUtils.isNotEmpty(tracker.getUrl())) {
                        String url = tracker.getUrl().trim();
                        if (url.contains("[VIDEO_PLAYBACK_STATUS]")) {
                            url = url.replace("[VIDEO_PLAYBACK_STATUS]",
                                    playbackStatus);
                            tracker.setUrl(url);
                            trackersList.set(i, tracker);
                        }
                    }
                }
                fireTrackers(trackersList);
            } else {
                fireTrackers(trackersList);
            }
        }
    }

    /**
     * Must run after createView and before play: it supplies the controls and video view that
     * every later call uses, and it loads the skip, cache and tracker settings.
     */
    public void initialize(VideoController videoController, TellalinVideoView tellalinVideoView) {
        this.controls = videoController;
        videoView = tellalinVideoView;
        initAdSettings();
        if (!campaign.is360()) {
            initOrientationListener();
        }
    }

    @Override
    public void onVideoError(final String error) {
        videoView.suspend();
        stopTimer();
        if (!isCached) {
            Logger.d("Error. Hide Buffering Dialog.");
            controls
                    .setVisibility(
                            "tellalin_tag_buffer_progress_bar", View.GONE);
        }
        if (campaign != null) {
            // The campaign is cleared on the UI thread below, before the report may run.
            final AdCampaign failed = campaign;
            StringUtils.runInBackground(new Runnable() {
                @Override
                public void run() {
                    StringUtils.reportVideoError(context.getApplicationContext(),
                            failed,
                            failed.getOfferId(),
                            networkInfo);
                }
            });
            ((Activity) context).runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    dispatchEvent(TellalinEvents.VIDEO_EVENT_PLAY_ERROR);
                    if (OutStreamVideoType.NONE == getConfig().outStreamVideoType
                            && TellalinNativeAdType.NONE == getConfig().tellalinNativeAdType) {
                        closeVideo(false);
                        if (CampaignUtils.hasMode(campaign, 2)) {
                            AdManager.getInstance().adClosed(getConfig(), networkInfo);
                        }
                    }
                    controls.onAdFailed();
                    campaign = null;
                }
            });
        }
    }

    /**
     * pos is in milliseconds and is sent in seconds. For example, 12345 becomes "12.345". If the
     * popup reports success, the ad is treated as skipped: SKIP trackers fire, the video closes
     * and the popup is hidden.
     */
    public void submitReport(String message, String reason, String count,
                              int pos) {
        try {
            if (videoLayout
                    .getTellalinInfoPopupView()
                    .submitReport(context,
                            message,
                            reason,
                            count,
                            campaign,
                            String.valueOf((float) (pos * 0.001)))) {
                dispatchEvent(TellalinEvents.VIDEO_EVENT_SKIP);
                Analytics.getInstance().getTracker()
                        .trackEvent(context, AnalyticsEvent.AD_EVT_SKIPPED, pos);
                campaign.isClosed = true;
                closeVideo(false);
                if (CampaignUtils.hasMode(campaign, 2)) {
                    AdManager.getInstance().adClosed(getConfig(), networkInfo);
                }
                controls.onFeedback();
                controls
                        .setVisibility(
                                "tellalin_tag_info_pop_up", View.GONE);
            }
        } catch (Throwable e) {
            Logger.printStackTrace(e);
        }
    }

    @Override
    public void onMuteChanged(boolean isMute) {
        videoLayout.getScreenLayout().getTellalinAudioStateButton()
                .setChecked(isMute);
        Map<String, Object> properties = null;
        if (!isMute) {
            dispatchEvent(TellalinEvents.VIDEO_EVENT_MUTE);
            properties = new HashMap<>();
            properties.put("volume", 0);
            AdSdkHub.getInstance().sendEvent("volumeChange", properties);
            Analytics.getInstance().getTracker().trackMute(true);
        } else {
            dispatchEvent(TellalinEvents.VIDEO_EVENT_UNMUTE);
            properties = new HashMap<>();
            properties.put("volume", 1);
            AdSdkHub.getInstance().sendEvent("volumeChange", properties);
            Analytics.getInstance().getTracker().trackMute(false);
        }
    }

    /**
     * The tap is always consumed. When the info popup is not showing, it is handled as a click 100
     * ms later on the current thread's looper.
     */
    @Override
    public boolean onTap(final View popupView) {
        Logger.d("tap detected during video play, checking for url to open...");

        if (controls.isInfoPopupVisible()) {
            return true;
        }
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                onClick(popupView);
            }
        }, 100);
        return true;
    }

    @Override
    public void onPause() {
        AdSdkHub.getInstance().sendEvent("pause", null);
        Analytics.getInstance().getTracker()
                .trackEvent(context, AnalyticsEvent.AD_EVT_PAUSED, videoView.getCurrentPosition());

        // OnPause state of OS Play Btn
        if (OutStreamVideoType.NONE != getConfig().outStreamVideoType
                || TellalinNativeAdType.NONE != getConfig().tellalinNativeAdType) {
            videoLayout.getScreenLayout().getOSPlayButton()
                    .setState(2);
        }

        stopTimer();
    }

    @Override
    public void onBufferingUpdate(int percent) {
        if (percent < 100) {
            Logger.d("Buffering Started");
            AdSdkHub.getInstance().sendEvent("bufferStart", null);
            controls
                    .setVisibility(
                            "tellalin_tag_buffer_progress_bar", View.VISIBLE);
            stopTimer();
        } else if (percent == 100) {
            Logger.d("Buffering End");
            AdSdkHub.getInstance().sendEvent("bufferFinish", null);
            controls
                    .setVisibility(
                            "tellalin_tag_buffer_progress_bar", View.GONE);
            controls
                    .setVisibility(
                            "tellalin_tag_video_progress_bar", View.VISIBLE);
            startTimer(computeRemainingTime(), 3);
        }

    }

    /**
     * The view's tag picks the action. Tags not in the list map to -1, which no case handles, so
     * the click is ignored.
     */
    public void onClick(View v) {
        String tag = (String) v.getTag();
        int actionId = -1; // invalid action by default
        switch (tag) {
            case "tellalin_tag_clickthrough_button":
                actionId = 0;
                break;
            case "tellalin_tag_trigger_info_button":
                actionId = 1;
                break;
            case "tellalin_tag_skip_button":
                actionId = 2;
                break;
            case "tellalin_tag_mute_button":
                actionId = 3;
                break;
            case "tellalin_tag_os_play_image":
                actionId = 4;
                break;
            case "tellalin_tag_replay_img_view":
                actionId = 5;
                break;
        }
        switch (actionId) {
            case 0: {
                HashMap<String, Object> properties = new HashMap<>();
                properties.put("adUserInteraction", "interaction_type_click");
                AdSdkHub.getInstance().sendEvent("adUserInteraction", properties);

                //for 360 videos, nothing to open here
                if (campaign.is360()) {
                    return;
                }

                try {
                    String clickThroughUrl = campaign.getVideoClickUrl();

                    if (StringUtils.isNotEmpty(clickThroughUrl)) {
                        AdManager.getInstance().getDelegateHelper().notifyAdClicked(getConfig(), getNetworkInfo());
                        Logger.d("url found, opening it...");

                        // Check if Over Play is for Video click to Open
                        if ((OutStreamVideoType.IN_FEED == getConfig().outStreamVideoType
                                || TellalinNativeAdType.NONE != getConfig().tellalinNativeAdType)
                                && controls.getPlayButtonState() == 1
                                && StringUtils.isNotEmpty(clickThroughUrl)) {

                            // For in-feed or native ads when controls.getPlayButtonState() returns 1, the
                            // click goes ahead only if some activity resolves the URL. Otherwise
                            // it returns after notifyAdClicked, without pausing or firing click
                            // trackers.
                            try {
                                Intent intent = new Intent(Intent.ACTION_VIEW);
                                intent.setData(Uri.parse(clickThroughUrl));

                                if (context.getPackageManager().resolveActivity(intent, 0) != null) {
                                    setOsPlayImage(2);
                                } else {
                                    Logger.i("No Activity Found to handle URL " + clickThroughUrl);
                                    return;
                                }
                            } catch (Throwable t) {
                                Logger.i("No Activity Found to handle URL " + clickThroughUrl);
                                return;
                            }
                        }

                        // Check if Over Play is On to Handle Video List Pause
                        if ((OutStreamVideoType.IN_FEED == getConfig().outStreamVideoType
                                || TellalinNativeAdType.NONE != getConfig().tellalinNativeAdType)
                                && controls.getPlayButtonState() == 3) {
                            // For in-feed or native ads when controls.getPlayButtonState() returns 3, the
                            // click neither pauses, opens the URL nor fires either click tracker.
                            return;
                        } else {
                            pausePlayback();
                            handleClickUrl(clickThroughUrl,
                                    AdType.AD_TYPE_TELLALIN);
                            dispatchEvent(TellalinEvents.VIDEO_EVENT_VIEW_CLICK);
                        }
                    }
                    // CUSTOM_CLICK fires whenever the method does not return early, even when the
                    // campaign has no click URL.
                    dispatchEvent(TellalinEvents.VIDEO_EVENT_CUSTOM_CLICK);
                } catch (Throwable t) {
                    Logger.printStackTrace("Failed to open video click url", t);
                }
            }
            break;

            case 1:
                // Toggles between the info popup and the extra actions, depending on
                // controls.isInfoPopupVisible().
                if (!controls.isInfoPopupVisible()) {
                    controls
                            .setVisibility("tellalin_tag_info_pop_up",
                                    View.VISIBLE);
                    controls.setVisibility("tellalin_tag_extra_actions",
                            View.GONE);
                    pausePlayback();
                } else {
                    controls
                            .setVisibility("tellalin_tag_info_pop_up",
                                    View.GONE);
                    controls.setVisibility("tellalin_tag_extra_actions",
                            View.VISIBLE);
                    resumePlayback();
                }
                break;
            case 2: {
                onSkipRequested();
            }
            break;

            // The checkbox state is the new sound state: checked means sound on, volume 1 and
            // UNMUTE trackers.
            case 3: {
                videoView
                        .setSoundOn(((CheckBox) v).isChecked());
                Map<String, Object> properties = new HashMap<>();

                if (((CheckBox) v).isChecked()) {
                    properties.put("volume", 1);
                    dispatchEvent(TellalinEvents.VIDEO_EVENT_UNMUTE);
                } else {
                    properties.put("volume", 0);
                    dispatchEvent(TellalinEvents.VIDEO_EVENT_MUTE);
                }
                AdSdkHub.getInstance().sendEvent("volumeChange", properties);
            }
            break;

            case 4: {
                // Replay from the play image happens only when controls.getPlayButtonState() returns 3.
                if (controls.getPlayButtonState() == 3) {
                    videoView.replay();
                }
            }
            break;
            // Measurement is turned off and the replay trackers are hit before the ad activity is
            // started again with the same campaign, config and network info. Since isReplay is now
            // set, the normal trackers stay silent in the new showing. If the start fails,
            // AdManager reports that the ad failed to show.
            case 5: {
                AdSdkHub.getInstance().setActive(false);
                fireReplayTrackers();
                campaign.isReplay = true;
                try {
                    Intent intent = new Intent(context,
                            TellalinAdActivity.class);
                    intent.putExtra("AD_CAMPAIGN",
                            campaign);
                    intent.putExtra("AD_CONFIG", getConfig());
                    intent.putExtra("AD_NETWORK_INFO",
                            networkInfo);
                    // NEW_TASK allows starting from a non-Activity context. CLEAR_TOP with
                    // SINGLE_TOP reuses a TellalinAdActivity already at the top instead of stacking a
                    // new one.
                    intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP
                            | Intent.FLAG_ACTIVITY_NEW_TASK
                            | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    context.startActivity(intent);
                } catch (Exception e) {
                    AdManager.getInstance().adFailedToShow(getConfig(),
                            "error showing ad: " + getConfig().toStringForLog() + ", message: " + e.getMessage(),
                            getNetworkInfo());
                    Logger.printStackTrace(e);
                }
            }
        }
    }

    /**
     * Runs stop analytics (not in replay), then timer stop, info popup cleanup and web view
     * teardown, then network-specific cleanup, then CLOSE trackers, and finally controls.onCardClosed.
     * With a null campaign, only timer stop, info popup cleanup and controls.onCardClosed run.
     */
    public void closeVideo(boolean promptSkip) {

        /*
         * Send stop analytics if not a Replay.
         */
        if (campaign != null && !campaign.isReplay) {
            Analytics.getInstance()
                    .getTracker()
                    .trackEvent(context, AnalyticsEvent.AD_EVT_STOPPED,
                            videoView.getCurrentPosition());
            Analytics.getInstance().getTracker().stopSession();
        }

        // stop timer if video is closed
        stopTimer();

        // The info popup is cleared and removed so that no feedback state is left over after
        // close.
        if (videoLayout.getTellalinInfoPopupView() != null) {
            videoLayout.getTellalinInfoPopupView().clearFeedback();
            videoLayout.getTellalinInfoPopupView().removeAllViews();
            videoLayout.removeInfoPopup();
        }
        // Releases each extra action's web view that setupExtraAction stored, and clears the
        // reference.
        if (campaign != null) {
            if (campaign.getVideoExtraActions().size() > 0) {
                for (AdCreative videoAction : campaign.getVideoExtraActions()) {
                    if (videoAction.getWebView() != null) {
                        videoAction.getWebView().release();
                        videoAction.setWebView(null);
                    }
                }
            }
        }

        if (campaign == null) {
            controls.onCardClosed(promptSkip);
            return;
        } else {
            // Videos of other networks that are not cached are deleted on close
            if (!networkInfo.isTellalinNetwork()) {
                try {
                    if (!StringUtils.isVideoCached(campaign, networkInfo)) {
                        CacheUtils.deleteFile(
                                campaign
                                        .getVideoUrl(
                                                context,
                                                networkInfo
                                                        .getName()));
                    }
                } catch (Throwable e) {
                    Logger.printStackTrace("Close Failed Non Tellalin", e);
                }
            } else {
                // Check Gratify User
                if (!campaign.isGratified() && StringUtils.isNotEmpty(campaign.getGratificationMessage())
                        && campaign.getGratificationTime() > 0) {
                    if (videoView.getCurrentPosition() / 1000 >= campaign.getGratificationTime()) {
                        Logger.d("Gratify user for watching only " + campaign.getGratificationTime());
                        gratifyUser();
                    } else {
                        Logger.d("Not Gratifying. User watched "
                                + videoView.getCurrentPosition() + " seconds out of "
                                + campaign.getGratificationTime());
                    }
                }
            }

            // Fill the Video Status if there is content
            if (playbackStatus.length() > 0) {
                // Drops the trailing comma, so "1,0,1," is stored as "1,0,1".
                String finalVideoStatus = playbackStatus.toString()
                        .substring(0, playbackStatus.length() - 1);
                campaign.setVideoPlaybackStatus(finalVideoStatus);
            }

            // CLOSE trackers fire only for ads that are neither in-feed nor native.
            if (OutStreamVideoType.NONE == getConfig().outStreamVideoType
                    && TellalinNativeAdType.NONE == getConfig().tellalinNativeAdType) {
                dispatchEvent(TellalinEvents.VIDEO_EVENT_CLOSE);
            }
        }

        controls.onCardClosed(promptSkip);

        // Only onBackPressed passes true, which also triggers the feedback callback after the card
        // closes.
        if (promptSkip) {
            controls.onFeedback();
        }

        Logger.d("Video Closed");
    }

    @Override
    public void onResume() {
        AdSdkHub.getInstance().sendEvent("resume", null);
        Analytics.getInstance().getTracker()
                .trackEvent(context, AnalyticsEvent.AD_EVT_PLAYING, videoView.getCurrentPosition());

        // OnResume state of OS Play Btn
        if (OutStreamVideoType.NONE != getConfig().outStreamVideoType
                || TellalinNativeAdType.NONE != getConfig().tellalinNativeAdType) {
            videoLayout.getScreenLayout().getOSPlayButton()
                    .setState(1);
        }
    }

    /**
     * Resuming still goes through every refusal check in resumePlayback.
     */
    public void setPlaying(boolean isPlaying) {
        if (isPlaying) {
            resumePlayback();
        } else {
            pausePlayback();
        }
    }

    @Override
    public void pausePlayer() {
        if (ListenerHolder.listener != null) {
            ListenerHolder.listener.notifyPaused();
        }
        videoView.setVideoPlayerState(PlayerState.VIDEO_PLAYER_PAUSE);
    }

    public void setOsPlayImage(int state) {
        controls.setText(
                "tellalin_tag_os_play_image",
                Integer.toString(state));
    }

    @Override
    public void playPlayer() {
        if (ListenerHolder.listener != null) {
            ListenerHolder.listener.notifyPlaying();
        }
        resumePlayback();
    }

    @Override
    public void onStop() {

    }

    @Override
    public void onBackPressed() {
        // If replay mode or end card state play means video already completed
        // then close the video card
        if (campaign.isReplay || videoLayout.getScreenLayout().getImgViewReplay()
                .getVisibility() == View.VISIBLE) {
            campaign.isClosed = true;
            closeVideo(true);
            return;
        }

        // Skip only if the ad is skippable and the skip time has passed
        if (isSkippable() && campaign.getSkip() >= 0) {
            if (videoView.getCurrentPosition() > 0
                    && videoView.getDuration() > 0
                    && videoView.getCurrentPosition() >= campaign.getSkip() * 1000) {
                onSkipRequested();
            }
        }
    }

    @Override
    public AdPlayer.ViewStateHolder getViewState() {
        return null;
    }

    @Override
    public void onCompletion() {
        // check if there was error mediaplayer
        if (videoView.hasError) {
            closeVideo(false);
            return;
        }

        Analytics.getInstance()
                .getTracker()
                .trackEvent(context, AnalyticsEvent.AD_EVT_COMPLETE,
                        videoView.getDuration());

        if (OutStreamVideoType.NONE == getConfig().outStreamVideoType
                && TellalinNativeAdType.NONE == getConfig().tellalinNativeAdType) {
            // once video gets complete, gratify user
            gratifyUser();
            videoView.suspend();
        }
        AdSdkHub.getInstance().sendEvent("complete", null);
        dispatchEvent(TellalinEvents.VIDEO_EVENT_COMPLETE);
        controls.onAdEnded();
        stopTimer();

        // Complete Video Action here.
        if (OutStreamVideoType.NONE == getConfig().outStreamVideoType
                && TellalinNativeAdType.NONE == getConfig().tellalinNativeAdType) {

            if (campaign
                    .getReplayMode() == AdCampaign.ReplayMode.REPLAY_MODE_VIDEO) {
                controls
                        .setVisibility(
                                "tellalin_tag_replay_image_view", View.VISIBLE);
                controls.setVisibility(
                        "tellalin_tag_skip_button", View.VISIBLE);
                controls
                        .setVisibility(
                                "tellalin_tag_mute_button", View.GONE);
                controls
                        .setVisibility(
                                "tellalin_tag_trigger_info_button",
                                View.GONE);
                controls.setVisibility(
                        "tellalin_tag_skip_text", View.GONE);
                controls
                        .setVisibility(
                                "tellalin_tag_clickthrough_button", View.GONE);
                controls.setVisibility(
                        "tellalin_tag_incent_text", View.GONE);
                controls
                        .setVisibility(
                                "tellalin_tag_extra_actions", View.GONE);
                controls
                        .setVisibility(
                                "tellalin_tag_video_progress_bar", View.GONE);
            }

            // close video
            closeVideo(false);
        }
    }


    /**
     * The video view's listener and presenter both point here, so all player callbacks reach this
     * presenter.
     */
    public View createView() {
        videoLayout = new TellalinVideoLayout(context);
        videoLayout.getTellalinVideoView().setListener(this);
        videoLayout.getTellalinVideoView().setPresenter(this);
        return videoLayout;
    }

    /**
     * The play-button tracker fires only before the first onPrepared. A missing campaign on an
     * in-feed ad is handled as a video error. The buffering spinner and the controls are set up
     * before the source is set.
     */
    public void play() {
        if (!hasStarted) {
            dispatchEvent(TellalinEvents.VIDEO_EVENT_PLAY_BUTTON_CLICK);
        }

        // set video uri and start video
        try {
            if (campaign == null && OutStreamVideoType.IN_FEED == getConfig().outStreamVideoType) {
                onVideoError("adCampaign is null or campaign is of OutStreamVideoType.IN_FEED");
                return;
            }

            updateControlVisibility();

            setupControls();

            if (StringUtils.isNotEmpty(campaign.getOverlayUrl()) && campaign.getOverlayDimensionRatio() > 0) {
                controls.showOverlay(campaign.getOverlayUrl(), campaign.getInterstitialBaseUrl());
            }

            if (!isCached) {
                // Streaming uses the same form URL that initAdSettings used for the cache check.
                Uri video = Uri.parse(campaign.getCampaignFormUrl());
                videoView.setVideoURI(video);
                videoView.start();
                Analytics.getInstance()
                        .getTracker()
                        .trackEvent(context, AnalyticsEvent.AD_EVT_PLAYING,
                                videoView.getCurrentPosition());
            } else {
                // For cached video, play from path
                String videoPath = campaign.getVideoUrl(context.getApplicationContext(),
                        networkInfo.getName());
                Logger.d("videoUrl: " + videoPath);

                // check file exists or not
                File videoFile = new File(videoPath);

                // If the cached file is missing, FILE_ERROR fires and the card closes instead of
                // falling back to streaming.
                if (!videoFile.exists()) {
                    Logger.d("Video File does not exist");
                    dispatchEvent(TellalinEvents.VIDEO_EVENT_FILE_ERROR);
                    closeVideo(false);
                    if (CampaignUtils.hasMode(campaign, 2)) {
                        AdManager.getInstance().adClosed(getConfig(), networkInfo);
                    }
                } else {
                    Uri video = Uri.parse(videoPath);
                    videoView.setVideoURI(video);
                    videoView.start();
                    Analytics.getInstance()
                            .getTracker()
                            .trackEvent(context, AnalyticsEvent.AD_EVT_PLAYING, videoView.getCurrentPosition());
                }
            }

            // Impressions are reported in the background and only for the Tellalin network.
            if (networkInfo.isTellalinNetwork()) {
                StringUtils.runInBackground(new Runnable() {
                    @Override
                    public void run() {
                        ReportingUtils.sendImpression(context, campaign);
                    }
                });
            }
        } catch (Throwable e) {
            Logger.printStackTrace("getVideoURL Failed !", e);
            // Any failure while setting up or starting the source closes the card after the
            // FILE_ERROR trackers.
            dispatchEvent(TellalinEvents.VIDEO_EVENT_FILE_ERROR);

            // Hide Buffering for in-feed videos that are not cached
            if ((OutStreamVideoType.IN_FEED == getConfig().outStreamVideoType)
                    && !isCached) {
                Logger.d("Error. Hide Buffering Dialog.");
                controls
                        .setVisibility(
                                "tellalin_tag_buffer_progress_bar", View.GONE);
            }

            // Close Invalid Video
            closeVideo(false);
            if (CampaignUtils.hasMode(campaign, 2)) {
                AdManager.getInstance().adClosed(getConfig(), networkInfo);
            }
        }
    }

    /**
     * In-feed and native ads with controls.getPlayButtonState() returning 3 keep their current control
     * visibility.
     */
    public void updateControlVisibility() {
        if (OutStreamVideoType.IN_FEED == getConfig().outStreamVideoType
                && controls.getPlayButtonState() == 3) {
            return;
        }

        if (TellalinNativeAdType.NONE != getConfig().tellalinNativeAdType
                && controls.getPlayButtonState() == 3) {
            return;
        }

        // Show buffering progress if video is not cached
        if (!isCached) {
            controls.setVisibility("tellalin_tag_buffer_progress_bar", View.VISIBLE);
        } else {
            controls.setVisibility("tellalin_tag_buffer_progress_bar", View.GONE);
        }

        // Mute Check here
        int muteButtonMode = TellalinStorage.getStore(context.getApplicationContext()).getMuteButtonMode();
        // Mute mode -1 hides the mute button, 0 leaves it to playerViewConfig, and 1 shows it. Any
        // other value leaves its visibility unchanged.
        switch (muteButtonMode) {
            case -1:
                controls.setVisibility("tellalin_tag_mute_button", View.GONE);
                break;

            case 0:
                controls.setVisibility("tellalin_tag_mute_button",
                        (playerViewConfig.getShouldAllowMute() ? View.VISIBLE : View.GONE));
                break;

            case 1:
                controls.setVisibility("tellalin_tag_mute_button", View.VISIBLE);
                break;
        }

        // Update feedback button
        if (canShowFeedback()) {
            controls.setVisibility("tellalin_tag_trigger_info_button", View.VISIBLE);
        } else {
            controls.setVisibility("tellalin_tag_trigger_info_button", View.GONE);
        }

        if (OutStreamVideoType.IN_FEED == getConfig().outStreamVideoType || TellalinNativeAdType.NONE != getConfig().tellalinNativeAdType) {
            //show over play button in case of in feed
            controls.setVisibility("tellalin_tag_os_play_image", View.VISIBLE);
        } else {
            controls.setVisibility("tellalin_tag_os_play_image", View.GONE);
        }

        // A recreated TellalinAdActivity that is paused also shows the play image, so the user can
        // restart playback by hand.
        if (context instanceof TellalinAdActivity
                && ((TellalinAdActivity) context).isRecreated() && ((TellalinAdActivity) context).isPaused()) {
            controls.setVisibility("tellalin_tag_os_play_image", View.VISIBLE);
        }
    }

    /**
     * Each early return leaves the video paused. Resume is refused while the info popup is showing,
     * when a countdown action is active, for in-feed or native ads unless controls.getPlayButtonState()
     * returns 1, and while the skip dialog is showing.
     */
    public void resumePlayback() {
        // No resume while the info popup is showing
        if (controls.isInfoPopupVisible()) {
            return;
        }

        // If following any other action dont resume
        if (countdownListener != null && countdownListener.isActive()) {
            return;
        }

        if (OutStreamVideoType.IN_FEED == getConfig().outStreamVideoType
                && controls.getPlayButtonState() != 1) {
            return;
        }

        if (TellalinNativeAdType.NONE != getConfig().tellalinNativeAdType
                && controls.getPlayButtonState() != 1) {
            return;
        }

        // disable resume is dialog is showing
        if (skipDialog != null && skipDialog.isShowing()) {
            return;
        }

        // Focus is cleared by onActionStarted, and for 360 ads it is restored by cancelSkipDialog
        // or onActionFinished.
        if (!controls.hasWindowFocus()) {
            return;
        }

        // resume the video
        videoView.setVideoPlayerState(PlayerState.VIDEO_PLAYER_PLAY);

        // dismiss modal dialog buffering dialog if it is being shown
        if (!isCached && videoView.isPlaying()) {
            controls
                    .setVisibility(
                            "tellalin_tag_buffer_progress_bar", View.GONE);
        }
    }

    /**
     * The PAUSE tracker fires only when the video was playing or in the play state. Repeated calls
     * while paused send nothing more.
     */
    public void pausePlayback() {
        /*
         * Pause if the video is playing or the player is in play state.
         */
        if (videoView.isPlaying()
                || videoView.getVideoPlayerState() == PlayerState.VIDEO_PLAYER_PLAY) {
            // pause the video
            videoView.setVideoPlayerState(PlayerState.VIDEO_PLAYER_PAUSE);

            // dispatch pause tracker
            dispatchEvent(TellalinEvents.VIDEO_EVENT_PAUSE);
        }
    }

    @Override
    public void onActionStarted() {
        controls.setWindowFocus(false);
        videoView.setVideoPlayerState(PlayerState.VIDEO_PLAYER_PAUSE);
    }

    @Override
    public void onActionFinished() {
        controls.setWindowFocus(true);
        videoView.setVideoPlayerState(PlayerState.VIDEO_PLAYER_PLAY);
    }

    public void onDestroy() {

    }

    /**
     * Undoes the setup from initialize and onPrepared: the listener registration, the orientation
     * listener, the player, and the measurement session.
     */
    public void release() {
        // Remove Listener
        if (ListenerHolder.listener != null) {
            ListenerHolder.listener.unregister();
        }

        // Disable Listener
        if (orientationListener != null) {
            orientationListener.disable();
        }
        videoView.suspend();

        //release measurement
        AdSdkHub.getInstance().finishSession();
    }

    // Orientation Listener class
    private class OrientationChangeListener extends OrientationEventListener {

        public int lastRotation = -1;

        public OrientationChangeListener(Context context) {
            super(context);
        }

        @Override
        public void onOrientationChanged(int orientation) {
            // ORIENTATION_UNKNOWN is reported when the device lies flat or the angle cannot be
            // determined, so those callbacks are ignored.
            if (orientation == OrientationEventListener.ORIENTATION_UNKNOWN) {
                return;
            }
            WindowManager windowMgr = (WindowManager) context
                    .getSystemService(Context.WINDOW_SERVICE);
            int newOrientationId = windowMgr.getDefaultDisplay().getRotation();
            if (newOrientationId != lastRotation) {
                lastRotation = newOrientationId;
                if (ListenerHolder.listener != null) {
                    ListenerHolder.listener
                            .notifyRotation(newOrientationId);
                }
            }
        }

    }
}
