/*
 * Declares what each ad source provides: setup from its server description, per-AdConfig caching
 * that reports a value or a failure reason, checks and display of the cached ad full screen or in
 * a container, banner loading and teardown, and back-press, close and consent notifications. In
 * TellalinNetwork, cacheAd must succeed before showAd can show anything, and adClosed discards the
 * cached campaign so the next show needs another cacheAd.
 */
package com.tellalin.sdk.adnetworks;

import android.content.Context;

import com.tellalin.TellalinAds;
import com.tellalin.sdk.AdConfig;
import com.tellalin.sdk.banners.BannerUnit;
import com.tellalin.sdk.listeners.Callbacks;
import com.tellalin.sdk.models.adcampaign.AdCampaign;

/**
 * The contract of one ad source the SDK can cache, show and load banners from.
 */
public interface AdNetwork {
    void initNetwork(Context context, AdNetworkInfo adNetworkInfo);

    boolean isInitialised();

    boolean verifyCampaignForAdConfig(AdConfig adConfig, boolean isPlayable);

    void cacheAd(AdConfig adConfig, Callbacks.WithSuccessAndFailure<Double, String> caching);

    boolean isTellalinNetwork();

    boolean isAdCached(AdConfig adConfig);

    void notifyCachingTimeout(AdConfig adConfig);

    void showAd(AdConfig adConfig, Callbacks.WithOnlyFailure<String> failure);

    void showAdInContainer(AdConfig adConfig, Callbacks.WithSuccessAndFailure<AdCampaign, String> loadCallback);

    AdNetworkInfo getAdNetworkInfo();

    void loadBannerAd(AdConfig config, BannerUnit bannerUnit, Callbacks.WithSuccessAndFailure<AdCampaign, String> callback);

    boolean supportsAdConfig(AdConfig adConfig);

    double getAdVC(AdConfig adConfig);

    void onBackPressed();

    void destroyBannerAd(AdConfig adConfig);

    void adClosed(AdConfig adConfig);

    void notifyDataConsentChanged(TellalinAds.ConsentInfo consentInfo);
}
