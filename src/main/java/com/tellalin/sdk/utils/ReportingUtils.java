/*
 * Sends an impression for a campaign as a tracker request to the stored server URL, with the offer
 * id encoded in the query.
 */
package com.tellalin.sdk.utils;

import android.content.Context;

import com.tellalin.sdk.models.adcampaign.AdCampaign;
import com.tellalin.sdk.net.TrackerRequest;

public class ReportingUtils {
    public static void sendImpression(Context context, AdCampaign campaign) {
        new TrackerRequest(context, TellalinStorage.getStore(context).getServerUrl() + "/impression?offerId="
                + UrlUtils.encode(campaign.getOfferId()), campaign.getOfferId()).execute();
    }
}
