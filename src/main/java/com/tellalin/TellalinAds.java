/*
 * Static facade over the AdManager singleton. setTellalinConfig stores the app id, key, activity
 * and application context, then loads the networks; Iga.sendTracker reads that stored context, so
 * setTellalinConfig has to run first. Every cache, show, load and request call wraps its placement
 * name, reward flag and format in a new AdConfig and hands it, with the delegate, to the manager.
 * The out-stream calls pass a player fragment instead. Nested classes group the calls per ad kind
 * and declare the delegate each kind reports to.
 */
package com.tellalin;

import android.app.Activity;
import android.content.Context;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ListView;

import com.tellalin.sdk.AdConfig;
import com.tellalin.sdk.AdManager;
import com.tellalin.sdk.adnetworks.AdFormat;
import com.tellalin.sdk.banners.TellalinBannerView;
import com.tellalin.sdk.debugging.Logger;
import com.tellalin.sdk.models.TellalinAdViewConfig;
import com.tellalin.sdk.pokktnativead.TellalinNativeAd;
import com.tellalin.sdk.pokktnativead.TellalinNativeAdType;
import com.tellalin.sdk.userinterface.view.fragments.ListAdFragment;
import com.tellalin.sdk.userinterface.view.fragments.OsvadAdFragment;
import com.tellalin.sdk.userinterface.view.fragments.ViewGroupAdFragment;

/**
 * The SDK's public entry point. Ads are asked for by screen name (placement), and each step of an
 * ad is reported to the delegate given with the request.
 */
public class TellalinAds {
    /**
     * A single mutable instance that getDataAccessConsent() returns to every caller; callers set
     * its flags in place, and no copy is made.
     */
    private static final ConsentInfo consentInfo = new ConsentInfo();

    public static void setTellalinConfig(String appId, String securityKey, Activity activity) {
        // The singleton's public fields are written directly, and loadNetworks() runs last so that
        // the id, key and both contexts are already set when it starts.
        AdManager manager = AdManager.getInstance();
        manager.context = activity.getApplicationContext();
        manager.activity = activity;
        manager.appId = appId;
        manager.securityKey = securityKey;
        manager.loadNetworks();
    }

    /**
     * Overwrites any earlier id on the manager; nothing is checked here, and null is stored as
     * given.
     */
    public static void setThirdPartyUserId(String userId) {
        AdManager.getInstance().thirdPartyUserId = userId;
    }

    /**
     * Replaces the manager's player view config without validating it.
     */
    public static void setAdPlayerViewConfig(TellalinAdViewConfig config) {
        AdManager.getInstance().adPlayerViewConfig = config;
    }

    public static ConsentInfo getDataAccessConsent() {
        return consentInfo;
    }

    /**
     * The user's data consent under GDPR.
     */
    public static class ConsentInfo {
        public boolean isGDPRApplicable;
        public boolean isGDPRConsentAvailable;

        /**
         * Only non-personalised ads may be asked for.
         */
        public boolean isGDPRRestricted() {
            // Example: applicable true and consent false gives true. If GDPR does not apply, the
            // result is false whatever the consent flag holds.
            return isGDPRApplicable && !isGDPRConsentAvailable;
        }
    }

    public static class Debugging {
        /**
         * The context argument is unused; only the static Logger flag changes, and it changes for
         * the whole process.
         */
        public static void shouldDebug(Context context, boolean shouldDebug) {
            Logger.shouldLog = shouldDebug;
        }
    }

    /**
     * The rewarded and non-rewarded entry points differ only in the isRewarded flag they pass to
     * cache() or show().
     */
    public static class VideoAd {
        public static void cacheRewardedWithDelegate(String screenName, VideoAdDelegate delegate) {
            cache(screenName, true, delegate);
        }

        public static void cacheNonRewardedWithDelegate(String screenName, VideoAdDelegate delegate) {
            cache(screenName, false, delegate);
        }

