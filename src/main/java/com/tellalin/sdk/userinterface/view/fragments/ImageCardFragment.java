/*
 * Shows an image card as either a start or an end card, with the logic kept in an ImageCard
 * presenter and the fragment acting as its views and its AdCardCallback. onCreateView builds the
 * presenter from the serialized arguments and takes the image, close, replay and progress views
 * from the layout it creates. onViewCreated routes every click back to the presenter and calls
 * showImage. The presenter then reports through setImage, showProgress, onAdDisplayed and
 * onCardClosed, which map to the host activity with the start or end card type. The finished flag
 * lets the campaign finish only once and keeps onDestroy from closing an already closed card
 * again.
 */
package com.tellalin.sdk.userinterface.view.fragments;

import android.app.Fragment;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;

import androidx.annotation.Nullable;

import com.tellalin.sdk.AdConfig;
import com.tellalin.sdk.TellalinAdActivity;
import com.tellalin.sdk.adnetworks.AdNetworkInfo;
import com.tellalin.sdk.enums.AdType;
import com.tellalin.sdk.models.adcampaign.AdCampaign;
import com.tellalin.sdk.userinterface.card.AdCardCallback;
import com.tellalin.sdk.userinterface.card.ImageCard;
import com.tellalin.sdk.userinterface.view.layout.TellalinImageLayout;

/**
 * Shows a start or end image card.
 */
public class ImageCardFragment extends Fragment implements View.OnClickListener,AdCardCallback {

    public ImageCard presenter;
    public ImageView adImageView;
    public ImageView closeButton;
    public ImageView replayButton;
    public ProgressBar progressBar;
    public boolean isStartCard;
    /**
     * Set true once onCardClosed has finished the campaign; checked by onCardClosed and onDestroy.
     */
    public boolean finished;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // getArguments() must be non-null here, so the fragment needs arguments set before it is
        // shown.
        isStartCard = getArguments().getBoolean("is_card_type_start");
        AdCampaign adCampaign = (AdCampaign) getArguments().getSerializable("AD_CAMPAIGN");
        AdConfig adConfig = (AdConfig) getArguments().getSerializable("AD_CONFIG");
        AdNetworkInfo adNetworkInfo = (AdNetworkInfo) getArguments().getSerializable("AD_NETWORK_INFO");
        // The fragment passes itself as the callback, so the presenter's results come back through
        // the override methods below.
        presenter = new ImageCard(getActivity(),isStartCard,this,adCampaign, adNetworkInfo, adConfig);
        // The layout comes from the presenter and must be a TellalinImageLayout, or the cast throws.
        TellalinImageLayout imageLayout = (TellalinImageLayout) presenter.createView();
        adImageView = imageLayout.getTellalinImgViewAd();
        closeButton = imageLayout.getTellalinImgBtnClose();
        progressBar = imageLayout.getTellalinProgressBar();
        replayButton = imageLayout.getImgViewReplay();
        return imageLayout;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        if(getActivity() == null) {
            return;
        }
        // Only the end card resets the host to an unspecified orientation; a start card keeps
        // whatever the host requested.
        if(!isStartCard) {
            getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
        }
        // All three views share this fragment as listener, and onClick hands the clicked view to
        // the presenter to tell them apart.
        adImageView.setOnClickListener(this);
        closeButton.setOnClickListener(this);
        replayButton.setOnClickListener(this);
        presenter.showImage();
    }

    @Override
    public void onClick(View v) {
        presenter.onClick(v);
    }

    @Override
    public void showProgress(boolean show) {
        if(show) {
            closeButton.setVisibility(View.GONE);
            progressBar.setVisibility(View.VISIBLE);
        } else {
            progressBar.setVisibility(View.GONE);
            adImageView.setVisibility(View.VISIBLE);
            closeButton.setVisibility(View.VISIBLE);
        }
    }

    /**
     * The presenter's feedback, end, failure and gratification callbacks need no action here.
     */
    @Override
    public void onFeedback() {

    }

    @Override
    public void onAdEnded() {

    }

    @Override
    public void onAdFailed() {

    }

    @Override
    public void onAdGratified() {

    }

    @Override
    public void setImage(Bitmap bitmap) {
        adImageView.setImageBitmap(bitmap);
    }

    @Override
    public void onAdDisplayed() {
        if(getActivity() == null) {
            return;
        }

        // The cast assumes the host is a TellalinAdActivity.
        if(isStartCard) {
            ((TellalinAdActivity) getActivity()).onAdDisplayed(AdType.AD_TYPE_START_CARD);
        } else {
            ((TellalinAdActivity) getActivity()).onAdDisplayed(AdType.AD_TYPE_END_CARD);
        }

    }

    @Override
    public void onCardClosed(boolean showGratification) {
        if(getActivity() == null) {
            return;
        }
        if(finished) {
            return;
        }
        if(isStartCard) {
            ((TellalinAdActivity) getActivity()).finishCampaign(AdType.AD_TYPE_START_CARD, showGratification);
        } else {
            ((TellalinAdActivity) getActivity()).finishCampaign(AdType.AD_TYPE_END_CARD, showGratification);
        }
        finished = true;
    }

    @Override
    public void onDestroy() {
        if(presenter != null) {
            // A card destroyed before onCardClosed ran is handed to the presenter's back-press
            // handling.
            if(!finished) {
                presenter.onBackPressed();
            }
        }
        super.onDestroy();
    }

    @Override
    public void onPause() {
        super.onPause();
        // presenter is created in onCreateView, so these forwards rely on that having run first.
        presenter.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        presenter.onResume();
    }

    /**
     * Lets the host close the card through the same presenter path as a back press.
     */
    public void closeCard() {
        presenter.onBackPressed();
    }

}
