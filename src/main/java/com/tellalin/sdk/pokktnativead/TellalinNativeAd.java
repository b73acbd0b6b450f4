/*
 * Holds a native ad's campaign, config and network info, and builds the view that shows it.
 * getMediaView picks a card fragment when the campaign has an interstitial creative and a video
 * fragment otherwise. It wraps the chosen fragment in a layout that adds it to the Activity once
 * attached. The setters must run before getMediaView, which reads the campaign unchecked. destroy
 * tears the layout down.
 */
package com.tellalin.sdk.pokktnativead;

import android.content.Context;
import android.os.Bundle;
import android.view.View;

import androidx.annotation.Keep;

import com.tellalin.sdk.AdConfig;
import com.tellalin.sdk.adnetworks.AdNetworkInfo;
import com.tellalin.sdk.analytics.events.Analytics;
import com.tellalin.sdk.models.adcampaign.AdCampaign;
import com.tellalin.sdk.utils.StringUtils;

import java.io.Serializable;

/**
 * Native ad holding a campaign together with its config and network info.
 */
@Keep
public class TellalinNativeAd implements Serializable {

    public static final long serialVersionUID = 15L;
    public AdCampaign adCampaign = null;
    public AdConfig adConfig = null;
    public AdNetworkInfo adNetworkInfo = null;
    /**
     * Set only by getMediaView. Each call replaces it with a new layout.
     */
    public TellalinNativeBaseAdLayout adLayout;

    /**
     * Destroys the underlying layout created by {@link #getMediaView(Context)}.
     */
    public void destroy() {
        // A null adLayout, when getMediaView was never called, throws here and is swallowed, as is
        // any failure in the teardown.
        try {
            adLayout.destroyPlayer();
        } catch (Throwable f) {
            return;
        }
    }

    public AdCampaign getAdCampaign() {
        return adCampaign;
    }

    public AdConfig getAdConfig() {
        return adConfig;
    }

    public AdNetworkInfo getAdNetworkInfo() {
        return adNetworkInfo;
    }

    /**
     * Returns a layout showing the ad: a display card when the campaign has an interstitial creative,
     * otherwise a video player.
     */
    public View getMediaView(Context context) {
        // Tracking runs on every call, not just the first.
        Analytics.getInstance().trackCampaign(adCampaign);
        if (StringUtils.isNotEmpty(adCampaign.getInterstitialCreative(context))) {
            NativeAdFragment adFragment = new NativeAdFragment();
            Bundle args = new Bundle();
            // Both branches pass the same three entries under these keys. Only the fragment type
            // and the wrapping layout differ.
            args.putSerializable("AD_CAMPAIGN", adCampaign);
            args.putSerializable("AD_CONFIG", adConfig);
            args.putSerializable("AD_NETWORK_INFO", adNetworkInfo);
            adFragment.setArguments(args);
            adLayout = new TellalinNativeAdLayout(context, adFragment);
        } else {
            Bundle args = new Bundle();
            args.putSerializable("AD_CAMPAIGN", adCampaign);
            args.putSerializable("AD_CONFIG", adConfig);
            args.putSerializable("AD_NETWORK_INFO", adNetworkInfo);
            NativeVideoPlayer adFragment = new NativeVideoPlayer();
            adFragment.setArguments(args);
            adLayout = new TellalinNativeAdPlayerLayout(context, adFragment);
        }

        // The layouts add their fragment with add(getId(), ...), so each one needs its own id to
        // serve as the fragment container.
        adLayout.setId(View.generateViewId());
        return adLayout;
    }

    public void setAdCampaign(AdCampaign adCampaign) {
        this.adCampaign = adCampaign;
    }

    public void setAdConfig(AdConfig config) {
        this.adConfig = config;
    }

    public void setAdNetworkInfo(AdNetworkInfo adNetworkInfo) {
        this.adNetworkInfo = adNetworkInfo;
    }
}