        public static void showRewardedWithDelegate(String screenName, VideoAdDelegate delegate) {
            show(screenName, true, delegate);
        }

        public static void showNonRewardedWithDelegate(String screenName, VideoAdDelegate delegate) {
            show(screenName, false, delegate);
        }

        /**
         * A fresh VIDEO config is built on each call. Caching and then showing with the same
         * screen name and flag therefore produce configs that AdConfig.equals treats as equal.
         */
        private static void cache(String screenName, boolean isRewarded, VideoAdDelegate delegate) {
            AdManager.getInstance().cacheAd(AdConfig.createWith(screenName, isRewarded, AdFormat.VIDEO), delegate);
        }

        private static void show(String screenName, boolean isRewarded, VideoAdDelegate delegate) {
            AdManager.getInstance().showAd(AdConfig.createWith(screenName, isRewarded, AdFormat.VIDEO), delegate);
        }

        /**
         * Every callback carries the screen name and reward flag of the request it belongs to.
         */
        public interface VideoAdDelegate {
            void videoAdCachingCompleted(String screenName, boolean isRewarded, double vc);

            void videoAdCachingFailed(String screenName, boolean isRewarded, String error);

            void videoAdDisplayed(String screenName, boolean isRewarded);

            void videoAdClicked(String screenName, boolean isRewarded);

            void videoAdSkipped(String screenName, boolean isRewarded);

            void videoAdCompleted(String screenName, boolean isRewarded);

            void videoAdGratified(String screenName, boolean isRewarded, double reward);

            void videoAdClosed(String screenName, boolean isRewarded);

            void videoAdFailedToShow(String screenName, boolean isRewarded, String error);
        }
    }

    /**
     * Only non-rewarded calls exist here, so isRewarded is always false in these configs.
     */
    public static class Interstitial {
        public static void cacheNonRewardedWithDelegate(String screenName, InterstitialDelegate delegate) {
            AdManager.getInstance().cacheAd(AdConfig.createWith(screenName, false, AdFormat.INTERSTITIAL), delegate);
        }

        public static void showNonRewardedWithDelegate(String screenName, InterstitialDelegate delegate) {
            AdManager.getInstance().showAd(AdConfig.createWith(screenName, false, AdFormat.INTERSTITIAL), delegate);
        }

        /**
         * The same nine callbacks as VideoAdDelegate under interstitial names, so one object can
         * implement both interfaces without a clash.
         */
        public interface InterstitialDelegate {
            void interstitialCachingCompleted(String screenName, boolean isRewarded, double vc);

            void interstitialCachingFailed(String screenName, boolean isRewarded, String error);

            void interstitialDisplayed(String screenName, boolean isRewarded);

            void interstitialClicked(String screenName, boolean isRewarded);

            void interstitialSkipped(String screenName, boolean isRewarded);

            void interstitialCompleted(String screenName, boolean isRewarded);

            void interstitialGratified(String screenName, boolean isRewarded, double reward);

            void interstitialClosed(String screenName, boolean isRewarded);

            void interstitialFailedToShow(String screenName, boolean isRewarded, String error);
        }
    }

    public static class NativeAd {
        public static void requestNativeAd(String screenName, NativeAdsDelegate delegate, TellalinNativeAdType type) {
            // The format comes from the native ad type. The type is also stored on the config, so
            // two requests that differ only in type stay unequal under AdConfig.equals.
            AdConfig config = AdConfig.createWith(screenName, false, type.getAdFormat());
            config.tellalinNativeAdType = type;
            AdManager.getInstance().requestNativeAd(config, delegate);
        }

        public interface NativeAdsDelegate {
            void adReady(String screenName, TellalinNativeAd nativeAd);

            void adFailed(String screenName, String error, TellalinNativeAdType type);

            void adClosed(String screenName, TellalinNativeAdType type);
        }
    }

