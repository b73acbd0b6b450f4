/*
 * Shows a campaign's start or end image card. The constructor picks card 1 or card 2 and takes
 * that card's trackers. showImage decodes a locally stored file or downloads the image, and either
 * path ends in showCard, which starts an optional auto-close timer and reports the view. Clicks
 * are routed by view tag, and closeCard stops the timer, reports the close events and tells the
 * callback. Every method except configureCard reads card without a null check, so the chosen card
 * must exist, and createView must run before showCard for an end card that shows the replay
 * button.
 */
package com.tellalin.sdk.userinterface.card;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.View;

import com.tellalin.sdk.AdConfig;
import com.tellalin.sdk.AdManager;
import com.tellalin.sdk.TellalinAdActivity;
import com.tellalin.sdk.adnetworks.AdNetworkInfo;
import com.tellalin.sdk.debugging.Logger;
import com.tellalin.sdk.enums.ActionType;
import com.tellalin.sdk.enums.AdType;
import com.tellalin.sdk.enums.TellalinEvents;
import com.tellalin.sdk.models.adcampaign.AdCampaign;
import com.tellalin.sdk.models.adcampaign.AdCard;
import com.tellalin.sdk.net.ImageDownloader;
import com.tellalin.sdk.userinterface.view.layout.TellalinImageLayout;
import com.tellalin.sdk.utils.StringUtils;
import com.tellalin.sdk.utils.UrlUtils;

import java.io.File;

public class ImageCard extends BaseAdCard {
    public AdCardCallback cardListener;
    public TellalinImageLayout layout;
    public AdCard card;

    /**
     * A preroll selects the start card (card 1); otherwise the end card (card 2) is used.
     */
    public ImageCard(Context context, boolean isPrerollAd, AdCardCallback cardLoadListener, AdCampaign campaign, AdNetworkInfo networkInfo, AdConfig config) {
        super(context, campaign, networkInfo, config);
        cardListener = cardLoadListener;
        configureCard(isPrerollAd);
    }

    @Override
    public void onTimerFinished() {
        // When the auto-close timer runs out, it closes the card just as the close button does.
        closeCard();
    }

    @Override
    public void onTimerTick(long millis) {

    }

    public View createView() {
        layout = new TellalinImageLayout(context);
        return layout;
    }

    private void configureCard(boolean isPrerollAd) {
        // If the campaign lacks this card, trackers stay null and no events are reported.
        card = isPrerollAd ? campaign.getCard(1) : campaign.getCard(2);
        if (card != null) {
            trackers = card.getTrackers();
        }
    }

    public void onClick(View v) {
        // The view's tag decides the action, so tags must be Strings.
        String tag = (String) v.getTag();
        switch (tag) {
            case "tellalin_tag_replay_image_view":
                try {
                    // Replay trackers are fired before isReplay is set, because once it is set,
                    // dispatchEvent reports nothing for the relaunched ad.
                    fireReplayTrackers();
                    campaign.isReplay = true;
                    Intent intent = new Intent(context, TellalinAdActivity.class);
                    intent.putExtra("AD_CAMPAIGN", campaign);
                    intent.putExtra("AD_CONFIG", getConfig());
                    intent.putExtra("AD_NETWORK_INFO", networkInfo);
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                    context.startActivity(intent);
                } catch (Exception e) {
                    // A launch failure is reported to AdManager as a failed show.
                    AdManager.getInstance().adFailedToShow(getConfig(), "error showing ad: " + getConfig()
                            .toStringForLog() + ", message: " + e.getMessage(), getNetworkInfo());
                    Logger.printStackTrace(e);
                }
                break;
            case "tellalin_tag_img_btn_close":
                closeCard();
                break;
            case "tellalin_tag_img_view_ad":
                try {
                    // A calendar event takes precedence over the click URL; the click event is
                    // reported either way.
                    if (card.getCalendarEvent() != null) {
                        addToCalendar();
                    } else {
                        handleClickUrl(card.getClickUrl(), getCardType());
                    }
                    if (1 == card.getCardType()) {
                        dispatchEvent(TellalinEvents.VIDEO_EVENT_START_CARD_CLICK);
                    } else {
                        dispatchEvent(TellalinEvents.VIDEO_EVENT_END_CARD_CLICK);
                    }
                } catch (Throwable e) {
                    Logger.printStackTrace("Image Card Click Failed", e);
                }
                break;

            case "tellalin_tag_progress_bar":
                break;
        }
    }

