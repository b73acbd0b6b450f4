package com.tellalin.sdk.net;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.tellalin.sdk.AdConfig;
import com.tellalin.sdk.adnetworks.AdNetwork;

/**
 * Asks the ad server for a campaign for one network and config.
 */
public class CampaignRequest {
    public final Context context;
    public final AdNetwork network;
    public final AdConfig config;
    public final CampaignCallback callback;

    public CampaignRequest(Context context, AdNetwork network, AdConfig config, CampaignCallback callback) {
        this.context = context;
        this.network = network;
        this.config = config;
        this.callback = callback;
    }

    public void execute() {
        // SKELETON: request a campaign for network and config from the ad server off the UI thread, parse it into an AdCampaign and call onSuccess(campaign) or onFailure(message) on the main thread
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                callback.onFailure("no campaign for " + config.toStringForLog());
            }
        });
    }

    public interface CampaignCallback {
        void onSuccess(Object campaign);

        void onFailure(String reason);
    }
}
