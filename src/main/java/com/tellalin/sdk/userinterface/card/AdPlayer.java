package com.tellalin.sdk.userinterface.card;

/**
 * A presenter of an ad or card, driven by its screen's lifecycle.
 */
public interface AdPlayer {
    void onPause();

    void onResume();

    void onBackPressed();

    /**
     * The object the ad page may call through script, or null.
     */
    ViewStateHolder getViewState();

    AdEventListener getEventListener();

    /**
     * Marks objects exposed to ad page script.
     */
    interface ViewStateHolder {
    }
}
