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

    /**
     * Fires each ping URL of the Nielsen info (URLs separated by white space).
     */
    public void track() {
        for (String url : nielsenInfo.trim().split("\\s+")) {
            new TrackerRequest(context, url, "nielsen").execute();
        }
    }
}
