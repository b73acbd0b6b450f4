/*
 * Base for ad cards that play a campaign's start or end card: it holds the campaign, network info,
 * config and per-card trackers, and runs a countdown timer ticking every 100 ms that forwards each
 * tick and the finish to the subclass's onTimerTick and onTimerFinished. When the timer mode
 * allows it, the timer also drives a haptic effect. Click URLs are routed by scheme to the
 * ActionHandler or to an intent launch, and most routes stop the timer afterwards. Events are
 * reported by looking up tracker URLs by event description, substituting placeholders and sending
 * each one as a TrackerRequest. Subclasses must assign trackers before dispatchEvent can fire
 * anything.
 */
package com.tellalin.sdk.userinterface.card;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.net.Uri;
import android.view.View;

import com.tellalin.nexagemraid.action.ActionHandler;
import com.tellalin.sdk.AdConfig;
import com.tellalin.sdk.AdManager;
import com.tellalin.sdk.adnetworks.AdNetworkInfo;
import com.tellalin.sdk.debugging.Logger;
import com.tellalin.sdk.enums.ActionType;
import com.tellalin.sdk.enums.AdType;
import com.tellalin.sdk.enums.OutStreamVideoType;
import com.tellalin.sdk.enums.TellalinEvents;
import com.tellalin.sdk.gesture.GestureController;
import com.tellalin.sdk.haptic.HapticEffect;
import com.tellalin.sdk.models.TellalinAdViewConfig;
import com.tellalin.sdk.models.adcampaign.AdCampaign;
import com.tellalin.sdk.models.adcampaign.AdCard;
import com.tellalin.sdk.models.adcampaign.MacroCampaign;
import com.tellalin.sdk.net.HtmlPrefetcher;
import com.tellalin.sdk.net.TrackerRequest;
import com.tellalin.sdk.utils.CalendarUtils;
import com.tellalin.sdk.utils.CampaignUtils;
import com.tellalin.sdk.utils.CountdownTimer;
import com.tellalin.sdk.utils.DeviceUtils;
import com.tellalin.sdk.utils.TellalinStorage;
import com.tellalin.sdk.utils.StringUtils;
import com.tellalin.sdk.utils.TimeUtils;
import com.tellalin.sdk.utils.UrlUtils;
import com.tellalin.tracking.Tracker;

import java.util.List;
import java.util.Map;

public abstract class BaseAdCard implements AdPlayer {
    public Context context;
    public AdCampaign campaign;
    public AdNetworkInfo networkInfo;
    /**
     * Keyed by the event's description string; dispatchEvent does nothing while this is null.
     */
    public Map<String, List<Tracker>> trackers;
    public AdConfig config;
    public ActionHandler actionHandler;
    public TellalinAdViewConfig playerViewConfig;
    /**
     * Receives the elapsed time of the running timer on every tick.
     */
    public GestureController countdownListener;

    /**
     * Last value the timer reported, kept after stopTimer so a subclass can resume from it; also
     * feeds the [ADPLAYHEAD] placeholder.
     */
    public long remainingMillis = 0;
    /**
     * Cycles from 10 down to 1 to limit tick logging, and stopTimer resets it to 10.
     */
    public int tickCounter = 10;
    /**
     * Set on every tick; nothing in this class sets it back to false, so once a timer has ticked
     * it stays true across stopTimer.
     */
    public boolean timerRunning = false;
    public CountdownTimer countdownTimer;
    /**
     * Timer type from the last startTimer call; canVibrate only allows haptics when it is 3.
     */
    public int mode = 1;
    public HapticEffect haptic;
    /**
     * Makes the end card HTML prefetch run at most once per card instance.
     */
    public boolean htmlPrefetched = false;
    public AdEventListener eventListener;

