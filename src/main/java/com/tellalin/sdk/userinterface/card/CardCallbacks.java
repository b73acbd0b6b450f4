package com.tellalin.sdk.userinterface.card;

import android.view.View;

/**
 * A presenter of an MRAID card or interstitial, as its fragment drives it.
 */
public interface CardCallbacks extends AdPlayer {
    View createView();

    void loadContent();

    void onClick(View view);

    /**
     * What handles the results of permission requests, or null.
     */
    default PermissionHandler getPermissionHandler() {
        return null;
    }

    interface PermissionHandler {
        void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults);
    }
}
