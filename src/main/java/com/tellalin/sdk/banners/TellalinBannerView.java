package com.tellalin.sdk.banners;

import android.content.Context;
import android.widget.FrameLayout;

import com.tellalin.sdk.AdConfig;
import com.tellalin.sdk.adnetworks.AdNetwork;

/**
 * The container a publisher places on screen for banners.
 */
public class TellalinBannerView extends FrameLayout {
    /**
     * The config of the banner loaded into the view, and the network that loaded it.
     */
    public AdConfig config;
    public AdNetwork network;

    public TellalinBannerView(Context context) {
        super(context);
    }
}