    public BaseAdCard(Context context, AdCampaign campaign, AdNetworkInfo networkInfo, AdConfig config) {
        this.context = context;
        this.campaign = campaign;
        this.networkInfo = networkInfo;
        this.config = config;
        // Read from the AdManager singleton once, when the card is built.
        this.playerViewConfig = AdManager.getInstance().getAdPlayerViewConfig();
        actionHandler = new ActionHandler(context);
    }

    /**
     * Needs a non-empty stored advertising id. The stored feedback mode then forces the icon on
     * (1), forces it off (-1), or defers (0), and any other value falls through to false.
     */
    public boolean canShowFeedback() {
        if (!TellalinStorage.getStore(context).getAdId().isEmpty()) {
            int showFeedback = TellalinStorage.getStore(context.getApplicationContext()).getFeedbackMode();
            switch (showFeedback) {
                case 1:
                    return true;
                case -1:
                    return false;
                case 0:
                    // 0 defers to the player view configuration
                    return AdManager.getInstance().getAdPlayerViewConfig().getShouldCollectFeedback();
            }
        } else {
            Logger.d("Unable to get advertisingId,will not show submitFeedback icon");
        }
        return false;
    }

    public AdCampaign getCampaign() {
        return campaign;
    }

    public AdNetworkInfo getNetworkInfo() {
        return networkInfo;
    }

    public AdConfig getConfig() {
        return config;
    }

    /**
     * The start card is campaign card 1 and the end card is card 2; any other ad type adds
     * nothing, and failures are only logged.
     */
    private void addCalendarEvent(AdType adType) {
        try {
            AdCard card = null;
            if (adType == AdType.AD_TYPE_START_CARD) {
                card = campaign.getCard(1);
            } else if (adType == AdType.AD_TYPE_END_CARD) {
                card = campaign.getCard(2);
            }
            if (card != null) {
                CalendarUtils.addEvent(context, card.getCalendarEvent());
            }
        } catch (Exception e) {
            Logger.printStackTrace("Add Calendar Failed", e);
        }
    }

    public abstract void onTimerFinished();

    public abstract void onTimerTick(long millis);

    /**
     * Haptics are stopped but not released, so a later startTimer reuses the prepared effect. The
     * tick counter resets only when a timer existed, and remainingMillis is left as it was so a
     * resume can continue from it.
     */
    public void stopTimer() {
        Logger.i("stop timer");
        if (haptic != null) {
            haptic.stop();
        }
        if (countdownTimer != null) {
            countdownTimer.cancel();
            countdownTimer = null; //Clear the countdown
            tickCounter = 10;
        }
    }

    public void startTimer(final long duration, int type) {
        try {
            // Stored before canVibrate runs, so this call's type decides whether haptics are
            // created.
            mode = type;
            Logger.d("Start timer at " + remainingMillis);
            if (canVibrate() && haptic == null) {
                haptic = new HapticEffect("TELLALINEmotion", context, campaign.getHapticEffect());
                haptic.prepare(context);
            }
            // While a timer exists, a second call changes only the mode and starts no new
            // countdown.
            if (countdownTimer == null) {
                countdownTimer = new CountdownTimer(duration, 100L) {
                    @Override
                    public void onTick(long millis) {
                        try {
                            timerRunning = true;
                            remainingMillis = millis;
                            // log only once every ten ticks
                            if (tickCounter == 10) {
                                Logger.i("Timer ticked " + millis);
                            }
                            // Logging happens on ticks 1, 11, 21 and so on, because the counter
                            // returns to 10 after reaching 0.
                            tickCounter--;
                            if (tickCounter == 0) {
                                tickCounter = 10;
                            }
                            BaseAdCard.this.onTimerTick(millis);

                            if (countdownListener != null) {
                                // Elapsed time is measured against this timer's own duration. For
                                // example, duration 5000 with a tick at 4200 gives 800. After a
                                // resume, it counts from the resumed start.
                                countdownListener.startGesture(duration - remainingMillis);
                            }
                        } catch (Throwable t) {
                            Logger.printStackTrace(t);
                        }

                    }

                    @Override
                    public void onFinish() {
                        try {
                            Logger.d("Timer Finished");
                            // Cleared before onTimerFinished so that a stopTimer call made from it
                            // skips the cancel, and a new timer can be started from it. A new
                            // timer keeps the haptics.
                            countdownTimer = null;
                            BaseAdCard.this.onTimerFinished();
                            if (haptic != null && countdownTimer == null) {
                                haptic.release();
                                haptic = null;
                            }
                        } catch (Throwable t) {
                            Logger.printStackTrace(t);
                        }
                    }
                };
                countdownTimer.start();
                // Haptics start only together with a newly created timer.
                if (haptic != null) {
                    haptic.start();
                }
            }
        } catch (Throwable t) {
            Logger.printStackTrace(t);
        }
    }

