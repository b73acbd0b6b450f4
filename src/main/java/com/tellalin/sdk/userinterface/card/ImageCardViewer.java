/*
 * Shows a start or end card of a video campaign as MRAID web content and reports its view, click
 * and close events. The card is picked from the campaign by cardId, and its trackers become this
 * viewer's trackers. createView builds an MraidController and its layout, then loadContent
 * attaches the card's inline HTML or fetches it from the card's resource URL. When the content
 * loads, the controller calls onLoaded, which may start an auto-close timer. Every close path
 * (timer, back press, MRAID close, page script, load failure) ends in closeCard, which releases
 * the controller and tells the listener.
 */
package com.tellalin.sdk.userinterface.card;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.webkit.JavascriptInterface;

import com.tellalin.nexagemraid.MraidCallback;
import com.tellalin.sdk.AdConfig;
import com.tellalin.sdk.AdManager;
import com.tellalin.sdk.TellalinAdActivity;
import com.tellalin.sdk.adnetworks.AdNetworkInfo;
import com.tellalin.sdk.debugging.Logger;
import com.tellalin.sdk.enums.TellalinEvents;
import com.tellalin.sdk.models.adcampaign.AdCampaign;
import com.tellalin.sdk.models.adcampaign.AdCard;
import com.tellalin.sdk.userinterface.view.layout.TellalinMRAIDViewLayout;
import com.tellalin.sdk.utils.DeviceUtils;
import com.tellalin.sdk.utils.StringUtils;

public class ImageCardViewer extends BaseAdCard implements MraidCallback, CardCallbacks {
    /**
     * Static, so it is shared by every ImageCardViewer: constructing another card viewer with an
     * id changes the card that any existing instance later loads in loadContent or labels in
     * createView.
     */
    public static int cardId;
    public MraidController mraidController;
    public AdCard card;
    public AdEventListener listener;
    public TellalinMRAIDViewLayout layout;

    /**
     * Loads the card at once, so a missing card is seen as a null card field before the view is
     * created.
     */
    public ImageCardViewer(Context context, int cardId, AdEventListener listener, AdCampaign campaign,
                           AdNetworkInfo info, AdConfig adConfig) {
        super(context, campaign, info, adConfig);
        ImageCardViewer.cardId = cardId;
        this.listener = listener;
        loadCard();
    }

    /**
     * Leaves card null; loadContent later looks it up by the static cardId.
     */
    public ImageCardViewer(Context context, AdEventListener listener, AdCampaign ad, AdNetworkInfo networkInfo,
                           AdConfig adConfig) {
        super(context, ad, networkInfo, adConfig);
        this.listener = listener;
    }

    /**
     * A card not found in the campaign leaves card null and keeps the inherited trackers.
     */
    private void loadCard() {
        card = campaign.getCard(cardId);
        if (card != null) {
            trackers = card.getTrackers();
        }
    }

    @Override
    public void onLoaded() {
        onCardShown();
    }

    /**
     * Assumes card is non-null and, for end cards, that createView has set layout.
     */
    private void onCardShown() {
        if (card.getAutoCloseTime() > 0L) {
            // The auto-close time is in seconds: a value of 5 gives 5000 ms, counted by the timer
            // with type 1.
            remainingMillis = card.getAutoCloseTime() * 1000L;
            startTimer(remainingMillis, 1);
        }

        // card type 1 is the start card, anything else is the end card
        TellalinEvents event;
        if (1 == card.getCardType()) {
            event = TellalinEvents.VIDEO_EVENT_START_CARD_VIEW;
        } else {
            // The replay button is shown only on end cards and only when the campaign is in
            // end-card replay mode.
            if (campaign.getReplayMode() == AdCampaign.ReplayMode.REPLAY_MODE_END_CARD)
                layout.getImgViewReplay().setVisibility(View.VISIBLE);
            event = TellalinEvents.VIDEO_EVENT_END_CARD_VIEW;
        }

        dispatchEvent(event);

        // Called after the view event is dispatched, so listeners see the ad as displayed only
        // once its event has been sent.
        listener.onAdDisplayed();
    }

    private void onCardClicked() {
        dispatchEvent(1 == card.getCardType() ? TellalinEvents.VIDEO_EVENT_START_CARD_CLICK : TellalinEvents.VIDEO_EVENT_END_CARD_CLICK);
    }

    /**
     * With an auto-close time set, the card closes itself when the countdown ends, just as if the
     * user had closed it.
     */
    @Override
    public void onTimerFinished() {
        closeCard();
    }

    @Override
    public void onTimerTick(long millisUntilFinished) {

    }

