/*
 * Loads AdMob banner views and places each loaded one into its banner unit's first container.
 * loadAd resolves the ad unit id from screen mapping data, picks a size from the container
 * dimensions, builds a request with test devices and consent extras, and hands the outcome to a
 * BannerAdListener bound to that load. The listener reports through the shared loadCallback only
 * while loadCompleted is false, so the first of load, failure or timeout wins. Loaded views stay
 * in bannerViews until destroyBanner or leaving the app removes them, and while they stay, a later
 * loadAd for the same config succeeds at once.
 */
package com.tellalin.AdMob;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import com.google.ads.mediation.admob.AdMobAdapter;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.tellalin.TellalinAds;
import com.tellalin.sdk.AdConfig;
import com.tellalin.sdk.adnetworks.AdNetworkInfo;
import com.tellalin.sdk.banners.BannerUnit;
import com.tellalin.sdk.banners.TellalinBannerView;
import com.tellalin.sdk.debugging.Logger;
import com.tellalin.sdk.listeners.Callbacks;
import com.tellalin.sdk.models.adcampaign.AdCampaign;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * Loads AdMob banners and keeps one AdView per AdConfig for reuse. loadCompleted and loadCallback are
 * shared, so only the latest load is tracked.
 */
public class AdMobBannerManager {
    public static final String TAG = AdMobBannerManager.class.getName();
    /**
     * Comma-separated test device ids. Each piece goes to the request builder as is, without
     * trimming, and null or empty means none.
     */
    public String testDeviceIds = "";
    // Set once the current load has finished or timed out; later listener callbacks are ignored
    public boolean loadCompleted;
    public AdNetworkInfo networkInfo;
    /**
     * Replaced by every loadAd that gets past the ad unit check, so listeners of an earlier load
     * report to the latest caller.
     */
    public Callbacks.WithSuccessAndFailure<AdCampaign, String> loadCallback;
    /**
     * Keyed by AdConfig, so lookups depend on its equals and hashCode. Entries are added only in
     * onAdLoaded.
     */
    public  Map<AdConfig, AdView> bannerViews = new HashMap<>();

    public AdMobBannerManager(AdNetworkInfo networkInfo, String testDeviceIds){
        this.networkInfo = networkInfo;
        this.testDeviceIds = testDeviceIds;
    }


    // Picks the first standard size that fits into the container
    private AdSize getAdSize(AdConfig adConfig) {
        // Checks run from largest to smallest standard size, and the first size whose height and
        // width both fit wins. For a 350 by 120 container, LEADERBOARD (728 by 90) fails on width
        // and LARGE_BANNER (320 by 100) fits. MEDIUM_RECTANGLE and WIDE_SKYSCRAPER are tried only
        // after BANNER (320 by 50) fails, so they are picked only for containers narrower than 320
        // but tall enough. Anything smaller gets SMART_BANNER.
        int containerHeight = adConfig.sHeight;
        int containerWidth = adConfig.sWidth;

        if (containerHeight >= AdSize.LEADERBOARD.getHeight() && containerWidth >= AdSize.LEADERBOARD.getWidth()) {
            return AdSize.LEADERBOARD;
        } else if (containerHeight >= AdSize.LARGE_BANNER.getHeight()
                && containerWidth >= AdSize.LARGE_BANNER.getWidth()) {
            return AdSize.LARGE_BANNER;
        } else if (containerHeight >= AdSize.FULL_BANNER.getHeight()
                && containerWidth >= AdSize.FULL_BANNER.getWidth()) {
            return AdSize.FULL_BANNER;
        } else if (containerHeight >= AdSize.BANNER.getHeight()
                && containerWidth >= AdSize.BANNER.getWidth()) {
            return AdSize.BANNER;
        } else if (containerHeight >= AdSize.MEDIUM_RECTANGLE.getHeight()
                && containerWidth >= AdSize.MEDIUM_RECTANGLE.getWidth()) {
            return AdSize.MEDIUM_RECTANGLE;
        } else if (containerHeight >= AdSize.WIDE_SKYSCRAPER.getHeight() &&
                containerWidth >= AdSize.WIDE_SKYSCRAPER.getWidth()) {
            return AdSize.WIDE_SKYSCRAPER;
        }
        return AdSize.SMART_BANNER;
    }

    /**
     * Resolves the ad unit id. The custom data entry screens_mapping_data must be a JSON string
     * whose AdMob_Banner field is itself a JSON string, and its trimmed network_screen value is
     * used. A missing key, a parse or cast error, or a blank value falls back to
     * adConfig.screenName.
     */
    private String getScreenName(AdConfig adConfig) {
        String screenName = "";
        if (networkInfo.getCustomData().containsKey("screens_mapping_data")) {
            try {
                String mappingData = (String) networkInfo.getCustomData().get("screens_mapping_data");
                JSONObject mappingJson = new JSONObject(mappingData);
                String admobData = mappingJson.optString("AdMob_Banner");
                if (!TextUtils.isEmpty(admobData)) {
                    JSONObject admobJson = new JSONObject(admobData);
                    screenName = admobJson.optString("network_screen", "");
                    screenName = screenName.trim();
                }
            } catch (Exception e) {
                // Errors are only logged, so the fallback below still runs.
                Logger.printStackTrace(TAG + " Invalid Mapping Json", e);
            }
        }
        if (screenName.length() == 0) {
            screenName = adConfig.screenName;
        }
        return screenName;
    }

    public void onTimeout() {
        // Makes the listener of the pending load ignore any later result, so nothing more is
        // reported for that load.
        loadCompleted = true;
        Logger.e(TAG + " Time Out In Fetching Ad");
    }