    /**
     * Only applies to an end card (card 2) whose content type is 2 and whose prefetch threshold is
     * below 100. Prefetching starts once videoTime reaches the threshold; with threshold 50, a
     * videoTime of 49 skips and 50 starts.
     */
    public void prefetchHtmlCard(Context context, int videoTime) {
        try {
            if (CampaignUtils.hasCard(campaign, 2)) {
                final AdCard card = campaign.getCard(2);
                if (2 == card.getContentType() && card.getPrefetchThreshold() < 100) {
                    int endCardVideoTime = card.getPrefetchThreshold();
                    if (videoTime >= endCardVideoTime) {
                        Logger.d("Start HTML card Pre Fetching");
                        if (htmlPrefetched) {
                            return;
                        } else {
                            // The flag is set before the URL check, so an empty resource URL also
                            // ends further attempts.
                            htmlPrefetched = true;
                        }
                        if (StringUtils.isNotEmpty(card.getResourceUrl())) {
                            HtmlPrefetcher htmlPrefetcher = new HtmlPrefetcher(context
                                    .getApplicationContext(), card.getResourceUrl(), new HtmlPrefetcher.HtmlPrefetchListener() {
                                @Override
                                public void onFailure(Object response) {
                                    logMessage((String) response);
                                }

                                @Override
                                public void onSuccess(Object response) {
                                    // The fetched HTML is stored on the card itself.
                                    storeHtml((String) response);
                                }

                                public void storeHtml(String response) {
                                    card.setHtmlContent(response);
                                }

                                public void logMessage(String message) {
                                    Logger.d(message);
                                }
                            });
                            htmlPrefetcher.execute();
                        }
                    }
                }
            }
        } catch (Throwable t) {
            Logger.printStackTrace(t);
        }
    }

    public void dispatchEvent(TellalinEvents event) {
        // Replays report nothing through this path.
        if (campaign.isReplay) {
            return;
        }
        if (trackers == null) {
            return;
        }
        List<Tracker> trackerList = trackers.get(event.getDescription());
        if (null != trackerList && !trackerList.isEmpty()) {
            fireTrackers(trackerList);
        }
    }

    /**
     * Only a true result from the ActionHandler calls onActionStarted. The intent route calls it
     * inside openIntent, and the calendar route never does.
     */
    public void handleAction(ActionType actionType, String url, AdType adType) {
        boolean status = false;
        switch (actionType) {
            case ACTION_DIAL:
                status = actionHandler.dial(url);
                break;
            case ACTION_SMS:
                status = actionHandler.sendSms(url);
                break;
            case ACTION_MAIL_TO:
                status = actionHandler.sendMail(url);
                break;
            case ACTION_INTENT:
                openIntent(url);
                break;
            case ACTION_WHATSAPP:
                status = actionHandler.openWhatsApp(url);
                break;
            case ACTION_SHARE:
                status = actionHandler.share(url);
                break;
            case ACTION_VIEW:
                status = actionHandler.openUrl(url);
                break;
            case ACTION_ADD_CALENDAR:
                addCalendarEvent(adType);
                break;
        }
        if (status) {
            onActionStarted();
        }
    }

