/*
 * Hosts either an MRAID start or end card or an interstitial, chosen from the arguments, and
 * relays the presenter's AdEventListener callbacks to the host TellalinAdActivity. An MRAID card
 * uses an ImageCardViewer and reports as the start or end card type; otherwise an
 * InterstitialViewer is used and reports as AD_TYPE_TELLALIN. The presenter creates the layout,
 * and onViewCreated starts loading content. The finished flag lets the campaign finish only once,
 * and onDestroy closes a card that never reported closing. Pause and resume reach only the image
 * card viewer, and gratification comes only from the interstitial.
 */
package com.tellalin.sdk.userinterface.view.fragments;

import android.app.Activity;
import android.app.Fragment;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;

import com.tellalin.sdk.AdConfig;
import com.tellalin.sdk.TellalinAdActivity;
import com.tellalin.sdk.adnetworks.AdNetworkInfo;
import com.tellalin.sdk.measurement.AdSdkHub;
import com.tellalin.sdk.enums.AdType;
import com.tellalin.sdk.models.adcampaign.AdCampaign;
import com.tellalin.sdk.userinterface.card.AdEventListener;
import com.tellalin.sdk.userinterface.card.CardCallbacks;
import com.tellalin.sdk.userinterface.card.ImageCardViewer;
import com.tellalin.sdk.userinterface.card.InterstitialViewer;
import com.tellalin.sdk.userinterface.view.layout.TellalinMRAIDViewLayout;

public class MraidCardFragment extends Fragment implements AdEventListener {

    public boolean isStartCard;
    public boolean isMraidCard;
    public CardCallbacks presenter;
    public TellalinMRAIDViewLayout layout;
    /**
     * Set after the first onCardClosed; stops repeated finishCampaign calls and the back press in
     * onDestroy.
     */
    public boolean finished = false;
    public AdCampaign adCampaign = null;
    public AdConfig adConfig = null;
    public AdNetworkInfo adNetworkInfo = null;

    /**
     * Forwards permission results from the host; they are dropped if there is no presenter or it
     * has no permission handler.
     */
    public void handlePermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if(this.presenter!=null && this.presenter.getPermissionHandler()!=null)
            this.presenter.getPermissionHandler().onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Activity activity = getActivity();
        Bundle bundle = getArguments();
        isStartCard = bundle.getBoolean("is_card_type_start");
        isMraidCard = bundle.getBoolean("is_mraid_ad_type_card");
        adCampaign = (AdCampaign) getArguments().getSerializable("AD_CAMPAIGN");
        adConfig = (AdConfig) getArguments().getSerializable("AD_CONFIG");
        adNetworkInfo = (AdNetworkInfo) getArguments().getSerializable("AD_NETWORK_INFO");
        // card type 1 is the start card, 2 the end card
        presenter = isMraidCard ? (isStartCard ? new ImageCardViewer(activity, 1, this,adCampaign, adNetworkInfo, adConfig) : new ImageCardViewer(activity, 2, this,adCampaign, adNetworkInfo, adConfig)) : new InterstitialViewer(activity, this, adCampaign, adNetworkInfo, adConfig);
        // The presenter's view must be a TellalinMRAIDViewLayout, or the cast throws.
        layout = (TellalinMRAIDViewLayout) presenter.createView();
        return layout;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        if(getActivity() == null) {
            return;
        }
        // Only the MRAID end card releases the orientation lock; the start card and the
        // interstitial leave it unchanged.
        if(isMraidCard) {
            if(!isStartCard) {
                getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
            }
        }
        // Loading begins here; display is reported later through onAdDisplayed.
        presenter.loadContent();
    }

    @Override
    public void onAdDisplayed() {
        if(getActivity() == null) {
            return;
        }
        if(isMraidCard) {
            if(!isStartCard) {
                ((TellalinAdActivity) getActivity()).onAdDisplayed(AdType.AD_TYPE_END_CARD);
                // The replay listener is attached only after the end card has been displayed. The
                // click first sets the measurement hub inactive, then lets the presenter handle
                // it.
                layout.getImgViewReplay().setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        AdSdkHub.getInstance().setActive(false);
                        presenter.onClick(v);
                    }});
            } else {
                ((TellalinAdActivity) getActivity()).onAdDisplayed(AdType.AD_TYPE_START_CARD);
            }
        } else {
            ((TellalinAdActivity) getActivity()).onAdDisplayed(AdType.AD_TYPE_TELLALIN);
        }

    }

    @Override
    public void onFeedback() {
    }

    @Override
    public void onAdEnded() {
    }

    /**
     * Lets the host close the ad through the presenter's back-press path.
     */
    public void closeAd() {
        presenter.onBackPressed();
    }

    @Override
    public void onAdFailed() {
    }

    @Override
    public void onCardClosed(boolean showGratification) {
        if(getActivity() == null) {
            return;
        }
        if(finished) {
            return;
        }
        // Same type mapping as onAdDisplayed. For example, a non-MRAID fragment finishes with
        // AD_TYPE_TELLALIN whatever isStartCard is.
        if(isMraidCard) {
            if(isStartCard) {
                ((TellalinAdActivity) getActivity()).finishCampaign(AdType.AD_TYPE_START_CARD,showGratification);
            } else {
                ((TellalinAdActivity) getActivity()).finishCampaign(AdType.AD_TYPE_END_CARD,showGratification);
            }
        } else {
            ((TellalinAdActivity) getActivity()).finishCampaign(AdType.AD_TYPE_TELLALIN,showGratification);
        }
        finished = true;
    }


    @Override
    public void onAdGratified() {
        if(getActivity() == null) {
            return;
        }

        // Only an interstitial presenter leads to onAdGratified on the host; gratification from a
        // card presenter is ignored.
        if (presenter instanceof InterstitialViewer) {
            ((TellalinAdActivity) getActivity()).onAdGratified(AdType.AD_TYPE_TELLALIN);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // The interstitial viewer gets no pause or resume from here.
        if (presenter instanceof ImageCardViewer) {
            presenter.onPause();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if(presenter instanceof  ImageCardViewer) {
            presenter.onResume();
        }
    }

    @Override
    public void onDestroy() {
        if(presenter != null) {
            // A fragment destroyed before onCardClosed ran is passed to the presenter's back-press
            // handling.
            if(!finished) {
                presenter.onBackPressed();
            }
        }
        super.onDestroy();
    }
}
