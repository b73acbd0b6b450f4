package com.tellalin.sdk;

import android.app.Activity;
import android.content.Context;

import com.tellalin.TellalinAds;
import com.tellalin.sdk.adnetworks.AdNetworkInfo;
import com.tellalin.sdk.debugging.Logger;
import com.tellalin.sdk.models.TellalinAdViewConfig;
import com.tellalin.sdk.userinterface.view.fragments.OutStreamFragment;

import java.util.HashMap;

/**
 * The SDK's runtime: it owns the ad networks, picks one per request and relays the ad events to
 * the publisher's delegates.
 */
public class AdManager {
    private static final AdManager instance = new AdManager();
    public Context context;
    public Activity activity;
    public String appId;
    public String securityKey;
    public String thirdPartyUserId;
    public TellalinAdViewConfig adPlayerViewConfig = new TellalinAdViewConfig();
    public final DelegateHelper delegateHelper = new DelegateHelper();

    // SKELETON: hold the initialised AdNetworks, choose one per AdConfig (isInitialised, supportsAdConfig) for cache/show/banner, and start IgaAssetLoader.loadIga with them

    public static AdManager getInstance() {
        return instance;
    }

    public DelegateHelper getDelegateHelper() {
        return delegateHelper;
    }

    public TellalinAdViewConfig getAdPlayerViewConfig() {
        return adPlayerViewConfig;
    }

    public void adClosed(AdConfig config, AdNetworkInfo networkInfo) {
        // SKELETON: tell the config's network (AdNetwork.adClosed) and report the close to the publisher's delegate
        Logger.d("ad closed: " + config.toStringForLog());
    }

    public void adFailedToShow(AdConfig config, String message, AdNetworkInfo networkInfo) {
        // SKELETON: report the failure to show to the publisher's delegate
        Logger.e(message);
    }

    /**
     * assetsJson maps FU, BANNER, HOARDING and COLLECTIBLE to their downloaded assets.
     */
    public void igaAssetsReady(AdConfig config, String assetsJson) {
        // SKELETON: hand the in-game ad assets to the game's IGA delegate
        Logger.d("IGA assets ready: " + assetsJson);
    }

    public void igaAssetsFailed(AdConfig config, String message) {
        // SKELETON: report the failed in-game ad load to the game's IGA delegate
        Logger.e("IGA assets failed: " + message);
    }

    /**
     * The out-stream players started through TellalinAds.OSAds, by config, until they close.
     */
    public final HashMap<AdConfig, OutStreamFragment> playerContainers = new HashMap<>();

    public void removePlayerContainer(AdConfig config) {
        playerContainers.remove(config);
    }

    /**
     * The delegate of the live out-stream ad of the config, or null.
     */
    public TellalinAds.OSAds.OSAdsDelegate getOSAdsDelegate(AdConfig config) {
        OutStreamFragment player = playerContainers.get(config);
        return player != null ? player.osAdsDelegate : null;
    }

    /**
     * Relays an ad's events to the delegate the publisher gave for its screen.
     */
    public static class DelegateHelper {
        public void notifyAdReady(AdConfig config, AdNetworkInfo networkInfo) {
            TellalinAds.OSAds.OSAdsDelegate delegate = getInstance().getOSAdsDelegate(config);
            if (delegate != null) delegate.adReady(config.screenName);
        }

        public void notifyAdDisplayed(AdConfig config, AdNetworkInfo networkInfo) {
            // SKELETON: report the ad as displayed to the delegate of the config's screen
        }

        public void notifyAdClicked(AdConfig config, AdNetworkInfo networkInfo) {
            // SKELETON: report the click to the delegate of the config's screen
        }

        public void notifyAdCompleted(AdConfig config, AdNetworkInfo networkInfo) {
            // SKELETON: report the ad as completed to the delegate of the config's screen
        }

        /**
         * The user earned the reward amount.
         */
        public void a(AdConfig config, double reward, AdNetworkInfo networkInfo) {
            // SKELETON: report the reward to the delegate of the config's screen (gratified)
        }

        public void notifyAdFailed(AdConfig config, String message, AdNetworkInfo networkInfo) {
            // SKELETON: report the playback failure to the delegate of the config's screen
        }

        public void notifyFeedback(AdConfig config, AdNetworkInfo networkInfo) {
            // SKELETON: report that the user reported the ad to the delegate of the config's screen
        }
    }
}
