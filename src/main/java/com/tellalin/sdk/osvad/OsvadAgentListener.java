package com.tellalin.sdk.osvad;

/**
 * Reports of the script that finds the ad slot in a host web page. They arrive off the UI thread.
 */
public interface OsvadAgentListener {
    void onScriptInitialised();

    void onResized(int posX, int posY, int width, int height, float scale);

    void onVisibilityChanged(boolean isVisible);
}
