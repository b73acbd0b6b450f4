package com.tellalin.sdk.net;

import android.content.Context;

/**
 * Sends the Nielsen measurement of a campaign.
 */
public class NielsenTracker {
    public final Context context;
    public final String nielsenInfo;

    public NielsenTracker(Context context, String nielsenInfo) {
        this.context = context;
        this.nielsenInfo = nielsenInfo;
    }

    public void track() {
        // SKELETON: send the campaign's Nielsen measurement ping(s) off the UI thread
    }
}
