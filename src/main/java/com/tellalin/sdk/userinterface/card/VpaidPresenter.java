/*
 * Runs a VPAID ad card. createView builds the layout and exposes a JsBridge to the page's script
 * under the name "Android". play loads the prepared VPAID markup through the PlayerCallback and
 * shows the info popup, and bindListeners wires the info button and the feedback popup. The skip
 * tag, back press, the page's closeInterstitial and an accepted report all lead into close, whose
 * closing flag lets the session finish and the delayed close sequence run once. createView must
 * run before play, bindListeners or any popup method, since they dereference layout.
 */
package com.tellalin.sdk.userinterface.card;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.webkit.JavascriptInterface;

import com.tellalin.sdk.AdConfig;
import com.tellalin.sdk.AdManager;
import com.tellalin.sdk.adnetworks.AdNetworkInfo;
import com.tellalin.sdk.analytics.events.Analytics;
import com.tellalin.sdk.measurement.AdSdkHub;
import com.tellalin.sdk.debugging.Logger;
import com.tellalin.sdk.enums.AdType;
import com.tellalin.sdk.enums.TellalinEvents;
import com.tellalin.sdk.models.adcampaign.AdCampaign;
import com.tellalin.sdk.userinterface.view.layout.TellalinVPAIDLayout;
import com.tellalin.sdk.userinterface.view.layout.webview.TellalinFeedbackWebView;
import com.tellalin.sdk.utils.StringUtils;

public class VpaidPresenter extends BaseAdCard {
    public Context context;
    public TellalinVPAIDLayout layout;
    public PlayerCallback callback;
    /**
     * Set by the first close call and never reset, so later close calls return at once.
     */
    public boolean closing;

    public VpaidPresenter(Context context, PlayerCallback callback, AdCampaign campaign, AdNetworkInfo network, AdConfig config) {
        super(context, campaign, network, config);
        this.context = context;
        this.callback = callback;
        // Copies the campaign's trackers into the inherited field so events dispatched later by
        // this card can use them.
        this.trackers = this.campaign.getTrackers();
    }

    @Override
    public void onTimerFinished() {

    }

    public View createView(Context context) {
        layout = new TellalinVPAIDLayout(context, campaign);
        // Through this bridge the page's script calls closeInterstitial and gratifyInterstitial on
        // the global Android object.
        layout.getWebViewVPAID().addJavascriptInterface(new JsBridge(context), "Android");
        return layout;
    }

    public void play() {
        dispatchEvent(TellalinEvents.VIDEO_EVENT_PLAY_BUTTON_CLICK);
        // The play-button event is dispatched first; AdSdkHub then turns the campaign's VPAID
        // media into the HTML that is loaded.
        String content = AdSdkHub.getInstance().prepare(campaign.getVPAIDMedia(context));
        // load with the interstitial base url when the campaign has one
        if (StringUtils.isNotEmpty(campaign.getInterstitialBaseUrl())) {
            callback.loadHtmlWithBaseUrl(campaign.getInterstitialBaseUrl(), content);
        } else {
            callback.loadHtml(content);
        }
        callback.showInfoPopup();
    }

    @Override
    public void onResume() {

    }

    @Override
    public void onPause() {

    }

    @Override
    public void onTimerTick(long millisUntilFinished) { }

    public void onButtonClick(View button) {
        // The tag must be a non-null String, because the cast fails for other types and a switch
        // on a null String throws NullPointerException; unknown tags fall to default and do
        // nothing.
        String name = (String) button.getTag();
        switch (name) {
            case "tellalin_tag_trigger_info_button":

                // Toggles the popup; for example, a visible popup is set to GONE, which also dims
                // the trigger button in setPopupVisibility.
                if (!isPopupVisible()) {
                    setPopupVisibility("tellalin_tag_info_pop_up", View.VISIBLE);
                } else {
                    //close poup window
                    setPopupVisibility("tellalin_tag_info_pop_up", View.GONE);
                }
                break;

            case "tellalin_tag_skip_button":
                close(true);
                break;

            default:
                break;

        }
    }

    /**
     * Hands the URL to the base card's click handling under the Tellalin ad type, then tells the
     * delegate about the click with this card's config and network.
     */
    public void openIntent(String clickUrl) {
        handleClickUrl(clickUrl, AdType.AD_TYPE_TELLALIN);
        AdManager.getInstance().getDelegateHelper().notifyAdClicked(getConfig(), networkInfo);
    }

