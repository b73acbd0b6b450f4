/*
 * Connects the Tellalin ad flow to AdMob by delegating each request to one of three managers
 * created in initNetwork. Initialization needs an Activity context, the Google Mobile Ads classes
 * and non-null custom data, and it also reads test device ids and the reward amount. cacheAd,
 * showAd and loadBannerAd post their work to the Activity's UI thread. VIDEO configs go to the
 * rewarded manager, other cache and show calls go to the interstitial manager, and banners go to
 * the banner manager. Before initialization context is null, so these calls fail at the
 * cast-and-post step and report failure.
 */
package com.tellalin.AdMob;

import android.app.Activity;
import android.content.Context;

import androidx.annotation.Keep;

import com.tellalin.TellalinAds;
import com.tellalin.sdk.AdConfig;
import com.tellalin.sdk.adnetworks.AdFormat;
import com.tellalin.sdk.adnetworks.AdNetwork;
import com.tellalin.sdk.adnetworks.AdNetworkInfo;
import com.tellalin.sdk.banners.BannerUnit;
import com.tellalin.sdk.debugging.Logger;
import com.tellalin.sdk.enums.OutStreamVideoType;
import com.tellalin.sdk.listeners.Callbacks;
import com.tellalin.sdk.models.adcampaign.AdCampaign;
import com.tellalin.sdk.utils.StringUtils;

/**
 * Routes Tellalin ad requests to the AdMob managers; context and managers stay null until initNetwork
 * succeeds.
 */
@Keep
public class TellalinIntAdMobNetwork implements AdNetwork {
    public static final String TAG = TellalinIntAdMobNetwork.class.getName();
    /**
     * Custom data key whose value is passed to every manager as its test device id list; when it
     * is absent the managers get null.
     */
    public static final String TEST_DEVICE_ID = "TestDeviceId";
    public Context context = null;
    /**
     * Reward value parsed from the amount custom data entry. It stays 0 when missing or
     * unparsable.
     */
    public double amount = 0;
    /**
     * Kept per instance, though initNetwork checks it under a lock on the class.
     */
    public boolean isInitialized = false;
    public AdMobRewardedVideoAd adMobVideoAdManager;
    public AdMobInterstitialAd adMobInterstitialManager;
    public AdNetworkInfo adNetworkInfo;
    public AdMobBannerManager adMobBannerManager;
    /**
     * Only checks that custom data exists; the individual keys are read later and may be absent.
     */
    private boolean extrasAreValid(AdNetworkInfo adNetworkInfo) {
        return adNetworkInfo != null &&
                adNetworkInfo.getCustomData() != null;
    }
    // Checks that the Google Mobile Ads classes are on the classpath
    private boolean sdkEnabled()
    {
        // Any Throwable, such as a missing class or a linkage error, counts as the SDK being
        // absent.
        try
        {
            Class.forName("com.google.android.gms.ads.AdRequest");
            Class.forName("com.google.android.gms.ads.AdListener");
            Class.forName("com.google.android.gms.ads.InterstitialAd");
            return true;
        }catch (Throwable throwable)
        {
            Logger.e(TAG +" SDK not found");
            return false;
        }
    }
    @Override
    public void initNetwork(Context context, AdNetworkInfo adNetworkInfo) {
        Logger.d(TAG +" Init network called !");
        // The lock is the class object, so concurrent initNetwork calls on any instances run one
        // at a time.
        synchronized(TellalinIntAdMobNetwork.class){
            if (isInitialized)
            {
                Logger.d(TAG + " Network already initialized !");
                return;
            }
        // Returning here leaves isInitialized false, so a later call with an Activity can still
        // initialize.
        if (!(context instanceof Activity)) {
            Logger.d(TAG +" Activity context needed !");
            return;
        }
        else if (!sdkEnabled()) {
            Logger.d(TAG +" Init Configurations Error !");
            return;
        }
        if(extrasAreValid(adNetworkInfo)){
            this.context = context;
            this.adNetworkInfo = adNetworkInfo;
            String testDeviceID = (String) adNetworkInfo.getCustomData().get(TEST_DEVICE_ID);
            Logger.d(TAG +" init network initialized !");
            if (adNetworkInfo.getCustomData().containsKey("amount"))
            {
                try {
                    // The value is cast to String and trimmed, so " 2.5 " parses to 2.5. A
                    // non-string or a bad number is logged and leaves amount at 0, and
                    // initialization continues.
                    String amountString = (String) adNetworkInfo.getCustomData().get("amount");
                    if (StringUtils.isNotEmpty(amountString))
                    {
                        this.amount = Double.parseDouble(amountString.trim());
                    }
                }catch (Throwable throwable)
                {
                    com.tellalin.sdk.debugging.Logger.printStackTrace(TAG + " Could not parse amount", throwable);
                }
            }
            // All managers share the same network info and test device ids. isInitialized is set
            // only after all three exist.
            adMobVideoAdManager = new AdMobRewardedVideoAd(adNetworkInfo, testDeviceID);
            adMobInterstitialManager = new AdMobInterstitialAd(adNetworkInfo, testDeviceID);
            adMobBannerManager = new AdMobBannerManager(adNetworkInfo, testDeviceID);
            isInitialized = true;
        }else {
            Logger.d(TAG +" Init Configurations Error or SDK Error !");
        }
    }
    }
    @Override
    public boolean isInitialised() {
        return isInitialized;
    }

