/*
 * Loads and shows AdMob interstitials on behalf of the SDK's AdManager. cacheAd resolves an ad
 * unit id from the network's screen mapping JSON, falling back to config.screenName, then builds
 * an InterstitialAd and loads it on the UI thread. The inner listener stores the loaded ad in
 * adCache under that unit id and answers cacheCallback; showAd and isAdAvailable look up the same
 * key, and closing the ad drops the entry. currentConfig is a shared lock: the first cacheAd or
 * showAd stores a clone, and calls with an unequal config are refused until a close, load failure,
 * timeout or reported failure clears it.
 */
package com.tellalin.AdMob;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import com.google.ads.mediation.admob.AdMobAdapter;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.tellalin.TellalinAds;
import com.tellalin.sdk.AdConfig;
import com.tellalin.sdk.AdManager;
import com.tellalin.sdk.adnetworks.AdNetworkInfo;
import com.tellalin.sdk.debugging.Logger;
import com.tellalin.sdk.listeners.Callbacks;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class AdMobInterstitialAd {
    public static final String TAG = AdMobInterstitialAd.class.getName();
    public AdNetworkInfo networkInfo;
    /**
     * False while a load is pending; the first load result, a timeout or a failed cacheAd sets it
     * true, so later results skip cacheCallback.
     */
    public boolean cacheCompleted;
    /**
     * Set by the latest cacheAd that starts a load, so a newer request replaces the callback an
     * older load would reach.
     */
    public Callbacks.WithSuccessAndFailure<Double, String> cacheCallback;
    /**
     * Loaded ads keyed by resolved ad unit id; onAdLoaded fills it, and a key is dropped on close
     * or when showAd finds its ad missing or unloaded.
     */
    public Map<String, InterstitialAd> adCache = new HashMap<String, InterstitialAd>();
    public String testDeviceIds = "";
    /**
     * Config lock shared by cacheAd, showAd and isAdAvailable; null lets any config proceed.
     */
    public AdConfig currentConfig = null;

    public AdMobInterstitialAd(AdNetworkInfo networkInfo, String testDeviceIds) {
        this.networkInfo = networkInfo;
        this.testDeviceIds = testDeviceIds;
    }

    /**
     * Receives AdMob events for one load; adUnitId and ad are set before the load so onAdLoaded
     * stores the right ad under the right key.
     */
    private class InterstitialListener extends AdListener {
        public AdConfig config;
        public String adUnitId = "";
        public InterstitialAd ad = null;

        public InterstitialListener(AdConfig config) {
            this.config = config;
        }

        public void setAd(InterstitialAd ad) {
            this.ad = ad;
        }

        public void setAdUnitId(String adUnitId) {
            this.adUnitId = adUnitId;
        }

        @Override
        public void onAdClosed() {
            Logger.d(TAG + " onAdClosed !");
            // Dropping the shown ad means the next showAd needs a fresh cacheAd; completion is
            // notified before adClosed, then the lock is released.
            adCache.remove(adUnitId);
            AdManager.getInstance().getDelegateHelper().notifyAdCompleted(config, networkInfo);
            AdManager.getInstance().adClosed(config, networkInfo);
            currentConfig = null;
        }

        @Override
        public void onAdFailedToLoad(int errorCode) {
            // Only a pending load reports failure; after a timeout or an earlier result the error
            // is dropped.
            if (!cacheCompleted) {
                cacheCompleted = true;
                cacheCallback.onFailure("Ad Load Failed ! " + errorCode);
                currentConfig = null;
            }
        }

        @Override
        public void onAdLeftApplication() {
        }

        @Override
        public void onAdOpened() {
            Logger.d(TAG + " onAdOpened !");
            AdManager.getInstance().getDelegateHelper().notifyAdDisplayed(config, networkInfo);
        }

        @Override
        public void onAdLoaded() {
            Logger.d(TAG + " onAdLoadSucceeded !");
            // Stored even when the attempt already timed out, so a late ad can still be shown;
            // only the callback is skipped.
            adCache.put(adUnitId, ad);

            if (!cacheCompleted) {
                cacheCompleted = true;
                cacheCallback.onSuccess((double) 0);
            }
        }
    }

    /**
     * Marks the attempt finished so a late load result skips cacheCallback, and frees the lock for
     * another config.
     */
    public void onTimeout() {
        cacheCompleted = true;
        currentConfig = null;
        Logger.e(TAG + " Time Out In Fetching Ad");
    }

    public void showAd(AdConfig config, Callbacks.WithOnlyFailure<String> failureHandler) {

        String screenName = "";
        Logger.d(TAG + " show Interstitial called !");
        try {
            screenName = resolveScreenName(config);
            // Empty means neither a mapping nor config.screenName gave an ad unit id.
            if (TextUtils.isEmpty(screenName)) {
                adCache.remove(screenName);
                reportFailure("Ad Not Available !", failureHandler);
                return;
            }

            // Check if availability check has been made with different AdConfig
            if (currentConfig != null && !config.equals(currentConfig)) {
                failureHandler.onFailure("Fetch Ad Failed. Wrong AdConfig.");
                return;
            } else if (currentConfig == null) {
                currentConfig = config.cloneConfig();
            }

            InterstitialAd interstitialAd = adCache.get(screenName);

            // A missing or unloaded ad is dropped and reported; reportFailure also releases the
            // lock.
            if (interstitialAd == null || !interstitialAd.isLoaded()) {
                Logger.d(TAG + " No Ad is currently available !");
                adCache.remove(screenName);
                reportFailure("Ad Not Available !", failureHandler);
            } else {
                interstitialAd.show();
            }
        } catch (Throwable e) {
            adCache.remove(screenName);
            reportFailure("Ad Not Available !", failureHandler);
        }
    }

    /**
     * Releases the lock before notifying, so the handler may start a cacheAd with another config.
     */
    private void reportFailure(String message, Callbacks.WithOnlyFailure<String> failureHandler) {
        currentConfig = null;
        failureHandler.onFailure(message);
    }

    /**
     * 為 tellalin screenname 找到 mapping 的 ad network screenname
     *
     * @param config
     * @return mapping 到的 screenname，如果找不到則返回 config.screenName
     */
    private String resolveScreenName(AdConfig config) {
        String networkScreen = "";

        if (networkInfo.getCustomData().containsKey("screens_mapping_data")) {
            try {
                JSONObject mapObj = new JSONObject((String) networkInfo.getCustomData().get("screens_mapping_data"));
                String screenInfo = mapObj.optString("AdMob_Interstitial");
                if (!TextUtils.isEmpty(screenInfo)) {
                    JSONObject screenInfoObj = new JSONObject(screenInfo);
                    networkScreen = screenInfoObj.optString("network_screen", "").trim();
                }
            } catch (Exception e) {
                Logger.printStackTrace(TAG + " Invalid Mapping Json", e);
            }
        }
        // Example: with screens_mapping_data {"AdMob_Interstitial": {"network_screen": " u1 "}}
        // the inner object is read as text, reparsed and trimmed to u1; a missing key, empty
        // network_screen or invalid JSON yields config.screenName.
        return networkScreen.length() == 0 ? config.screenName : networkScreen;
    }

    public void cacheAd(final AdConfig config, Callbacks.WithSuccessAndFailure<Double, String> callback, Context context) {
        final InterstitialListener listener = new InterstitialListener(config);
        Logger.d(TAG + " cache Ad called !");
        try {
            String screenName = resolveScreenName(config);
            if (TextUtils.isEmpty(screenName)) {
                callback.onFailure("Ad Caching Failed");
                return;
            }

            // Check if cache or availability check has been made with different AdConfig
            if (currentConfig != null && !config.equals(currentConfig)) {
                callback.onFailure("Fetch Ad Failed. Wrong AdConfig.");
                return;
            } else if (currentConfig == null) {
                currentConfig = config.cloneConfig();
            }

            // Same key as screenName; an ad that is already loaded answers success at once and no
            // request is made.
            InterstitialAd interstitialAd = adCache.get(resolveScreenName(config));

            if (interstitialAd != null && interstitialAd.isLoaded()) {
                callback.onSuccess((double) 0);
                return;
            }

            this.cacheCallback = callback;
            final InterstitialAd newAd = new InterstitialAd(context);
            newAd.setAdUnitId(screenName);

            listener.setAdUnitId(screenName);

            listener.setAd(newAd);

            ((Activity) context).runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // create new request
                    AdRequest.Builder adRequestBuilder = new AdRequest.Builder();
                    Bundle bundle;
                    // add test device id
                    if (testDeviceIds != null && testDeviceIds.length() > 0) {
                        // Ids are split on commas and passed as they are, without trimming.
                        for (String device : Arrays.asList(testDeviceIds.split(","))) {
                            Logger.d(TAG + " Test Device Id for AdMob: " + device);
                            adRequestBuilder.addTestDevice(device);
                        }
                        // With restricted consent, npa=1 asks AdMob for non-personalized ads; both
                        // branches apply it, with or without test devices.
                        if (TellalinAds.getDataAccessConsent().isGDPRRestricted()) {
                            bundle = new Bundle();
                            bundle.putString("npa", "1");
                            adRequestBuilder.addNetworkExtrasBundle(AdMobAdapter.class, bundle);
                        }
                    } else {
                        if (TellalinAds.getDataAccessConsent().isGDPRRestricted()) {
                            bundle = new Bundle();
                            bundle.putString("npa", "1");
                            adRequestBuilder.addNetworkExtrasBundle(AdMobAdapter.class, bundle);
                        }
                    }

                    // request new ad
                    newAd.loadAd(adRequestBuilder.build());
                    newAd.setAdListener(listener);
                }
            });
            cacheCompleted = false;
        } catch (Throwable e) {
            currentConfig = null;
            // A failed setup counts as finished and frees the lock so another cacheAd can run.
            cacheCompleted = true;
            Logger.printStackTrace(TAG + " Cache Ad failed", e);
            callback.onFailure("Ad Caching Failed");
        }
    }

    public boolean isAdAvailable(AdConfig config) {
        try {
            // Check if availability check has been made with different AdConfig
            if (!TextUtils.isEmpty(resolveScreenName(config)) && currentConfig != null && !config.equals(currentConfig)) {
                Logger.d(TAG + " Fetch Ad Failed. Wrong AdConfig.");
                return false;
            }

            InterstitialAd interstitialAd = adCache.get(resolveScreenName(config));

            if (interstitialAd != null && interstitialAd.isLoaded()) {
                Logger.d(TAG + " ad is available and ready !");
                return true;
            }
        } catch (Throwable e) {
            Logger.printStackTrace(TAG + " Failed to find availability", e);
        }

        return false;
    }
}