    /**
     * Banners in a TellalinBannerView the app placed; its size picks the banner's size.
     */
    public static class Banner {
        public static void loadBanner(String screenName, TellalinBannerView bannerView, BannerDelegate delegate) {
            AdConfig config = AdConfig.createWith(screenName, false, AdFormat.BANNER);
            float density = bannerView.getResources().getDisplayMetrics().density;
            // Width and height are read in pixels and divided by density to get dp. For example, a
            // 960x150 px view at density 3.0 gives 320x50, and the cast truncates 1000/3.0 to 333.
            // Before the view is laid out, both values are 0.
            config.sWidth = (int) (bannerView.getWidth() / density);
            config.sHeight = (int) (bannerView.getHeight() / density);
            // The config is kept on the view so destroyBanner can hand the same config back to the
            // network later.
            bannerView.config = config;
            AdManager.getInstance().loadBanner(config, bannerView, delegate);
        }

        public static void destroyBanner(TellalinBannerView bannerView) {
            // Works whether or not a banner loaded: the network step runs only when a network is
            // attached, and clearing it makes a second call skip that step. Child views are
            // removed in every case.
            if (bannerView.network != null) {
                bannerView.network.destroyBannerAd(bannerView.config);
                bannerView.network = null;
            }
            bannerView.removeAllViews();
        }

        public interface BannerDelegate {
            void bannerLoaded(String screenName);

            void bannerLoadFailed(String screenName, String error);
        }
    }

    /**
     * In-game ad assets (FU, BANNER, HOARDING and COLLECTIBLE) of a category.
     */
    public static class Iga {
        public static void loadAssets(String category, IgaDelegate delegate) {
            // The category fills the screen-name slot of a non-rewarded BRANDING config.
            AdManager.getInstance().loadIga(AdConfig.createWith(category, false, AdFormat.BRANDING), delegate);
        }

        /**
         * Fires the asset's click tracker: result 1 the first, any other the second.
         */
        public static void sendTracker(int result, String assetType) {
            // Depends on setTellalinConfig having stored the context on the manager.
            AdManager manager = AdManager.getInstance();
            manager.igaAssetLoader.sendTracker(manager.context, result, assetType);
        }

        public interface IgaDelegate {
            void igaAssetsReady(String category, String assetsJson);

            void igaAssetsFailed(String category, String error);
        }
    }

    /**
     * Out-stream video ads placed in the app's content: a row of a list, a view group, or the ad
     * slot (the element with id "osvad") of a web page. Each plays while it is in view.
     */
    public static class OSAds {
        /**
         * The ad becomes row position of the list, whose adapter must be a BaseAdapter.
         */
        public static void showInList(String screenName, ListView listView, int position, Activity activity, OSAdsDelegate delegate) {
            // A new player is made on each call and bound to its host before the manager receives
            // it together with the screen name and delegate.
            ListAdFragment player = new ListAdFragment();
            player.init(listView, activity, position);
            AdManager.getInstance().showOutStreamAd(screenName, player, delegate);
        }

        /**
         * The ad is added to the container, which is made 300 px high.
         */
        public static void showInViewGroup(String screenName, ViewGroup container, Activity activity, OSAdsDelegate delegate) {
            ViewGroupAdFragment player = new ViewGroupAdFragment();
            player.init(container, activity);
            AdManager.getInstance().showOutStreamAd(screenName, player, delegate);
        }

        /**
         * Same flow as showInList and showInViewGroup; only the player type and the host it is
         * bound to differ.
         */
        public static void showInWebView(String screenName, WebView webView, Activity activity, OSAdsDelegate delegate) {
            OsvadAdFragment player = new OsvadAdFragment();
            player.init(activity, webView);
            AdManager.getInstance().showOutStreamAd(screenName, player, delegate);
        }

        /**
         * Unlike the other delegates, these callbacks carry only the screen name, with no reward
         * flag.
         */
        public interface OSAdsDelegate {
            void adReady(String screenName);

            void adFailed(String screenName, String error);

            void adDisplayed(String screenName);

            void adCompleted(String screenName);

            void adClosed(String screenName);
        }
    }
}
