/*
 * Sends watch progress for a campaign to the ad server in five-second steps. The offer id and the
 * last reported step are static, so only one campaign is tracked at a time.
 */
package com.tellalin.sdk.utils;

import android.content.Context;

import com.tellalin.sdk.models.adcampaign.AdCampaign;
import com.tellalin.sdk.net.TrackerRequest;

public class ProgressTracker {
    private static String offerId;
    private static int reportedSeconds;

    /**
     * Reports each further five seconds watched of the campaign to the ad server; replays report
     * nothing.
     */
    public static void onProgress(Context context, int positionMillis, AdCampaign campaign) {
        if (campaign.isReplay) return;
        // A different offer starts the count again at zero.
        if (!campaign.getOfferId().equals(offerId)) {
            offerId = campaign.getOfferId();
            reportedSeconds = 0;
        }
        // Rounds down to a whole five-second step: 12345 ms gives 12345 / 5000 = 2, then 2 * 5 =
        // 10 seconds. Seeking back reports nothing until the position passes the highest step
        // already sent.
        int seconds = positionMillis / 5000 * 5;
        if (seconds > reportedSeconds) {
            reportedSeconds = seconds;
            new TrackerRequest(context, TellalinStorage.getStore(context).getServerUrl() + "/progress?offerId="
                    + UrlUtils.encode(offerId) + "&position=" + seconds, offerId).execute();
        }
    }
}