    /**
     * Only the replay image reacts. A replay restarts the campaign in a new TellalinAdActivity
     * with isReplay set, rather than replaying inside this view.
     */
    @Override
    public void onClick(View view) {
        String tag = (String) view.getTag();
        if (tag.equals("tellalin_tag_replay_image_view")) {
            try {
                fireReplayTrackers();

                campaign.isReplay = true;

                Intent intent = new Intent(context, TellalinAdActivity.class);
                intent.putExtra("AD_CAMPAIGN", campaign);
                intent.putExtra("AD_CONFIG", getConfig());
                intent.putExtra("AD_NETWORK_INFO", networkInfo);
                // NEW_TASK lets a non-activity context start the activity. CLEAR_TOP with
                // SINGLE_TOP reuses a TellalinAdActivity already in the task instead of stacking a
                // new one.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);

                context.startActivity(intent);
            } catch (Exception e) {
                // A failure to start the replay activity is reported to AdManager as a failed
                // show, with the config text and exception message.
                AdManager.getInstance().adFailedToShow(getConfig(),
                        "error showing ad: " + getConfig().toStringForLog() + ", message: " + e.getMessage(), getNetworkInfo());
                Logger.printStackTrace(e);
            }
        }
    }

    /**
     * Called back by MraidController.openIntent; the intent goes out with this card's tracking
     * tag.
     */
    @Override
    public void openIntent(String url) {
        mraidController.forwardNativeEvent(url, card.getTrackingTag());
    }

    @Override
    public void onShow() {

    }

    @Override
    public void onClicked() {
        onCardClicked();
    }

    @Override
    public void onClose() {
        closeCard();
    }

    /**
     * Pausing stops the countdown, and onResume restarts it from remainingMillis instead of a
     * fresh auto-close time.
     */
    @Override
    public void onPause() {
        if (timerRunning) stopTimer();
    }

    @Override
    public void onResume() {
        if (timerRunning) {
            startTimer(remainingMillis, 1);
        }
    }

    /**
     * In showcase mode the container is labeled with the offer id and card id, for example
     * "1234_2". Type 1 marks this controller as an image card.
     */
    @Override
    public View createView() {
        if (context instanceof TellalinAdActivity) {
            if (((TellalinAdActivity) this.context).isShowcaseMode()) {
                mraidController = new MraidController(context, true, true, campaign.getOfferId() + "_" + cardId, 1);
            } else mraidController = new MraidController(context, true, 1);
        } else mraidController = new MraidController(context, true, 1);
        mraidController.setListener(this);
        layout = (TellalinMRAIDViewLayout) mraidController.getView();
        return layout;
    }

    @Override
    public void onBackPressed() {
        closeCard();
    }

    @Override
    public AdViewer.ViewStateHolder getViewState() {
        return new ImageCardJsInterface(context);
    }

    /**
     * Must run after createView, because it uses mraidController.
     */
    @Override
    public void loadContent() {
        if (null == card) {
            loadCard();
        }
        try {
            String data = card.getHtmlContent();
            // Inline HTML is attached directly and dispatches the end-card fetch event for either
            // card type. Without HTML, the page is fetched from the card's resource URL, and the
            // controller closes the card if that fetch fails.
            if (StringUtils.isNotEmpty(data)) {
                mraidController.attachView(data, campaign.getInterstitialBaseUrl(), this);
                dispatchEvent(TellalinEvents.VIDEO_EVENT_END_CARD_FETCH);
            } else {
                // Only a TellalinAdActivity can be in showcase mode.
                if (context instanceof TellalinAdActivity && ((TellalinAdActivity) context).isShowcaseMode()) {
                    // When showcase mode is offline, empty content is attached instead of
                    // fetching, so the container still shows.
                    if (DeviceUtils.isNetworkAvailable(context)) {
                        mraidController.fetchContent(card.getResourceUrl(), campaign.getInterstitialBaseUrl(), this);
                    } else {
                        mraidController.attachView("", campaign.getInterstitialBaseUrl(), this);
                        return;
                    }
                } else mraidController.fetchContent(card.getResourceUrl(), campaign.getInterstitialBaseUrl(), this);
            }

        } catch (Throwable t) {
            // Any failure here, including a null card, closes the card, so the listener still gets
            // onCardClosed.
            Logger.printStackTrace("Show HTML card failed", t);
            closeCard();
        }
    }

    /**
     * Start cards send one close event. End cards send the end-card close and then the linear
     * close event, in that order. The controller is paused and released before the listener is
     * told, so the view holds no sensors or receivers once onCardClosed(false) runs.
     */
    public void closeCard() {
        stopTimer();

        TellalinEvents event;
        if (1 == card.getCardType()) {
            event = TellalinEvents.VIDEO_EVENT_START_CARD_CLOSE;
        } else {
            dispatchEvent(TellalinEvents.VIDEO_EVENT_END_CARD_CLOSE);
            event = TellalinEvents.VIDEO_EVENT_CLOSE_LINEAR;
        }

        dispatchEvent(event);
        mraidController.pauseLayout();
        mraidController.releaseResources();

        listener.onCardClosed(false);
    }

    /**
     * Page script calls this object once it is exposed; the viewer hands it out through
     * getViewState.
     */
    class ImageCardJsInterface implements AdViewer.ViewStateHolder {
        public Context context;

        public ImageCardJsInterface(Context context) {
            this.context = context;
        }

        @JavascriptInterface
        public void closeVideoActivity() {
            Logger.i("ImageCardViewer Closed");
            // Page script calls in on its own thread; the card closes on the main thread.
            StringUtils.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    closeCard();
                }
            }, null);
        }
    }
}