    public void destroyBanner(AdConfig adConfig){
        // The view is looked up only when the config still resolves to a non-empty ad unit id;
        // otherwise nothing is destroyed.
        String screenName = getScreenName(adConfig);
        if (!TextUtils.isEmpty(screenName)) {
            AdView adView = bannerViews.get(adConfig);
            if (adView != null) {
                adView.destroy();
                bannerViews.remove(adConfig);
            }
        }
    }




    public void loadAd(final AdConfig config, final BannerUnit bannerUnit, final Callbacks.WithSuccessAndFailure<AdCampaign, String> callback, Context context) {
        Logger.d(TAG + " cache Ad called !");
        BannerAdListener bannerAdListener = new BannerAdListener(config);
        try {
            String screenName = getScreenName(config);
            if (TextUtils.isEmpty(screenName)) {
                callback.onFailure("Invalid Ad Unit");
                return;
            }
            // Set before the cache check, so even a cached hit becomes the callback that pending
            // listeners will report to.
            loadCallback = callback;
            AdView adView = bannerViews.get(config);
            // A cached view is reported as success with no campaign and no new request; it is not
            // re-added to a container here.
            if (adView != null) {
                callback.onSuccess(null);
                return;
            }
            adView = new AdView(context);
            adView.setAdUnitId(screenName);
            adView.setAdSize(getAdSize(config));
            bannerAdListener.setAdView(adView);
            bannerAdListener.setBannerUnit(bannerUnit);
            AdRequest.Builder builder = new AdRequest.Builder();
            AdRequest request;
            if (testDeviceIds != null && testDeviceIds.length() > 0) {
                for (String id : testDeviceIds.split(",")) {
                    Logger.d(TAG + " Test Device Id for AdMob: " + id);
                    builder.addTestDevice(id);
                }
                // Under GDPR restriction the npa extra set to 1 requests non-personalized ads.
                // Both branches add it the same way.
                if (TellalinAds.getDataAccessConsent().isGDPRRestricted()) {
                    Bundle extras = new Bundle();
                    extras.putString("npa", "1");
                    builder.addNetworkExtrasBundle(AdMobAdapter.class,extras);
                }
                request = builder.build();
            } else {
                if (TellalinAds.getDataAccessConsent().isGDPRRestricted()) {
                    Bundle extras = new Bundle();
                    extras.putString("npa", "1");
                    builder.addNetworkExtrasBundle(AdMobAdapter.class,extras);
                }
                request = builder.build();
            }
            adView.loadAd(request);
            // Reset for this load; the listener attached next reports only while it stays false.
            loadCompleted = false;
            adView.setAdListener(bannerAdListener);
        } catch (Throwable throwable) {
            // Any exception, including one from the test device or consent lookups, ends the load
            // and reports failure to this call's callback.
            loadCompleted = true;
            Logger.printStackTrace(TAG + " Load Banner failed", throwable);
            callback.onFailure(" Ad Caching Failed");
        }
    }
    /**
     * Carries the config, view and banner unit of one load. The loadCompleted and loadCallback it
     * reads belong to the manager and are shared by all loads.
     */
    private class BannerAdListener extends AdListener {
        public final AdConfig config;
        public AdView adView = null;
        public BannerUnit bannerUnit;

        public BannerAdListener(AdConfig config) {
            this.config = config;
        }

        public void setAdView(AdView adView) {
            this.adView = adView;
        }

        public void setBannerUnit(BannerUnit bannerUnit) {
            this.bannerUnit = bannerUnit;
        }

        @Override
        public void onAdClosed() {
            Logger.d(TAG + " onAdClosed !");
        }

        @Override
        public void onAdFailedToLoad(int errorCode) {
            // Only the first outcome is reported. The failed view was never put in bannerViews, so
            // destroying it is enough.
            if (!loadCompleted) {
                Logger.d(TAG + " banner load failed " + errorCode);
                loadCompleted = true;
                loadCallback.onFailure("Ad Load Failed " + errorCode);
                if (adView != null) {
                    adView.destroy();
                }
            }
        }

        @Override
        public void onAdLeftApplication() {
            // Destroys the view and drops the map entry holding it, so the next loadAd for that
            // config builds a new view.
            if (adView != null) {
                Logger.d(TAG + " banner leave app ");
                adView.destroy();
                bannerViews.values().remove(adView);
            }
        }

        @Override
        public void onAdLoaded() {
            Logger.d(TAG + " onAdLoadSucceeded !");
            // Ignored after a timeout or an earlier outcome, so a late load neither fills a
            // container nor calls back.
            if (!loadCompleted) {
                // An existing entry for the config is kept, not replaced by this view.
                if (!bannerViews.containsKey(config)) {
                    bannerViews.put(config, adView);
                }
                loadCompleted = true;
                List<TellalinBannerView> containerList = bannerUnit.getContainerList();
                if (containerList.size() > 0) {
                    TellalinBannerView tellalinBannerView = containerList.get(0);
                    // Only the child at index 0 is removed, then the new view is appended.
                    if (tellalinBannerView.getChildAt(0) != null) {
                        tellalinBannerView.removeView(tellalinBannerView.getChildAt(0));
                    }
                    tellalinBannerView.addView(adView);
                    loadCallback.onSuccess(null);
                } else {
                    // With no container to show it in, the stored view is destroyed and removed,
                    // and the load fails.
                    destroyBanner(config);
                    loadCallback.onFailure("No Banner Container");
                }
            }
        }

        @Override
        public void onAdOpened() {
            Logger.d(TAG + " onAdOpened !");
        }
    }

}
