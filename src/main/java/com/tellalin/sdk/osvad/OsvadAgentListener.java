package com.tellalin.sdk.osvad;

/**
 * Reports of the script that finds the ad slot in a host web page. They arrive off the UI thread.
 */
public interface OsvadAgentListener {
    void onScriptInitialised();

    /**
     * The slot's left, top, right and bottom edges in page pixels; scale turns them into screen
     * pixels.
     */
    void onResized(int left, int top, int right, int bottom, float scale);

    void onVisibilityChanged(boolean isVisible);
}
