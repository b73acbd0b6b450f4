/*
 * Plays one full-screen ad as a sequence of parts: an optional start card, the ad itself, and an
 * optional end card, each shown as a fragment that replaces the content view. Fragments report
 * back through finishCampaign and the onAd* methods with the AdType they show, and the shown field
 * lets only the current part move the sequence on. Playback events go to AdManager's
 * DelegateHelper. close decides whether AdManager hears of the close, turns measurement back on,
 * and finishes the activity. A replay skips the start card, whether it arrives at launch or
 * through onNewIntent.
 */
package com.tellalin.sdk;

import android.app.Activity;
import android.app.Fragment;
import android.content.Intent;
import android.os.Bundle;

import com.tellalin.sdk.adnetworks.AdNetworkInfo;
import com.tellalin.sdk.enums.AdType;
import com.tellalin.sdk.measurement.AdSdkHub;
import com.tellalin.sdk.models.adcampaign.AdCampaign;
import com.tellalin.sdk.models.adcampaign.AdCard;
import com.tellalin.sdk.userinterface.view.fragments.ImaVideoFragment;
import com.tellalin.sdk.userinterface.view.fragments.ImageCardFragment;
import com.tellalin.sdk.userinterface.view.fragments.MraidCardFragment;
import com.tellalin.sdk.userinterface.view.fragments.TellalinAdFragment;
import com.tellalin.sdk.userinterface.view.fragments.VpaidFragment;
import com.tellalin.sdk.utils.CampaignUtils;
import com.tellalin.sdk.utils.StringUtils;

/**
 * Shows a full-screen ad: its start card, the ad and its end card, one fragment at a time. The
 * intent carries AD_CAMPAIGN, AD_CONFIG and AD_NETWORK_INFO.
 */
