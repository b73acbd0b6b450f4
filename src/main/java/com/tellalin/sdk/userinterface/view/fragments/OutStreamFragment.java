/*
 * Drives an out-stream video player on top of TellalinAdFragment, turning presenter callbacks into
 * AdManager delegate notifications and player teardown. Callers outside the fragment control
 * playback through playVideo and pauseVideo, which set the play button to state 1 or 2. Ending or
 * finishing the ad sets state 3, after which both methods do nothing. The started flag makes the
 * first play start the video view and later plays resume through the presenter. isVisibleEnough
 * checks how much of the player is on screen.
 */
package com.tellalin.sdk.userinterface.view.fragments;

import android.graphics.Color;
import android.graphics.Rect;
import android.view.View;

import com.tellalin.TellalinAds;
import com.tellalin.sdk.AdManager;
import com.tellalin.sdk.debugging.Logger;
import com.tellalin.sdk.enums.AdType;
import com.tellalin.sdk.models.adcampaign.AdCampaign;
import com.tellalin.sdk.osvad.TellalinOutStreamAdPlayerLayout;
import com.tellalin.sdk.userinterface.card.VideoController;

public class OutStreamFragment extends TellalinAdFragment implements VideoController {

    public TellalinOutStreamAdPlayerLayout outStreamPlayerLayout;
    public TellalinAds.OSAds.OSAdsDelegate osAdsDelegate;
    /**
     * False until the first successful playVideo; it decides between starting the video view and
     * resuming playback.
     */
    public boolean started = false;

    public void setDelegate(TellalinAds.OSAds.OSAdsDelegate outStreamDelegate) {
        this.osAdsDelegate = outStreamDelegate;
    }

    /**
     * Only AD_TYPE_TELLALIN is handled; other types do nothing. The player is locked at state 3 and
     * its controls hidden before release and the completion notice.
     */
    public void applyAdTypeView(AdType adType) {
        switch (adType) {
            case AD_TYPE_TELLALIN:
                // The state is set before the controls are hidden and the presenter is released,
                // so playVideo and pauseVideo ignore later calls.
                adPresenter.setOsPlayImage(3);
                setVisibility("tellalin_tag_clickthrough_button", View.GONE);
                setVisibility("tellalin_tag_branding_button", View.GONE);
                setVisibility("tellalin_tag_buffer_progress_bar", View.GONE);
                setVisibility("tellalin_tag_video_progress_bar", View.GONE);
                setVisibility("tellalin_tag_mute_button", View.GONE);
                setVisibility("tellalin_tag_tv_total_duration", View.GONE);
                setVisibility("tellalin_tag_info_pop_up", View.GONE);
                setVisibility("tellalin_tag_trigger_info_button", View.GONE);
                if (videoLayout != null) {
                    videoLayout.getScreenLayout().setBackgroundColor(Color.GRAY);
                }
                adPresenter.release();
                AdManager.getInstance().getDelegateHelper().notifyAdCompleted(adConfig, adNetworkInfo);
                break;
        }
    }

    /**
     * Pauses and releases the player and locks the state at 3. Without adConfig, the close
     * notification and container removal are skipped.
     */
    public void finishCampaign(AdType adType, boolean gratify) {
        switch (adType) {
            case AD_TYPE_TELLALIN:
                Logger.d("########## CAMPAIGN LIFE CYCLE FINISHED ##########");
                adPresenter.pausePlayback();
                adPresenter.setOsPlayImage(3);
                adPresenter.release();
                if (adConfig != null) {
                    AdManager.getInstance().adClosed(adConfig, adNetworkInfo);
                    AdManager.getInstance().removePlayerContainer(adConfig);
                }
                break;
        }
    }

    @Override
    public void onCardClosed(boolean gratify) {
        // The superclass handles the close first, and then the player is torn down here.
        super.onCardClosed(gratify);
        finishCampaign(AdType.AD_TYPE_TELLALIN, gratify);
    }

