package com.tellalin.sdk.utils;

import android.content.Context;

import com.tellalin.sdk.models.adcampaign.AdCampaign;

public class ProgressTracker {
    public static void onProgress(Context context, int positionMillis, AdCampaign campaign) {
        // SKELETON: record the playback progress of the campaign for the ad server (called on every timer tick)
    }
}
