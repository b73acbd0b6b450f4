package com.tellalin.sdk.net;

import android.content.Context;

import com.tellalin.sdk.debugging.Logger;

/**
 * Fires one tracking URL of an offer.
 */
public class TrackerRequest {
    public final Context context;
    public final String url;
    public final String offerId;

    public TrackerRequest(Context context, String url, String offerId) {
        this.context = context;
        this.url = url;
        this.offerId = offerId;
    }

    public void execute() {
        // SKELETON: GET url off the UI thread and ignore the answer; a null or empty url sends nothing
        Logger.d("tracker for " + offerId + ": " + url);
    }
}