public class TellalinAdActivity extends Activity {
    public AdCampaign campaign;
    public AdConfig config;
    public AdNetworkInfo networkInfo;
    public Fragment current;
    /**
     * True when the activity is rebuilt from saved state.
     */
    public boolean recreated;
    public boolean paused;
    public boolean showcaseMode;
    /**
     * The part on screen; callbacks of a part already replaced are ignored.
     */
    public AdType shown;
    /**
     * Set by onAdCompleted and reset for each intent; close reads it to decide whether the close
     * is reported.
     */
    public boolean completed;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        recreated = savedInstanceState != null;
        readExtras(getIntent());
        // A replay goes straight to the ad; otherwise the start card comes first, and if there is
        // none, showCard moves on to the ad.
        showCard(campaign.isReplay ? AdType.AD_TYPE_TELLALIN : AdType.AD_TYPE_START_CARD, false);
    }

    /**
     * A replay relaunches the activity on top of itself.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Replaces the stored intent so later getIntent calls see the replay's extras.
        setIntent(intent);
        readExtras(intent);
        showCard(AdType.AD_TYPE_TELLALIN, false);
    }

    private void readExtras(Intent intent) {
        campaign = (AdCampaign) intent.getSerializableExtra("AD_CAMPAIGN");
        config = (AdConfig) intent.getSerializableExtra("AD_CONFIG");
        networkInfo = (AdNetworkInfo) intent.getSerializableExtra("AD_NETWORK_INFO");
        // Reset so that a replay's close decision depends only on the new play.
        completed = false;
    }

    /**
     * The interstitial reports its close to AdManager itself.
     */
    private boolean isInterstitial() {
        return StringUtils.isNotEmpty(campaign.getInterstitialCreative(this));
    }

    @Override
    protected void onPause() {
        super.onPause();
        paused = true;
    }

    @Override
    protected void onResume() {
        super.onResume();
        paused = false;
    }

    public boolean isShowcaseMode() {
        return showcaseMode;
    }

    public boolean isRecreated() {
        return recreated;
    }

    public boolean isPaused() {
        return paused;
    }

    /**
     * Shows the ad, or its start or end card (an HTML card as MRAID, otherwise an image).
     */
    public void showCard(AdType adType, boolean animate) {
        // Set before the card lookup so that, when the card is missing, the finishCampaign call
        // below passes its shown check and moves on: a missing start card leads to the ad, and a
        // missing end card leads to close.
        shown = adType;
        Bundle args = new Bundle();
        args.putSerializable("AD_CAMPAIGN", campaign);
        args.putSerializable("AD_CONFIG", config);
        args.putSerializable("AD_NETWORK_INFO", networkInfo);
        Fragment fragment;
        // Chosen in order: an interstitial creative as MRAID, then VPAID media, then a form URL
        // for TellalinAdFragment, and otherwise ImaVideoFragment.
        if (adType == AdType.AD_TYPE_TELLALIN) {
            if (isInterstitial()) {
                fragment = new MraidCardFragment();
            } else if (StringUtils.isNotEmpty(campaign.getVPAIDMedia(this))) {
                fragment = new VpaidFragment();
            } else {
                fragment = StringUtils.isNotEmpty(campaign.getCampaignFormUrl()) ? new TellalinAdFragment() : new ImaVideoFragment();
            }
        } else {
            // Card 1 is the start card and card 2 the end card.
            AdCard card = campaign.getCard(adType == AdType.AD_TYPE_START_CARD ? 1 : 2);
            if (card == null) {
                finishCampaign(adType, false);
                return;
            }
            boolean html = card.getContentType() == 2;
            fragment = html ? new MraidCardFragment() : new ImageCardFragment();
            args.putBoolean("is_card_type_start", adType == AdType.AD_TYPE_START_CARD);
            args.putBoolean("is_mraid_ad_type_card", html);
        }
        fragment.setArguments(args);
        current = fragment;
        // commitAllowingStateLoss lets a part switch after onSaveInstanceState go through instead
        // of throwing.
        getFragmentManager().beginTransaction().replace(android.R.id.content, fragment).commitAllowingStateLoss();
    }

    /**
     * The shown part is over; gratify tells whether it ended successfully.
     */
    public void finishCampaign(AdType adType, boolean gratify) {
        // Callbacks from a part already replaced, or arriving while finishing, are ignored.
        if (adType != shown || isFinishing()) return;
        if (adType == AdType.AD_TYPE_START_CARD) {
            showCard(AdType.AD_TYPE_TELLALIN, false);
        } else if (adType == AdType.AD_TYPE_TELLALIN && CampaignUtils.hasCard(campaign, 2)) {
            showCard(AdType.AD_TYPE_END_CARD, false);
        } else {
            close();
        }
    }

    private void close() {
        if (isFinishing()) return;
        // With mode 2 the video presenter (a form URL, no VPAID) has reported a close before the end itself.
        boolean presenter = StringUtils.isNotEmpty(campaign.getCampaignFormUrl()) && !StringUtils.isNotEmpty(campaign.getVPAIDMedia(this));
        // Reported unless the ad is an interstitial, or unless mode 2 applies with the form-URL
        // presenter and the ad has not completed. For example, a mode 2 campaign with a form URL
        // and no VPAID that closes before completion is not reported here, while the same campaign
        // after onAdCompleted is.
        if (!isInterstitial() && (completed || !CampaignUtils.hasMode(campaign, 2) || !presenter)) {
            AdManager.getInstance().adClosed(config, networkInfo);
        }
        // Measurement, turned off for a replay, is on again for the next ad.
        AdSdkHub.getInstance().setActive(true);
        finish();
    }

    public void onAdDisplayed(AdType adType) {
        if (adType == AdType.AD_TYPE_TELLALIN) AdManager.getInstance().getDelegateHelper().notifyAdDisplayed(config, networkInfo);
    }

    public void onAdCompleted(AdType adType) {
        completed = true;
        // A replay does not report completion again.
        if (adType == AdType.AD_TYPE_TELLALIN && !campaign.isReplay) AdManager.getInstance().getDelegateHelper().notifyAdCompleted(config, networkInfo);
    }

    public void onAdGratified(AdType adType) {
        // The reward relayed is the campaign's getVc value.
        if (adType == AdType.AD_TYPE_TELLALIN) AdManager.getInstance().getDelegateHelper().notifyAdGratified(config, campaign.getVc(), networkInfo);
    }

    /**
     * A failed ad closes, whatever part would follow.
     */
    public void onAdFailed(AdType adType) {
        if (adType == AdType.AD_TYPE_TELLALIN) {
            // Card failures are ignored; only the ad's failure is relayed and closes the activity.
            AdManager.getInstance().getDelegateHelper().notifyAdFailed(config, "Failed to play ad", networkInfo);
            close();
        }
    }

    public void onAdSkipped(AdType adType) {
        // Card skips are not relayed.
        if (adType == AdType.AD_TYPE_TELLALIN) AdManager.getInstance().getDelegateHelper().notifyAdSkipped(config, networkInfo);
    }

    /**
     * The closed part has already finished through finishCampaign, which reports the close.
     */
    public void onAdClosed(AdType adType) {
    }

    @Override
    public void onBackPressed() {
        // Each known fragment handles Back itself; only another fragment, such as
        // ImaVideoFragment, ends the shown part at once without gratifying.
        if (current instanceof TellalinAdFragment) {
            ((TellalinAdFragment) current).pausePresenter();
        } else if (current instanceof ImageCardFragment) {
            ((ImageCardFragment) current).closeCard();
        } else if (current instanceof MraidCardFragment) {
            ((MraidCardFragment) current).closeAd();
        } else if (current instanceof VpaidFragment) {
            ((VpaidFragment) current).releasePresenter();
        } else {
            finishCampaign(shown, false);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Only an MRAID card receives permission results; for any other fragment they are dropped.
        if (current instanceof MraidCardFragment) {
            ((MraidCardFragment) current).handlePermissionsResult(requestCode, permissions, grantResults);
        }
    }
}
