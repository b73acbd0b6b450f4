package com.tellalin.sdk.utils;

import android.content.Context;

import com.tellalin.sdk.models.adcampaign.AdCampaign;

public class ReportingUtils {
    public static void sendImpression(Context context, AdCampaign campaign) {
        // SKELETON: send the campaign's impression to the ad server (blocking; runs in background)
    }
}
