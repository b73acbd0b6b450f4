/*
 * Shows a full-screen interstitial, which may be rewarded, in an MRAID container, and reports its
 * display, clicks, closing and reward. It reuses ImageCardViewer's controller handling but takes
 * its trackers and HTML from the campaign itself rather than from a card. For rewarded ads with a
 * skip time, a countdown hides the close control, shows a skip message and grants the reward when
 * it ends. Page script can also grant the reward through InterstitialJsInterface. closeCard sends
 * the gratification event when a reward was granted and a gratification tracker exists, then calls
 * closeAd; the back button goes to closeAd directly.
 */
package com.tellalin.sdk.userinterface.card;

import android.content.Context;
import android.view.View;
import android.webkit.JavascriptInterface;

import com.tellalin.sdk.AdConfig;
import com.tellalin.sdk.AdManager;
import com.tellalin.sdk.TellalinAdActivity;
import com.tellalin.sdk.adnetworks.AdNetworkInfo;
import com.tellalin.sdk.debugging.Logger;
import com.tellalin.sdk.enums.TellalinEvents;
import com.tellalin.sdk.measurement.AdSdkHub;
import com.tellalin.sdk.models.adcampaign.AdCampaign;
import com.tellalin.sdk.pokktnativead.TellalinNativeAdType;
import com.tellalin.sdk.userinterface.view.layout.TellalinMRAIDViewLayout;
import com.tellalin.sdk.utils.TellalinStorage;
import com.tellalin.sdk.utils.StringUtils;

public class InterstitialViewer extends ImageCardViewer {
    /**
     * Hides the parent's layout field; this class's createView fills only this one, and every
     * method here reads this one.
     */
    public TellalinMRAIDViewLayout layout;
    /**
     * Set when the skip countdown ends or when page script grants the reward; read only in
     * closeCard.
     */
    public boolean rewardGranted = false;


    public InterstitialViewer(Context context,
                              AdEventListener listener,
                              AdCampaign campaign,
                              AdNetworkInfo networkInfo,
                              AdConfig adConfig) {
        super(context, listener, campaign, networkInfo, adConfig);
        // Uses campaign-level trackers, since an interstitial has no card to take them from.
        this.trackers = campaign.getTrackers();
    }

    @Override
    public void onTimerFinished() {
        // The countdown running to its end counts as earning the reward; the close control then
        // replaces the skip text.
        rewardGranted = true;
        layout.getTellalinSkipText().setVisibility(View.GONE);
        layout.getCloseRegion().setVisibility(View.VISIBLE);
    }

    /**
     * Overrides the card behavior: there is no auto-close and no start or end card event.
     */
    @Override
    public void onLoaded() {
        AdManager.getInstance().getDelegateHelper().notifyAdDisplayed(getConfig(),networkInfo);
        
        // A skip time of 0 or less, or an ad that is not rewarded, leaves the close control
        // visible and starts no timer.
        if (config.isRewarded && campaign.getSkip() > 0) {
            layout.getCloseRegion().setVisibility(View.GONE);
            // With a skip time of 5 and the default message, the text becomes "You can skip ad in
            // 5 seconds", and the timer runs for 5000 ms with type 2.
            String text = getSkipText();
            // "##" stands for the remaining seconds
            if (text.contains("##")) {
                text = text.replace("##",
                        Long.toString(campaign.getSkip()));
            }
            layout.getTellalinSkipText().setText(text);
            layout.getTellalinSkipText().setVisibility(View.VISIBLE);
            startTimer(getCampaign().getSkip() * 1000, 2);
        }

        // Campaign measurement providers are used when the list is non-empty; a null or empty list
        // falls back to default tracking on the same web view and subviews.
        if (campaign.getMeasurementProviderModelList() != null &&
                campaign.getMeasurementProviderModelList().size() > 0) {
            AdSdkHub.getInstance().startTracking(layout.getWebView(),
                    campaign.getMeasurementProviderModelList(), layout.getSubViews());
        } else {
            AdSdkHub.getInstance().startDefaultTracking(layout.getWebView(), layout.getSubViews());
        }

        dispatchEvent(TellalinEvents.VIDEO_EVENT_CREATIVE_VIEW);


    }

    /**
     * Whole seconds are cut down, not rounded: 4300 ms left shows "4", and below 1000 ms it shows
     * "0".
     */
    @Override
    public void onTimerTick(long millisUntilFinished) {
        String text = getSkipText();
        if (text.contains("##")) {
            text = text.replace("##",
                    Long.toString(millisUntilFinished / 1000));
        }
        layout.getTellalinSkipText().setText(text);
        layout.getTellalinSkipText().setVisibility(View.VISIBLE);
    }

    /**
     * Interstitial intents carry no tracking tag.
     */
    @Override
    public void openIntent(String url) {
        mraidController.forwardNativeEvent(url, null);
    }

    @Override
    public void onShow() {

    }

