package com.tellalin.sdk.userinterface.card;

/**
 * Lifecycle events of an ad or card, sent to the screen that hosts it.
 */
public interface AdEventListener {
    /**
     * The ad or card is shown (for videos: playback started).
     */
    void onAdDisplayed();

    /**
     * The ad or card is finished; showGratification tells whether it ended successfully.
     */
    void onCardClosed(boolean showGratification);

    /**
     * The reward is earned.
     */
    void onAdGratified();

    void onAdFailed();

    /**
     * Playback reached its end.
     */
    void onAdEnded();

    /**
     * The user closed the ad early: skipped it or reported it.
     */
    void onFeedback();
}