    @Override
    public boolean verifyCampaignForAdConfig(final AdConfig adConfig, final boolean isPlayable) {
        // Every config is accepted here; filtering happens in supportsAdConfig.
        return true;
    }



    @Override
    public void cacheAd(final AdConfig adConfig, final Callbacks.WithSuccessAndFailure<Double, String> caching) {
        try {
            ((Activity)context).runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Any format other than VIDEO goes to the interstitial manager.
                    if(AdFormat.VIDEO == adConfig.adFormat) {
                        adMobVideoAdManager.cacheAd(adConfig, caching, context);
                    } else {
                        adMobInterstitialManager.cacheAd(adConfig, caching, context);
                    }
                }
            });
        } catch (Throwable throwable) {
            caching.onFailure("Failed to cache ad");
        }
    }

    @Override
    public boolean isTellalinNetwork(){
        return false;
    }


    @Override
    public boolean isAdCached(AdConfig adConfig) {
        try {
            // Before initialization the managers are null; the resulting exception is caught and
            // reported as not cached.
            if(AdFormat.VIDEO == adConfig.adFormat) {
                return adMobVideoAdManager.isAdAvailable(adConfig);
            } else {
                return adMobInterstitialManager.isAdAvailable(adConfig);
            }
        } catch (Throwable throwable) {
            Logger.printStackTrace(TAG +" Failed to find availability", throwable);
            return false;
        }
    }

    @Override
    public void notifyCachingTimeout(AdConfig adConfig) {
        // Only the manager matching the format is told to ignore its pending load; other formats
        // do nothing.
        if (AdFormat.VIDEO == adConfig.adFormat) {
            adMobVideoAdManager.onTimeout();
        } else if (AdFormat.INTERSTITIAL == adConfig.adFormat){
            adMobInterstitialManager.onTimeout();
        } else if (AdFormat.BANNER == adConfig.adFormat){
            adMobBannerManager.onTimeout();
        }
    }

    @Override
    public void showAd(final AdConfig adConfig, final Callbacks.WithOnlyFailure<String> failure) {
        try {
            ((Activity)context).runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if(AdFormat.VIDEO == adConfig.adFormat) {
                        adMobVideoAdManager.showAd(adConfig, failure);
                    } else {
                        adMobInterstitialManager.showAd(adConfig, failure);
                    }
                }
            });
        } catch (Throwable throwable) {
            failure.onFailure("Failed to show ad");
        }
    }

    @Override
    public void showAdInContainer(AdConfig adConfig, Callbacks.WithSuccessAndFailure<AdCampaign, String> loadCallback) {
    }

    @Override
    public AdNetworkInfo getAdNetworkInfo() {
        return adNetworkInfo;
    }
    @Override
    public void loadBannerAd(final AdConfig config, final BannerUnit bannerUnit, final Callbacks.WithSuccessAndFailure<AdCampaign, String> callback) {
        try {
            ((Activity)context).runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Runs on the UI thread and passes the stored Activity context for building
                    // the AdView.
                    adMobBannerManager.loadAd(config, bannerUnit, callback,context);
                }
            });
        } catch (Throwable throwable) {
            callback.onFailure(" load banner Failed");
        }
    }
    @Override
    public boolean supportsAdConfig(AdConfig adConfig) {
        boolean isSupportedAdConfig = true;
        // Rejects in-feed out-stream video, branding and rewarded interstitials, checked in that
        // order. Everything else, such as a rewarded VIDEO, is supported.
        if(OutStreamVideoType.IN_FEED == adConfig.outStreamVideoType){
            isSupportedAdConfig = false;
        }else if(AdFormat.BRANDING == adConfig.adFormat){
            isSupportedAdConfig = false;
        }
        else if(AdFormat.INTERSTITIAL == adConfig.adFormat && adConfig.isRewarded) {
            isSupportedAdConfig = false;
        }
        return isSupportedAdConfig;
    }

    @Override
    public double getAdVC(AdConfig adConfig) {
        double vc = 0.0;
        // With amount 2.5, a rewarded config yields 2.5 and a non-rewarded one yields 0.0.
        if(adConfig.isRewarded)
        {
            vc = amount;
        }
        return vc;
    }

    @Override
    public void onBackPressed() {

    }
    @Override
    public void destroyBannerAd(AdConfig adConfig){
        // Forwards to the banner manager, which destroys and forgets the cached view for this
        // config.
        adMobBannerManager.destroyBanner(adConfig);
    }

    @Override
    public void adClosed(AdConfig adConfig) {

    }

    @Override
    public void notifyDataConsentChanged(TellalinAds.ConsentInfo consentInfo) {

    }
}
