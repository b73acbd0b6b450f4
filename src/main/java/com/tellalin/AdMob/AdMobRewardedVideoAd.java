/*
 * Loads and shows AdMob rewarded videos for the SDK's AdManager. cacheAd resolves an ad unit id
 * from the network's screen mapping, picking the rewarded or non-rewarded entry by
 * config.isRewarded, takes a RewardedVideoAd from MobileAds, loads it with that id and attaches
 * the inner listener. The listener stores the ad in rewardedAds under the unit id and answers
 * cacheCallback for a pending load; showAd shows the stored ad, and onRewarded forwards the reward
 * amount only for rewarded configs. currentConfig locks calls to one config until a close, load
 * failure, timeout or reported failure clears it.
 */
package com.tellalin.AdMob;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import com.google.ads.mediation.admob.AdMobAdapter;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.reward.RewardItem;
import com.google.android.gms.ads.reward.RewardedVideoAd;
import com.google.android.gms.ads.reward.RewardedVideoAdListener;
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

public class AdMobRewardedVideoAd {
    public static final String TAG = AdMobRewardedVideoAd.class.getName();
    public AdNetworkInfo networkInfo;
    /**
     * False while a load is pending; a load result, close, timeout or failed cacheAd sets it true
     * so later results skip cacheCallback.
     */
    public boolean cacheCompleted;
    /**
     * Replaced by each cacheAd that starts a load; the listener answers whichever callback is
     * current.
     */
    public Callbacks.WithSuccessAndFailure<Double, String> cacheCallback;
    /**
     * Loaded ads keyed by resolved ad unit id; filled on load, and a key is dropped on close or
     * when showAd finds its ad missing or unloaded.
     */
    public Map<String, RewardedVideoAd> rewardedAds = new HashMap<String, RewardedVideoAd>();
    public String testDeviceIds = "";
    /**
     * Shared config lock; null lets any config cache or show.
     */
    public AdConfig currentConfig = null;

    public AdMobRewardedVideoAd(AdNetworkInfo networkInfo, String testDeviceIds) {
        this.networkInfo = networkInfo;
        this.testDeviceIds = testDeviceIds;
    }

    /**
     * Handles events for one load; the unit id and ad are set before loading so
     * onRewardedVideoAdLoaded files the ad under the right key.
     */
    private class RewardedVideoListener implements RewardedVideoAdListener {
        public final AdConfig config;
        public String adUnitId = "";
        public RewardedVideoAd ad = null;

        public RewardedVideoListener(AdConfig config) {
            this.config = config;
        }

        public void setAd(RewardedVideoAd ad) {
            this.ad = ad;
        }

        public void setAdUnitId(String adUnitId) {
            this.adUnitId = adUnitId;
        }

        @Override
        public void onRewardedVideoAdLoaded() {
            Logger.d(TAG + " onAdLoadSucceeded !");
            // Stored even after a timeout, so a late ad stays showable; only the callback is
            // skipped.
            rewardedAds.put(adUnitId, ad);

            if (!cacheCompleted) {
                cacheCompleted = true;
                // Success carries the value 0 whatever was loaded.
                cacheCallback.onSuccess((double) 0);
            }
        }

        @Override
        public void onRewardedVideoAdOpened() {
            Logger.d(TAG + " onAdOpened !");
            AdManager.getInstance().getDelegateHelper().notifyAdDisplayed(config, networkInfo);
        }

        @Override
        public void onRewardedVideoStarted() {
        }

        @Override
        public void onRewardedVideoAdClosed() {
            Logger.d(TAG + " onAdClosed !");
            // No completion notice is sent here; the entry is dropped, the lock freed and any
            // pending attempt marked finished before AdManager hears of the close.
            rewardedAds.remove(adUnitId);
            currentConfig = null;
            cacheCompleted = true;
            AdManager.getInstance().adClosed(config, networkInfo);
        }

        @Override
        public void onRewarded(RewardItem rewardItem) {
            // Non-rewarded configs get no gratification even when AdMob reports a reward; the
            // amount is passed on as the RewardItem gives it.
            if (config.isRewarded) {
                AdManager.getInstance().getDelegateHelper().notifyAdGratified(config, rewardItem.getAmount(), networkInfo);
            }
        }

        @Override
        public void onRewardedVideoAdLeftApplication() {
        }

        @Override
        public void onRewardedVideoAdFailedToLoad(int errorCode) {
            // Only a pending load reports the error code and frees the lock; a late failure after
            // a timeout or success is ignored.
            if (!cacheCompleted) {
                currentConfig = null;
                cacheCompleted = true;
                cacheCallback.onFailure("Ad Load Failed ! " + errorCode);
            }
        }
    }

    /**
     * Marks the attempt finished so a late result skips cacheCallback, and frees the lock for
     * another config.
     */
    public void onTimeout() {
        cacheCompleted = true;
        currentConfig = null;
        Logger.e(TAG + " Time Out In Fetching Ad");
    }

    public void showAd(AdConfig config, Callbacks.WithOnlyFailure<String> failureHandler) {

        String screenName = "";
        Logger.d(TAG + " show Video ad called !");
        try {
            screenName = resolveScreenName(config);
            // Empty means no mapping and no config.screenName, so nothing can be shown.
            if (TextUtils.isEmpty(screenName)) {
                rewardedAds.remove(screenName);
                reportFailure(failureHandler);
                return;
            }

            // check if caching or availability check has been made with different AdConfig
            if (currentConfig != null && !config.equals(currentConfig)) {
                failureHandler.onFailure("Fetch Ad Failed. Wrong AdConfig.");
                return;
            } else if (currentConfig == null) {
                currentConfig = config.cloneConfig();
            }

            RewardedVideoAd rewardedAd = rewardedAds.get(screenName);

            // Missing or unloaded ads are dropped; reportFailure frees the lock and always reports
            // the same message.
            if (rewardedAd == null || !rewardedAd.isLoaded()) {
                Logger.d(TAG + " No Ad is currently available !");
                rewardedAds.remove(screenName);
                reportFailure(failureHandler);
            } else {
                rewardedAd.show();
            }
        } catch (Throwable e) {
            rewardedAds.remove(screenName);
            reportFailure(failureHandler);
        }
    }