    /**
     * A stored file is decoded on the calling thread. Otherwise the image is downloaded while
     * progress shows, and a missing or invalid URL, or any error, closes the card.
     */
    public void showImage() {
        try {
            String url = card.getResourceUrl();
            if (StringUtils.isNotEmpty(url) && UrlUtils.isValidUrl(url)) {
                String imagePath = getImagePath();
                if (StringUtils.isNotEmpty(imagePath)) {
                    Bitmap imageBitmap = BitmapFactory.decodeFile(imagePath);
                    cardListener.setImage(imageBitmap);
                    showCard();
                } else {
                    downloadImage(url);
                    cardListener.showProgress(true);
                }
            } else {
                Logger.e("no image card is available!");
                closeCard();
            }

        } catch (Throwable t) {
            Logger.printStackTrace("Image Card Show Failed", t);
            closeCard();
        }
    }

    /**
     * Adding to the calendar also closes the card.
     */
    private void addToCalendar() {
        try {
            handleAction(ActionType.ACTION_ADD_CALENDAR, "", getCardType());
            if (1 == card.getCardType()) {
                dispatchEvent(TellalinEvents.VIDEO_EVENT_START_CARD_CALENDAR_ADDED);
            } else {
                dispatchEvent(TellalinEvents.VIDEO_EVENT_END_CARD_CALENDAR_ADDED);
            }
            closeCard();
        } catch (Exception e) {
            Logger.printStackTrace("Image Card Add Event Calendar Failed", e);
        }
    }

    /**
     * An end card reports both its own close and the linear close.
     */
    public void closeCard() {
        stopTimer();
        if (1 == card.getCardType()) {
            dispatchEvent(TellalinEvents.VIDEO_EVENT_START_CARD_CLOSE);
        } else {
            dispatchEvent(TellalinEvents.VIDEO_EVENT_END_CARD_CLOSE);
            dispatchEvent(TellalinEvents.VIDEO_EVENT_CLOSE_LINEAR);
        }
        cardListener.onCardClosed(false);
    }

    @Override
    public void onPause() {
        // stopTimer keeps remainingMillis and leaves timerRunning true, so onResume restarts the
        // countdown from where it paused.
        if (timerRunning) {
            stopTimer();
        }
    }

    @Override
    public void onResume() {
        if (timerRunning) {
            // Resume always uses mode 1, so a resumed image card timer never drives haptics.
            startTimer(remainingMillis, 1);
        }
    }

    private void downloadImage(String url) {
        ImageDownloader imageDownloader = new ImageDownloader(context.getApplicationContext(),
                url, new ImageDownloader.ImageDownloadListener() {
            @Override
            public void onFailure(String message) {
                Logger.e(message);
                closeCard();
            }

            public void onImageLoaded(Bitmap response) {
                cardListener.showProgress(false);
                cardListener.setImage(response);
                showCard();
            }

            @Override
            public void onSuccess(Object object) {
                onImageLoaded((Bitmap) object);
            }
        });
        imageDownloader.execute();
    }

    /**
     * Returns an empty string when the file is missing or the lookup throws, which makes showImage
     * download the image instead.
     */
    private String getImagePath() {
        try {
            String imagePath = card.getLocalPath(getNetworkInfo());
            if (new File(imagePath).exists()) {
                return imagePath;
            }
        } catch (Exception e) {
            Logger.printStackTrace(e);
        }
        return "";

    }

    public AdType getCardType() {
        if (card.getCardType() == 1) {
            return AdType.AD_TYPE_START_CARD;
        } else {
            return AdType.AD_TYPE_END_CARD;
        }
    }

    @Override
    public void onBackPressed() {
        closeCard();
    }

    @Override
    public AdPlayer.ViewStateHolder getViewState() {
        return null;
    }

    public void showCard() {
        cardListener.showProgress(false);

        if (card.getAutoCloseTime() > 0) {
            // Duration is in seconds, so 5 gives remainingMillis 5000. A zero or negative duration
            // starts no timer, and the card stays until closed.
            remainingMillis = card.getAutoCloseTime() * 1000;
            startTimer(remainingMillis, 1);
        }
        TellalinEvents dispatchConstant;
        if (1 == card.getCardType()) {
            dispatchConstant = TellalinEvents.VIDEO_EVENT_START_CARD_VIEW;
        } else {
            dispatchConstant = TellalinEvents.VIDEO_EVENT_END_CARD_VIEW;
            if (campaign.getReplayMode() == AdCampaign.ReplayMode.REPLAY_MODE_END_CARD) {
                // The replay button appears only on an end card whose campaign replay mode is end
                // card, and it needs the layout from createView.
                layout.getImgViewReplay().setVisibility(View.VISIBLE);
            }
        }
        dispatchEvent(dispatchConstant);
        cardListener.onAdDisplayed();
    }

}
