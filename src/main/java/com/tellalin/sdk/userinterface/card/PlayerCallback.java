package com.tellalin.sdk.userinterface.card;

/**
 * The screen of a VPAID player.
 */
public interface PlayerCallback {
    void loadHtml(String html);

    void loadHtmlWithBaseUrl(String baseUrl, String html);

    /**
     * The ad is loaded and shown.
     */
    void showInfoPopup();

    void onAdStarted();

    void onAdPaused();

    /**
     * The reward is earned.
     */
    void onAdCompleted();

    /**
     * The ad is closing; fullyWatched tells whether it ended successfully.
     */
    void onAdFinished(boolean fullyWatched);

    void onAdClosed();

    void onPlayerReleased();
}