    /**
     * The trigger-button tag sets only that button's visibility, the info popup tag also recolors
     * the trigger button, and any other name is ignored.
     */
    public void setPopupVisibility(String name, int visibility) {
        switch (name) {
            case "tellalin_tag_trigger_info_button":
                layout.getImgBtnTriggerInfoPopUp().setVisibility(visibility);
                break;

            case "tellalin_tag_info_pop_up":

                // Only VISIBLE and GONE reach the popup: VISIBLE clears the button's filter, GONE
                // tints it translucent white, and INVISIBLE returns without changing either view.
                if (visibility == View.VISIBLE) {
                    layout.getImgBtnTriggerInfoPopUp().setColorFilter(Color.TRANSPARENT);
                } else if (visibility == View.GONE) {
                    int alphaColor = Color.parseColor("#50ffffff");
                    layout.getImgBtnTriggerInfoPopUp().setColorFilter(alphaColor);
                } else {
                    return;
                }
                layout.getTellalinInfoPopupView().setVisibility(visibility);
                break;

            default:
                break;

        }
    }

    @Override
    public void onBackPressed() {
        // Back press counts as a successful close, the same as the skip button.
        close(true);
    }

    /**
     * Only the first call posts the delayed close. Skip, gratify, the page and report submission
     * can all reach this method.
     */
    public void close(boolean isSuccessful) {
        if (closing) return;
        closing = true;
        AdSdkHub.getInstance().finishSession();
        hideAndClose(isSuccessful);
    }

    public boolean isPopupVisible() {
        // False when the popup view is missing, so onButtonClick then tries to show it.
        return layout.getTellalinInfoPopupView() != null && layout.getTellalinInfoPopupView().getVisibility() == View.VISIBLE;
    }

    /**
     * Posting to the main looper lets JsBridge call this from the web view's script thread. After
     * 1000 ms the steps run in order: popup reset, analytics close, onAdFinished, the close event,
     * then onAdClosed.
     */
    private void hideAndClose(final boolean isSuccessful) {
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {

            @Override
            public void run() {
                layout.getTellalinInfoPopupView().clearFeedback();
                Analytics.getInstance().getTracker().onAdClosed();
                callback.onAdFinished(isSuccessful);
                dispatchEvent(TellalinEvents.VIDEO_EVENT_CLOSE);
                callback.onAdClosed();
            }

        }, 1000);
    }

    public void bindListeners() {

        // Each listener is bound only when its view exists in the layout.
        if (layout.getImgBtnTriggerInfoPopUp() != null) {
            layout.getImgBtnTriggerInfoPopUp().setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    onButtonClick(layout.getImgBtnTriggerInfoPopUp());
                }
            });
        }

        if (layout.getTellalinInfoPopupView() != null) {
            layout.getTellalinInfoPopupView().setOnReportSubmitListener(new TellalinFeedbackWebView.ReportSubmitListener() {
                @Override
                public void onClose() {
                    // Closing the feedback form dims the trigger button, then goes through the
                    // trigger-button click, which hides the popup if it is still visible and shows
                    // it otherwise.
                    int alphaColor = Color.parseColor("#50ffffff");
                    layout.getImgBtnTriggerInfoPopUp().setColorFilter(alphaColor);
                    onButtonClick(layout.getImgBtnTriggerInfoPopUp());
                }

                @Override
                public void onSubmit(String entryMsg, String reason, String infoCount) {

                    try {
                        // A report that submitReport accepts ends the ad as unsuccessful; any
                        // Throwable from submission is logged and swallowed, and the ad stays
                        // open.
                        if (layout.getTellalinInfoPopupView().submitReport
                                (context, entryMsg, reason, infoCount, campaign, "0")) {
                            close(false);
                        }
                    } catch (Throwable e) {
                        Logger.printStackTrace(e);

                    }
                }

            });
        }
    }

    @Override
    public ViewStateHolder getViewState() {
        return null;
    }

    private class JsBridge {
        public Context mContext;

        public JsBridge(Context c) {
            mContext = c;
        }

        @JavascriptInterface
        public void closeInterstitial() {
            Logger.i(" VPAIDActivity Closed");
            // A close requested by the page reports an unsuccessful finish, unlike skip and back
            // press.
            close(false);
        }

        @JavascriptInterface
        public void gratifyInterstitial() {
            Logger.i(" VPAIDActivity gratify");
            // Completion is reported only when the config is rewarded and the campaign has a
            // gratification tracker; onAdCompleted runs before the gratification event is
            // dispatched, and the ad is not closed here.
            if (getConfig().isRewarded) {
                Logger.i("Interstitial is incentivised!");
                if (StringUtils.hasTracker(TellalinEvents.VIDEO_EVENT_GRATIFICATION, campaign)) {
                    Logger.i("finally, Interstitial vc is " + campaign.getVc() + "! notify user...");
                    callback.onAdCompleted();
                    dispatchEvent(TellalinEvents.VIDEO_EVENT_GRATIFICATION);
                } else {
                    Logger.i("Not gratifying to user as there is no tracker. vc is " + campaign.getVc());
                }
            } else {
                Logger.i("Interstitial is not incentivised!");
            }
        }

    }
}