    private void reportFailure(Callbacks.WithOnlyFailure<String> failureHandler) {
        currentConfig = null;
        failureHandler.onFailure("Ad Not Available !");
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
                // The entry depends on the reward flag: with only {"AdMob_Rewarded_Video":
                // {"network_screen": "r1"}} mapped, a rewarded config resolves to r1 while a
                // non-rewarded one falls back to config.screenName.
                if (config.isRewarded) {
                    String screenInfo = mapObj.optString("AdMob_Rewarded_Video");
                    if (!TextUtils.isEmpty(screenInfo)) {
                        JSONObject screenInfoObj = new JSONObject(screenInfo);
                        networkScreen = screenInfoObj.optString("network_screen", "").trim();
                    }
                } else {
                    String screenInfo = mapObj.optString("AdMob_Non_Rewarded_Video");
                    if (!TextUtils.isEmpty(screenInfo)) {
                        JSONObject screenInfoObj = new JSONObject(screenInfo);
                        networkScreen = screenInfoObj.optString("network_screen", "").trim();
                    }
                }
            } catch (Exception e) {
                Logger.printStackTrace(TAG + " Invalid Mapping Json", e);
            }
        }
        // Trimmed empty text, a missing key or invalid JSON all fall back to config.screenName.
        return networkScreen.length() == 0 ? config.screenName : networkScreen;
    }

    public void cacheAd(final AdConfig config, Callbacks.WithSuccessAndFailure<Double, String> callback, Context context) {
        Logger.d(TAG + " cache Ad called !");
        final RewardedVideoListener listener = new RewardedVideoListener(config);
        try {
            String screenName = resolveScreenName(config);
            if (TextUtils.isEmpty(screenName)) {
                callback.onFailure("Ad Caching Failed");
                return;
            }
            // check if cache or availability check has been made with different AdConfig
            if (currentConfig != null && !config.equals(currentConfig)) {
                callback.onFailure("Fetch Ad Failed. Wrong AdConfig.");
                return;
            } else if (currentConfig == null) {
                currentConfig = config.cloneConfig();
            }
            // Same key as screenName; an ad that is already loaded answers success without a new
            // request.
            RewardedVideoAd rewardedAd = rewardedAds.get(resolveScreenName(config));
            if (rewardedAd != null && rewardedAd.isLoaded()) {
                callback.onSuccess((double) 0);
                return;
            }
            this.cacheCallback = callback;
            // The instance comes from MobileAds instead of a constructor, and the unit id is
            // passed to loadAd rather than set on the ad.
            rewardedAd = MobileAds.getRewardedVideoAdInstance(context);
            listener.setAdUnitId(screenName);
            listener.setAd(rewardedAd);

            // create new request
            AdRequest.Builder adRequestBuilder = new AdRequest.Builder();
            Bundle bundle;
            // add test device id
            if (testDeviceIds != null && testDeviceIds.length() > 0) {
                // Comma-separated ids are passed untrimmed; npa=1 for restricted consent is added
                // in both branches.
                for (String device : Arrays.asList(testDeviceIds.split(","))) {
                    Logger.d(TAG + " Test Device Id for AdMob: " + device);
                    adRequestBuilder.addTestDevice(device);
                }
                if (TellalinAds.getDataAccessConsent().isGDPRRestricted()) {
                    bundle = new Bundle();
                    bundle.putString("npa", "1");
                    adRequestBuilder.addNetworkExtrasBundle(AdMobAdapter.class, bundle);
                }
                // request new ad
                rewardedAd.loadAd(screenName, adRequestBuilder.build());
            } else {
                if (TellalinAds.getDataAccessConsent().isGDPRRestricted()) {
                    bundle = new Bundle();
                    bundle.putString("npa", "1");
                    adRequestBuilder.addNetworkExtrasBundle(AdMobAdapter.class, bundle);
                }
                // request new ad
                rewardedAd.loadAd(screenName, adRequestBuilder.build());
            }
            // Set pending before the listener is attached; the listener is the only code that
            // answers cacheCallback for this load.
            cacheCompleted = false;
            // assign ad listener
            rewardedAd.setRewardedVideoAdListener(listener);
        } catch (Throwable e) {
            // Any setup error counts as a finished attempt and releases the lock before failure is
            // reported.
            currentConfig = null;
            cacheCompleted = true;
            Logger.printStackTrace(TAG + " Cache Ad Failed", e);
            callback.onFailure("Ad Caching Failed");
        }
    }

    public boolean isAdAvailable(AdConfig config) {
        try {
            // check if availability check has been made with different AdConfig
            if (!TextUtils.isEmpty(resolveScreenName(config)) && currentConfig != null && !config.equals(currentConfig)) {
                Logger.d(TAG + " Fetch Ad Failed. Wrong AdConfig.");
                return false;
            }

            RewardedVideoAd rewardedAd = rewardedAds.get(resolveScreenName(config));

            if (rewardedAd != null && rewardedAd.isLoaded()) {
                Logger.d(TAG + " ad is available and ready !!");
                return true;
            }
        } catch (Throwable e) {
            Logger.printStackTrace(TAG + " Failed to find availability", e);
        }

        // Errors, missing ads and unloaded ads all give false.
        return false;
    }
}