    @Override
    public void onClicked() {
        dispatchEvent(TellalinEvents.VIDEO_EVENT_VIEW_CLICK);
        AdManager.getInstance().getDelegateHelper().notifyAdClicked(getConfig(),networkInfo);
    }

    /**
     * The close control is offered only when the config is not a native ad type. In showcase mode
     * it is always offered, with the label "<offerId>_1". Type 2 tells the controller this is an
     * interstitial.
     */
    @Override
    public View createView() {
        if (context instanceof TellalinAdActivity) {
            if (((TellalinAdActivity) this.context).isShowcaseMode()) {
                mraidController = new MraidController(context, true, true, campaign.getOfferId() + "_1", 2);
            } else {
                boolean isCloseAvailable = TellalinNativeAdType.NONE == config.tellalinNativeAdType;
                mraidController = new MraidController(context, isCloseAvailable, 2);
            }
        } else {
            boolean isCloseAvailable = TellalinNativeAdType.NONE == config.tellalinNativeAdType;
            mraidController = new MraidController(context, isCloseAvailable, 2);
        }

        mraidController.setListener(this);
        layout = (TellalinMRAIDViewLayout) mraidController.getView();
        return layout;
    }

    /**
     * Back press goes to closeAd directly, so it skips the reward check in closeCard.
     */
    @Override
    public void onBackPressed() {
        closeAd(true);
    }

    public class InterstitialJsInterface implements AdViewer.ViewStateHolder {
        public Context context;

        public InterstitialJsInterface(Context context) {
            this.context = context;
        }

        /**
         * Only pauses the web view; it does not close the ad or notify the listener.
         */
        @JavascriptInterface
        public void closeInterstitial() {
            Logger.i(" TellalinInterstitialActivity Closed");
            mraidController.pauseLayout();
        }

        /**
         * Marks the reward as granted when the ad is rewarded.
         */
        @JavascriptInterface
        public void gratifyInterstitial() {
            // Outside rewarded ads the call is only logged; in both cases the web view is paused.
            Logger.i(" TellalinInterstitialActivity gratify");
            if (getConfig().isRewarded) {
                Logger.i("Interstitial is incentivised!");
                rewardGranted = true;
            } else {
                Logger.i("Interstitial is not incentivised!");
            }

            mraidController.pauseLayout();
        }
    }

    @Override
    public AdViewer.ViewStateHolder getViewState() {
        return new InterstitialJsInterface(context);
    }

    /**
     * Uses the campaign's interstitial creative rather than a card's HTML and, unlike the card
     * viewer, never fetches.
     */
    @Override
    public void loadContent() {
        String data = campaign.getInterstitialCreative(context);
        mraidController.attachView(data, campaign.getInterstitialBaseUrl(), this);
    }

    /**
     * A granted reward without a gratification tracker is only logged: the user is not gratified.
     * Either way the ad then closes through closeAd(false).
     */
    @Override
    public void closeCard() {
        if (rewardGranted) {
            if (StringUtils.hasTracker(TellalinEvents.VIDEO_EVENT_GRATIFICATION, campaign)) {
                Logger.i("finally, Interstitial vc is " + campaign.getVc() + "! notify user...");
                dispatchEvent(TellalinEvents.VIDEO_EVENT_GRATIFICATION);
                listener.onAdGratified();
            } else {
                Logger.i("Not gratifying to user as there is no tracker. vc is " + campaign.getVc());
            }
        }
        closeAd(false);
    }

    /**
     * Uses the stored skip message when it is non-empty, otherwise a default. In either text, "##"
     * is replaced by the seconds left.
     */
    public String getSkipText() {
        String text = TellalinStorage.getStore(context.getApplicationContext()).getSkipMessage();
        if (!StringUtils.isNotEmpty(text)) {
            text = "You can skip ad in ## seconds";
        }
        return text;
    }


    /**
     * Native ads close at once through onAdEnded. Other ads close on the UI thread, so their
     * context must be a TellalinAdActivity.
     */
    public void closeAd(final boolean isUserClickToClose) {
        // The measurement session ends before the close is reported, on both branches.
        AdSdkHub.getInstance().finishSession();
        // Native ads end through onAdEnded. Other ads cast context to TellalinAdActivity and
        // report onCardClosed, passing on whether the user chose to close.
        if (TellalinNativeAdType.NONE != config.tellalinNativeAdType) {
            AdManager.getInstance().adClosed(getConfig(), networkInfo);
            dispatchEvent(TellalinEvents.VIDEO_EVENT_CLOSE);
            listener.onAdEnded();
            mraidController.pauseLayout();
        } else {
            ((TellalinAdActivity) context).runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    AdManager.getInstance().adClosed(getConfig(), networkInfo);

                    dispatchEvent(TellalinEvents.VIDEO_EVENT_CLOSE);

                    listener.onCardClosed(isUserClickToClose);

                    mraidController.pauseLayout();
                }
            });
        }
        // Runs on the calling thread right after the branch. Off the UI thread, this releases
        // resources before the posted runnable reports the close; on the UI thread the runnable
        // runs first.
        mraidController.releaseResources();
    }
}