    /**
     * Both hooks are empty here; subclasses override them to react around external actions.
     */
    public void onActionStarted() {
    }

    public void onActionFinished() {
    }

    public void setEventListener(AdEventListener eventListener) {
        this.eventListener = eventListener;
    }

    @Override
    public AdEventListener getEventListener() {
        return eventListener;
    }

    /**
     * The sms test checks the trimmed string's prefix and is case-sensitive, while the other
     * schemes are compared case-insensitively. Intent, whatsapp and share return before stopTimer,
     * while tel, sms, mailto and plain view stop the timer after handling.
     */
    public void handleClickUrl(String clickUrl, AdType adType) {
        Logger.i("Handle image card click url:" + clickUrl);
        if (!StringUtils.isNotEmpty(clickUrl)) {
            return;
        }
        try {
            clickUrl = clickUrl.trim();
            Uri uri = Uri.parse(clickUrl);
            if ("tel".equalsIgnoreCase(uri.getScheme())) {
                handleAction(ActionType.ACTION_DIAL, clickUrl, adType);
            } else if (clickUrl.startsWith("sms") || clickUrl.startsWith("smsto")) {
                handleAction(ActionType.ACTION_SMS, clickUrl, adType);
            } else if ("mailto".equalsIgnoreCase(uri.getScheme())) {
                handleAction(ActionType.ACTION_MAIL_TO, clickUrl, adType);
            } else if ("intent".equalsIgnoreCase(uri.getScheme())) {
                handleAction(ActionType.ACTION_INTENT, clickUrl, adType);
                return;
            } else if ("whatsapp".equalsIgnoreCase(uri.getScheme())) {
                handleAction(ActionType.ACTION_WHATSAPP, clickUrl, adType);
                return;
            } else if ("share".equalsIgnoreCase(uri.getScheme())) {
                handleAction(ActionType.ACTION_SHARE, clickUrl, adType);
                return;
            } else {
                handleAction(ActionType.ACTION_VIEW, clickUrl, adType);
            }
            stopTimer();
        } catch (Throwable e) {
            Logger.printStackTrace("Ad Click Failed", e);
        }
    }

    /**
     * The parsed intent gets the browsable category, loses its explicit component and selector,
     * and has all URI permission grant flags cleared, so it can only reach an activity by
     * resolution. The context must be an Activity, because the launch casts it; a cast failure is
     * caught and logged. The launch uses request code 100 and stops the timer only when an
     * activity resolves.
     */
    private void openIntent(String clickUrl) {
        try {
            Intent intent = Intent.parseUri(clickUrl, Intent.URI_INTENT_SCHEME);
            if (intent != null) {
                intent.addCategory(Intent.CATEGORY_BROWSABLE);
                intent.setComponent(null);
                intent.setSelector(null);
                intent.setFlags(intent.getFlags() & ~(Intent.FLAG_GRANT_READ_URI_PERMISSION
                        | Intent.FLAG_GRANT_WRITE_URI_PERMISSION
                        | Intent.FLAG_GRANT_PERSISTABLE_URI_PERMISSION
                        | Intent.FLAG_GRANT_PREFIX_URI_PERMISSION));
            }
            if (intent != null && intent.resolveActivity(context.getPackageManager()) != null) {
                onActionStarted();
                ((Activity) context).startActivityForResult(intent, 100);
                stopTimer();
            } else {
                Logger.i("Invalid Image card Follow Up Action!");
            }
        } catch (Throwable t) {
            Logger.printStackTrace("Open Intent Failed", t);
        }
    }