    /**
     * Releases the presenter, reports the failure with a fixed message, then destroys the player
     * layout.
     */
    public void onAdError(AdType adType) {
        switch (adType) {
            case AD_TYPE_TELLALIN:
                adPresenter.release();
                AdManager.getInstance().getDelegateHelper().notifyAdFailed(adConfig, "Failed to play ad", adNetworkInfo);
                destroyPlayer();
                break;
        }
    }

    @Override
    public void onAdDisplayed() {
        // Instances of the OsvadAdFragment subclass skip the displayed notification here; the play
        // image is set to 1 in both cases.
        if (adConfig != null && !(this instanceof OsvadAdFragment)) {
            AdManager.getInstance().getDelegateHelper().notifyAdDisplayed(adConfig, adNetworkInfo);
        }
        adPresenter.setOsPlayImage(1);
    }

    @Override
    public void onFeedback() {
        // After reporting feedback, the player is destroyed and the layout shows its feedback info
        // in its place.
        AdManager.getInstance().getDelegateHelper().notifyFeedback(adConfig, adNetworkInfo);
        outStreamPlayerLayout.destroyPlayer();
        outStreamPlayerLayout.setFeedbackInfo();
        Logger.e("User reported feedback");
    }

    @Override
    public void onAdEnded() {
        super.onAdEnded();
        // The end of playback is routed to applyAdTypeView, which releases the player and reports
        // completion.
        applyAdTypeView(AdType.AD_TYPE_TELLALIN);
    }

    @Override
    public void onAdFailed() {
        super.onAdFailed();
        onAdError(AdType.AD_TYPE_TELLALIN);
    }

    @Override
    public void onAdGratified() {
        // Gratification is only logged here; no delegate is told about it.
        super.onAdGratified();
        Logger.e("Check outstream gratify should not be done");
    }

    /**
     * The first call starts the video view. Later calls resume through the presenter, because
     * started stays true.
     */
    public void playVideo() {
        if ((outStreamPlayerLayout != null) && (adPresenter != null)) {

            int state = videoLayout.getScreenLayout().getOSPlayButton().getState();

            // State 3 is set only by applyAdTypeView and finishCampaign, so once either has run, a
            // play request does nothing.
            if (3 == state) {
                return;
            }

            videoLayout.getScreenLayout().getOSPlayButton().setState(1);
            if (started) {
                adPresenter.resumePlayback();
            } else {
                started = true;
                videoLayout.getTellalinVideoView().start();
            }
        }
    }

    public void pauseVideo() {
        if ((outStreamPlayerLayout != null) && (adPresenter != null)) {

            int state = videoLayout.getScreenLayout().getOSPlayButton().getState();

            if (3 == state) {
                return;
            }
            videoLayout.getScreenLayout().getOSPlayButton().setState(2);
            adPresenter.pausePlayback();
        }
    }

    /**
     * True when at least two thirds of both the height and the width are visible. For example, a
     * 300-pixel-high player with 200 visible rows gives 1.5 and passes, while 199 rows gives about
     * 1.51 and fails. A zero visible dimension divides to infinity or NaN, and both fail the test.
     */
    public boolean isVisibleEnough() {
        Rect rect = new Rect();
        if ((outStreamPlayerLayout == null) || (!outStreamPlayerLayout.getGlobalVisibleRect(rect))) {
            return false;
        }
        return (((float) outStreamPlayerLayout.getHeight() / rect.height() <= 1.5f) && ((float) outStreamPlayerLayout.getWidth() / rect.width() <= 1.5f));
    }

    public AdCampaign getCampaign() {
        // Returns the campaign field inherited from TellalinAdFragment.
        return super.adCampaign;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // After the superclass teardown, the video layout is hidden if one exists.
        if ((videoLayout != null)) {
            videoLayout.setVisibility(View.GONE);
        }
    }

    public void destroyPlayer() {
        // Safe to call before the layout is set, since the null check makes it do nothing then.
        if (outStreamPlayerLayout != null)
            outStreamPlayerLayout.destroyPlayer();
    }
}
