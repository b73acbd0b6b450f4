/*
 * Fires one tracking URL for an offer or other tag, opens the connection and closes its response
 * unread, then logs success or failure under that tag. An empty URL skips the request.
 */
package com.tellalin.sdk.net;

import android.content.Context;

import com.tellalin.sdk.debugging.Logger;
import com.tellalin.sdk.utils.StringUtils;

/**
 * Fires one tracking URL of an offer; the answer is not read.
 */
public class TrackerRequest extends NetRequest {
    public final Context context;
    public final String url;
    public final String offerId;

    public TrackerRequest(Context context, String url, String offerId) {
        this.context = context;
        this.url = url;
        this.offerId = offerId;
    }

    /**
     * A null or empty url sends nothing.
     */
    @Override
    public void execute() {
        if (StringUtils.isNotEmpty(url)) {
            super.execute();
        }
    }

    @Override
    Object load() throws Exception {
        // Asking for the input stream makes the connection send the request; the body is then
        // closed at once, unread.
        open(url).getInputStream().close();
        return url;
    }

    @Override
    void onLoaded(Object result) {
        Logger.d("tracker for " + offerId + " sent: " + url);
    }

    @Override
    void onFailed(String message) {
        Logger.e("tracker for " + offerId + " failed: " + message);
    }
}