    /**
     * Each non-null tracker with a URL is trimmed, has its placeholders replaced and is sent as
     * its own request; null and empty entries are skipped.
     */
    public void fireTrackers(List<Tracker> trackers) {
        if (null == trackers || trackers.isEmpty()) {
            return;
        }
        for (Tracker tracker : trackers) {
            if (null != tracker && StringUtils.isNotEmpty(tracker.getUrl())) {
                String url = tracker.getUrl().trim();
                if (url.contains("[ASSETURI]")) {
                    // The campaign form URL is URL-encoded before it is inserted.
                    url = url.replace("[ASSETURI]", UrlUtils
                            .encode(campaign.getCampaignFormUrl()));
                }
                if (url.contains("[ADPLAYHEAD]")) {
                    // Remaining time is the video length in ms minus the last tick value.
                    // videoTime 30 with remainingMillis 12000 gives 18000.
                    url = url.replace("[ADPLAYHEAD]", UrlUtils
                            .encode(TimeUtils.formatDuration((long) campaign.getVideoTime() * 1000L - remainingMillis)));
                }
                // The player placeholders are filled only when this card is a VideoPresenter.
                if (this instanceof VideoPresenter) {
                    if (url.contains("[PLAYERSTATE]")) {
                        StringBuilder stringBuilder = new StringBuilder();
                        // The state is "muted" when the audio button is checked. "fullscreen" is
                        // added when there is no out-stream type and the overlay is absent or
                        // gone, which gives "muted,fullscreen" when both hold and an empty value
                        // when neither does.
                        if (((VideoPresenter) this).videoLayout.getScreenLayout().getTellalinAudioStateButton().isChecked()) {
                            stringBuilder.append("muted");
                        }
                        if (config.outStreamVideoType == OutStreamVideoType.NONE) {
                            if (((VideoPresenter) this).videoLayout.getOverlayView() == null || ((VideoPresenter) this).videoLayout.getOverlayView().getVisibility() == View.GONE) {
                                if (stringBuilder.length() > 0) {
                                    stringBuilder.append(",");
                                }
                                stringBuilder.append("fullscreen");
                            }
                        }

                        url = url.replace("[PLAYERSTATE]", UrlUtils.encode(stringBuilder.toString()));
                    }
                    if (url.contains("[PLAYERSIZE]")) {
                        // The size is written as "width,height" only when the view width is above
                        // 0; otherwise the placeholder stays in the URL.
                        if (((VideoPresenter) this).getVideoView().getWidth() > 0) {
                            url = url.replace("[PLAYERSIZE]", UrlUtils
                                    .encode(((VideoPresenter) this).getVideoView().getWidth() + ","
                                            + ((VideoPresenter) this).getVideoView().getHeight()));
                        }
                    }

                }
                // Campaign-specific macros are applied after the built-in placeholders.
                if (campaign instanceof MacroCampaign) {
                    url = TimeUtils.replaceMacros(url, context, ((MacroCampaign) campaign).getMacroValues());
                }
                TrackerRequest request = new TrackerRequest(context.getApplicationContext(), url,
                        campaign.getOfferId());
                request.execute();
            }
        }
    }

    /**
     * This only takes effect once startTimer has created a haptic effect.
     */
    public void attachPlayer(MediaPlayer mediaPlayer) {
        if (haptic != null) {
            haptic.setMediaPlayer(mediaPlayer);
        }
    }

    /**
     * Requires a haptic effect string on the campaign, timer mode 3 and the VIBRATE permission.
     */
    private boolean canVibrate() {
        return StringUtils.isNotEmpty(campaign.getHapticEffect()) && mode == 3 && DeviceUtils.hasPermission(
                context, "android.permission.VIBRATE");
    }

    /**
     * Reads the campaign's trackers rather than the card's and skips the isReplay check, so it
     * fires even where dispatchEvent would return early.
     */
    public void fireReplayTrackers() {
        List<Tracker> trackerList = campaign.getTrackers().get(TellalinEvents.VIDEO_EVENT_REPLAY.getDescription());
        if (null != trackerList && !trackerList.isEmpty()) {
            fireTrackers(trackerList);
        }
    }
}
