/*
 * Runs the SDK from one shared instance. It fetches a JSON network configuration in the
 * background, builds the networks on the main thread, and then serves cache, show, native, banner,
 * in-game and out-stream requests from them. Requests made while the list is still null wait in
 * pending and run in order once initNetworks sets it. Caching, native and banner requests walk the
 * networks in configuration order through a single ListIterator, each failure moving on to the
 * next network; caching and banner attempts are each bounded by a main-thread timer keyed by
 * config. Ad events come back through DelegateHelper, which finds the publisher's delegate by
 * config and calls the method that fits its type.
 */
package com.tellalin.sdk;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.tellalin.TellalinAds;
import com.tellalin.sdk.adnetworks.AdFormat;
import com.tellalin.sdk.adnetworks.AdNetwork;
import com.tellalin.sdk.adnetworks.AdNetworkInfo;
import com.tellalin.sdk.adnetworks.TellalinNetwork;
import com.tellalin.sdk.banners.BannerUnit;
import com.tellalin.sdk.banners.TellalinBannerView;
import com.tellalin.sdk.debugging.Logger;
import com.tellalin.sdk.enums.OutStreamVideoType;
import com.tellalin.sdk.iga.IgaAssetLoader;
import com.tellalin.sdk.listeners.Callbacks;
import com.tellalin.sdk.models.TellalinAdViewConfig;
import com.tellalin.sdk.models.adcampaign.AdCampaign;
import com.tellalin.sdk.pokktnativead.TellalinNativeAd;
import com.tellalin.sdk.pokktnativead.TellalinNativeAdType;
import com.tellalin.sdk.userinterface.view.fragments.ListAdFragment;
import com.tellalin.sdk.userinterface.view.fragments.OsvadAdFragment;
import com.tellalin.sdk.userinterface.view.fragments.OutStreamFragment;
import com.tellalin.sdk.userinterface.view.fragments.ViewGroupAdFragment;
import com.tellalin.sdk.utils.StringUtils;
import com.tellalin.sdk.utils.TellalinStorage;

import org.json.JSONArray;
import org.json.JSONObject;

import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.ListIterator;
import java.util.Map;
import java.util.Scanner;

/**
 * The SDK's runtime: it owns the ad networks, picks one per request and relays the ad events to
 * the publisher's delegates.
 */
public class AdManager {
    /**
     * Created eagerly when the class loads, so getInstance always returns this same object, and
     * DelegateHelper reaches the players through it.
     */
    private static final AdManager instance = new AdManager();
    /**
     * A network that has not answered a cache or banner request by then is told so and the next one is tried.
     */
    public static final long CACHING_TIMEOUT = 30 * 1000L;
    /**
     * Used to look up the stored server URL in loadNetworks, and handed to each network in
     * initNetworks when no activity is set.
     */
    public Context context;
    /**
     * Preferred over context when networks are initialised.
     */
    public Activity activity;
    /**
     * Sent as the appId query parameter of the configuration request.
     */
    public String appId;
    public String securityKey;
    public String thirdPartyUserId;
    public TellalinAdViewConfig adPlayerViewConfig = new TellalinAdViewConfig();
    /**
     * Holds the config-to-delegate map that every request fills and every relayed event reads.
     */
    public final DelegateHelper delegateHelper = new DelegateHelper();
    /**
     * In the order of the network configuration; null until it is read.
     */
    public List<AdNetwork> networks;
    /**
     * Set while a configuration request is in flight so a second loadNetworks call does not start
     * another; cleared on the main thread when the answer arrives.
     */
    public boolean loadingNetworks;
    /**
     * Requests made before the networks are set up, run once they are.
     */
    public final List<Runnable> pending = new ArrayList<>();
    public final IgaAssetLoader igaAssetLoader = new IgaAssetLoader();
    /**
     * Bound to the main looper, so the configuration answer and every timeout run on the main
     * thread.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * One timer per config: a network answers one of the requests for a config, so a newer request's
     * timer replaces the older one's and either answer stops it.
     */
    private final Map<AdConfig, Runnable> timeouts = new HashMap<>();

    public static AdManager getInstance() {
        return instance;
    }

    public DelegateHelper getDelegateHelper() {
        return delegateHelper;
    }

    public TellalinAdViewConfig getAdPlayerViewConfig() {
        return adPlayerViewConfig;
    }

    /**
     * Asks the ad server for the app's network configuration (GET {server}/networks.json), unless
     * it is already there or on its way. Without an answer the app has no networks until the next
     * try.
     */
    public void loadNetworks() {
        // Only a non-empty list stops a new request, so after a failed load, which leaves an empty
        // list, calling this again retries.
        if (loadingNetworks || (networks != null && !networks.isEmpty())) {
            return;
        }
        loadingNetworks = true;
        final String url = TellalinStorage.getStore(context).getServerUrl() + "/networks.json?appId=" + appId;
        StringUtils.runInBackground(new Runnable() {
            @Override
            public void run() {
                // Stays the answer if the download fails, so networks still becomes an empty,
                // non-null list and the waiting requests are released to fail instead of waiting
                // forever.
                String config = "{\"networks\": []}";
                try (Scanner in = new Scanner(new URL(url).openStream(), "UTF-8")) {
                    // The \A delimiter matches only the start of input, so next() returns the
                    // whole body as one token; an empty body makes next() throw, which leaves the
                    // default in place.
                    config = in.useDelimiter("\\A").next();
                } catch (Exception e) {
                    Logger.printStackTrace("Could not load the network configuration", e);
                }
                final String answer = config;
                // Posted back to the main thread so networks, pending and loadingNetworks are
                // changed there and not on the background thread.
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        loadingNetworks = false;
                        // initNetworks is public and may have filled the list while the request
                        // was in flight; a non-empty list is kept as it is.
                        if (networks == null || networks.isEmpty()) {
                            initNetworks(answer);
                        }
                    }
                });
            }
        });
    }

    /**
     * Creates and initialises the networks of the configuration {"networks": [{"name",
     * "isTellalinNetwork", "className", "customData": {...}}]}; the SDK's own network needs no class
     * name. Then runs the requests that waited for them.
     */
    public void initNetworks(String configJson) {
        // Built locally and assigned only at the end, so a configuration that breaks part way
        // still keeps the networks read before the break.
        List<AdNetwork> list = new ArrayList<>();
        try {
            // A body without a "networks" array throws here and is caught below, leaving an empty
            // list.
            JSONArray entries = new JSONObject(configJson).getJSONArray("networks");
            for (int i = 0; i < entries.length(); i++) {
                JSONObject entry = entries.getJSONObject(i);
                AdNetworkInfo info = new AdNetworkInfo();
                // A missing name throws outside the per-network try, so it ends the whole loop:
                // earlier entries are kept and later ones are dropped.
                info.name = entry.getString("name");
                info.isTellalinNetwork = entry.optBoolean("isTellalinNetwork");
                JSONObject data = entry.optJSONObject("customData");
                if (data != null) {
                    info.customData = new HashMap<>();
                    for (Iterator<String> keys = data.keys(); keys.hasNext(); ) {
                        String key = keys.next();
                        // Values keep their JSON types, such as String, Integer, Boolean or
                        // JSONObject, as org.json returns them.
                        info.customData.put(key, data.get(key));
                    }
                }
                // A network whose class is missing, is not an AdNetwork, lacks a public
                // no-argument constructor, or whose initNetwork throws is logged and left out,
                // while the others still load.
                try {
                    AdNetwork network = info.isTellalinNetwork ? new TellalinNetwork()
                            : (AdNetwork) Class.forName(entry.getString("className")).newInstance();
                    network.initNetwork(activity != null ? activity : context, info);
                    list.add(network);
                } catch (Throwable t) {
                    Logger.printStackTrace("Could not create network " + info.name, t);
                }
            }
        } catch (Throwable t) {
            Logger.printStackTrace("Invalid network configuration", t);
        }
        // Assigned even when parsing failed, so after this call networks is never null and
        // whenReady stops queueing.
        networks = list;
        // Runs a copy and clears pending first, so a request that touches pending while running
        // does not disturb this loop.
        List<Runnable> waiting = new ArrayList<>(pending);
        pending.clear();
        for (Runnable request : waiting) {
            request.run();
        }
    }

    /**
     * Runs the request at once on the caller's thread when the list exists, otherwise defers it to
     * initNetworks.
     */
    private void whenReady(Runnable request) {
        if (networks == null) {
            pending.add(request);
        } else {
            request.run();
        }
    }

    /**
     * Caches an ad for the config with the first network that has one, and reports the network's
     * value for it, or the last network's error.
     */
    public void cacheAd(final AdConfig config, Object delegate) {
        // Stored before the networks are ready so that events relayed later find it; a second
        // request for an equal config replaces the earlier delegate.
        delegateHelper.delegates.put(config, delegate);
        whenReady(new Runnable() {
            @Override
            public void run() {
                cacheWith(config, networks.listIterator(), "no ad networks");
            }
        });
    }

    /**
     * Each call advances the shared iterator, so a retry resumes after the network that failed.
     * The error passed on is the last real failure, since skipped networks keep it unchanged. For
     * example, with [A, B], where A fails with "no fill" and B is not initialised, B is skipped,
     * the iterator runs out, and caching fails with "no fill".
     */
    private void cacheWith(final AdConfig config, final ListIterator<AdNetwork> networks, String error) {
        if (!networks.hasNext()) {
            delegateHelper.notifyCachingFailed(config, error);
            return;
        }
        final AdNetwork network = networks.next();
        if (!network.isInitialised() || !network.supportsAdConfig(config)) {
            cacheWith(config, networks, error);
            return;
        }
        network.cacheAd(config, timed(config, network, "caching timed out", new Callbacks.WithSuccessAndFailure<Double, String>() {
            @Override
            public void onSuccess(Double value) {
                // The Double the network reports is not used; the value relayed to the delegate
                // comes from getAdVC.
                delegateHelper.notifyCachingCompleted(config, network.getAdVC(config));
            }

            @Override
            public void onFailure(String reason) {
                cacheWith(config, networks, reason);
            }
        }));
    }

    /**
     * The network's first answer, or after CACHING_TIMEOUT the timeout (the network is told, the
     * answer fails with timeoutReason), reaches the answer; the rest are ignored.
     */
    private <T> Callbacks.WithSuccessAndFailure<T, String> timed(final AdConfig config, final AdNetwork network,
            final String timeoutReason, final Callbacks.WithSuccessAndFailure<T, String> answer) {
        // A one-element array serves as a mutable flag that both the timer and the returned
        // callbacks can share and set.
        final boolean[] answered = {false};
        final Runnable timeout = new Runnable() {
            @Override
            public void run() {
                // Setting the flag first drops any later answer from this network once it has
                // timed out.
                answered[0] = true;
                // The network is told before the failure is passed on, because the failure may at
                // once start the next network.
                network.notifyCachingTimeout(config);
                answer.onFailure(timeoutReason);
            }
        };
        // put returns the timer of an earlier request for an equal config, if any, and that timer
        // is cancelled, so only the newest timer per config stays posted.
        handler.removeCallbacks(timeouts.put(config, timeout));
        handler.postDelayed(timeout, CACHING_TIMEOUT);
        return new Callbacks.WithSuccessAndFailure<T, String>() {
            @Override
            public void onSuccess(T value) {
                if (!answered[0]) {
                    answered[0] = true;
                    handler.removeCallbacks(timeouts.remove(config));
                    answer.onSuccess(value);
                }
            }

            @Override
            public void onFailure(String reason) {
                if (!answered[0]) {
                    answered[0] = true;
                    handler.removeCallbacks(timeouts.remove(config));
                    answer.onFailure(reason);
                }
            }
        };
    }

    /**
     * Shows the ad of the first network that has one cached for the config.
     */
    public void showAd(final AdConfig config, Object delegate) {
        delegateHelper.delegates.put(config, delegate);
        whenReady(new Runnable() {
            @Override
            public void run() {
                // Networks are tried in configuration order and the first one with a cached ad for
                // the config wins. If its show fails, no other network is tried; the failure goes
                // to adFailedToShow.
                for (final AdNetwork network : networks) {
                    if (network.isInitialised() && network.supportsAdConfig(config) && network.isAdCached(config)) {
                        network.showAd(config, new Callbacks.WithOnlyFailure<String>() {
                            @Override
                            public void onFailure(String reason) {
                                adFailedToShow(config, reason, network.getAdNetworkInfo());
                            }
                        });
                        return;
                    }
                }
                // Reached when no network has the ad cached, including when the list is empty.
                adFailedToShow(config, "no ad cached", null);
            }
        });
    }

    /**
     * Native ads come with their campaign, so only the SDK's own networks serve them.
     */
    public void requestNativeAd(final AdConfig config, final TellalinAds.NativeAd.NativeAdsDelegate delegate) {
        delegateHelper.delegates.put(config, delegate);
        whenReady(new Runnable() {
            @Override
            public void run() {
                requestNativeWith(config, delegate, networks.listIterator(), "no ad networks");
            }
        });
    }

    private void requestNativeWith(final AdConfig config, final TellalinAds.NativeAd.NativeAdsDelegate delegate,
                                   final ListIterator<AdNetwork> networks, String error) {
        if (!networks.hasNext()) {
            // The failure goes straight to the delegate passed in, not through
            // DelegateHelper.relay.
            delegate.adFailed(config.screenName, error, config.tellalinNativeAdType);
            return;
        }
        final AdNetwork network = networks.next();
        if (!network.isTellalinNetwork() || !network.isInitialised() || !network.supportsAdConfig(config)) {
            requestNativeWith(config, delegate, networks, error);
            return;
        }
        // Unlike caching and banners, this request is not wrapped by timed, so a network that
        // never answers leaves it pending.
        network.showAdInContainer(config, new Callbacks.WithSuccessAndFailure<AdCampaign, String>() {
            @Override
            public void onSuccess(AdCampaign campaign) {
                TellalinNativeAd nativeAd = new TellalinNativeAd();
                nativeAd.setAdCampaign(campaign);
                nativeAd.setAdConfig(config);
                nativeAd.setAdNetworkInfo(network.getAdNetworkInfo());
                delegate.adReady(config.screenName, nativeAd);
            }

            @Override
            public void onFailure(String reason) {
                requestNativeWith(config, delegate, networks, reason);
            }
        });
    }

    /**
     * Loads a banner into the view with the first network that serves one.
     */
    public void loadBanner(final AdConfig config, final TellalinBannerView bannerView,
                           final TellalinAds.Banner.BannerDelegate delegate) {
        // The banner delegate is not put in the delegates map; banner results reach it only
        // through the callbacks below.
        whenReady(new Runnable() {
            @Override
            public void run() {
                // The unit holds just this view, which is why a successful load reads index 0.
                BannerUnit bannerUnit = new BannerUnit();
                bannerUnit.containerList.add(bannerView);
                loadBannerWith(config, bannerUnit, delegate, networks.listIterator(), "no ad networks");
            }
        });
    }

    private void loadBannerWith(final AdConfig config, final BannerUnit bannerUnit,
                                final TellalinAds.Banner.BannerDelegate delegate,
                                final ListIterator<AdNetwork> networks, String error) {
        if (!networks.hasNext()) {
            delegate.bannerLoadFailed(config.screenName, error);
            return;
        }
        final AdNetwork network = networks.next();
        if (!network.isInitialised() || !network.supportsAdConfig(config)) {
            loadBannerWith(config, bannerUnit, delegate, networks, error);
            return;
        }
        network.loadBannerAd(config, bannerUnit, timed(config, network, "loading timed out", new Callbacks.WithSuccessAndFailure<AdCampaign, String>() {
            @Override
            public void onSuccess(AdCampaign campaign) {
                // Records on the view which network filled it.
                bannerUnit.containerList.get(0).network = network;
                delegate.bannerLoaded(config.screenName);
            }

            @Override
            public void onFailure(String reason) {
                loadBannerWith(config, bannerUnit, delegate, networks, reason);
            }
        }));
    }

    /**
     * Loads the in-game ad assets of the category; the result reaches the delegate.
     */
    public void loadIga(final AdConfig config, TellalinAds.Iga.IgaDelegate delegate) {
        delegateHelper.delegates.put(config, delegate);
        whenReady(new Runnable() {
            @Override
            public void run() {
                // Results come back through igaAssetsReady or igaAssetsFailed. Those look the
                // delegate up under AdConfig.createWith(screenName, false, AdFormat.BRANDING), so
                // it is found only if the config stored above matches that key.
                igaAssetLoader.loadIga(context, networks, config.screenName);
            }
        });
    }

    public void adClosed(AdConfig config, AdNetworkInfo networkInfo) {
        Logger.d("ad closed: " + config.toStringForLog());
        // Networks may still be null if a close arrives before the configuration has loaded.
        if (networks != null) {
            for (AdNetwork network : networks) {
                // Matched by name, so every network whose info has that name is told of the close;
                // with a null networkInfo, no network is told.
                if (networkInfo != null && network.getAdNetworkInfo() != null
                        && networkInfo.getName().equals(network.getAdNetworkInfo().getName())) {
                    network.adClosed(config);
                }
            }
        }
        // The publisher hears of the close whether or not any network matched.
        delegateHelper.relay(config, DelegateHelper.CLOSED, 0, null);
    }

    public void adFailedToShow(AdConfig config, String message, AdNetworkInfo networkInfo) {
        Logger.e(message);
        // Reaches the delegate as a failed show, or as adFailed for a live out-stream player.
        delegateHelper.relay(config, DelegateHelper.FAILED_TO_SHOW, 0, message);
    }

    /**
     * assetsJson maps FU, BANNER, HOARDING and COLLECTIBLE to their downloaded assets.
     */
    public void igaAssetsReady(AdConfig config, String assetsJson) {
        Logger.d("IGA assets ready: " + assetsJson);
        TellalinAds.Iga.IgaDelegate delegate = igaDelegate(config);
        if (delegate != null) {
            delegate.igaAssetsReady(config.screenName, assetsJson);
        }
    }

    public void igaAssetsFailed(AdConfig config, String message) {
        Logger.e("IGA assets failed: " + message);
        TellalinAds.Iga.IgaDelegate delegate = igaDelegate(config);
        if (delegate != null) {
            delegate.igaAssetsFailed(config.screenName, message);
        }
    }

    /**
     * The loader answers with the config of one of the assets, so the category's config is looked up.
     */
    private TellalinAds.Iga.IgaDelegate igaDelegate(AdConfig config) {
        Object delegate = delegateHelper.delegates.get(AdConfig.createWith(config.screenName, false, AdFormat.BRANDING));
        // Absent delegates and delegates of another type give null, and the callers then drop the
        // event.
        return delegate instanceof TellalinAds.Iga.IgaDelegate ? (TellalinAds.Iga.IgaDelegate) delegate : null;
    }

    /**
     * The out-stream players started through TellalinAds.OSAds, by config, until they close.
     */
    public final HashMap<AdConfig, OutStreamFragment> playerContainers = new HashMap<>();

    public void removePlayerContainer(AdConfig config) {
        // Once removed, events for this config no longer go to the out-stream delegate but fall
        // through to the other branches of relay.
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
     * Out-stream campaigns come from the SDK's own networks, as native ones do. The player is kept,
     * placed and reported ready; a web page's player is placed once the page's script has found
     * the slot, and reports ready then.
     */
    public void showOutStreamAd(String screenName, final OutStreamFragment player, final TellalinAds.OSAds.OSAdsDelegate delegate) {
        // Built as a non-rewarded video config with an in-feed out-stream type; it travels to the
        // native request and comes back as ad.adConfig.
        AdConfig config = AdConfig.createWith(screenName, false, AdFormat.VIDEO);
        config.outStreamVideoType = OutStreamVideoType.IN_FEED;
        requestNativeAd(config, new TellalinAds.NativeAd.NativeAdsDelegate() {
            @Override
            public void adReady(String screenName, TellalinNativeAd ad) {
                Bundle args = new Bundle();
                args.putSerializable("AD_CAMPAIGN", ad.adCampaign);
                args.putSerializable("AD_CONFIG", ad.adConfig);
                args.putSerializable("AD_NETWORK_INFO", ad.adNetworkInfo);
                player.setArguments(args);
                // The player keeps the same config and network info it gets as arguments, so its
                // later events can be relayed under that config.
                player.adConfig = ad.adConfig;
                player.adNetworkInfo = ad.adNetworkInfo;
                player.setDelegate(delegate);
                // Registered before the player is placed, so relay and notifyAdReady route this
                // config's events to the out-stream delegate from now on.
                playerContainers.put(ad.adConfig, player);
                // The host context is cast to Activity, so it must be one. The return skips
                // notifyAdReady here.
                if (player instanceof OsvadAdFragment) {
                    ((OsvadAdFragment) player).startAgent((Activity) ((OsvadAdFragment) player).hostContext);
                    return;
                }
                // Any player that is neither of the two types checked is cast to
                // ViewGroupAdFragment, so it must be one.
                if (player instanceof ListAdFragment) {
                    ((ListAdFragment) player).attachAdapter();
                } else {
                    ((ViewGroupAdFragment) player).attachAdView();
                }
                // Finds the player registered above and calls the delegate's adReady.
                delegateHelper.notifyAdReady(ad.adConfig, ad.adNetworkInfo);
            }

            @Override
            public void adFailed(String screenName, String error, TellalinNativeAdType type) {
                // The player was never registered on failure, so the out-stream delegate is called
                // directly.
                delegate.adFailed(screenName, error);
            }

            @Override
            public void adClosed(String screenName, TellalinNativeAdType type) {
            }
        });
    }

    /**
     * Relays an ad's events to the delegate the publisher gave for its config: the delegate of a live
     * out-stream player, the video or the interstitial delegate by the config's format, the native
     * delegate for native configs.
     */
    public static class DelegateHelper {
        /**
         * Event codes for relay; only the values matter, and FAILED_TO_SHOW also serves as the
         * default branch of the interstitial and video switches.
         */
        static final int CACHED = 0, CACHING_FAILED = 1, DISPLAYED = 2, CLICKED = 3, SKIPPED = 4, COMPLETED = 5,
                GRATIFIED = 6, CLOSED = 7, FAILED_TO_SHOW = 8;
        public final Map<AdConfig, Object> delegates = new HashMap<>();

        /**
         * Branches are checked in order: a live out-stream player first, then a native config,
         * then an interstitial config whose delegate is an InterstitialDelegate, then any
         * VideoAdDelegate. An interstitial config with a video delegate therefore reaches the
         * video branch. Events with no branch or matching case are dropped. For example,
         * notifyAdGratified with reward 5.0 and a VideoAdDelegate calls videoAdGratified(screen,
         * rewarded, 5.0).
         */
        void relay(AdConfig config, int event, double value, String message) {
            Object delegate = delegates.get(config);
            String screen = config.screenName;
            boolean rewarded = config.isRewarded;
            // A static nested class, so it reaches the live players through the singleton.
            TellalinAds.OSAds.OSAdsDelegate outStream = getInstance().getOSAdsDelegate(config);
            if (outStream != null) {
                switch (event) {
                    case DISPLAYED: outStream.adDisplayed(screen); break;
                    case COMPLETED: outStream.adCompleted(screen); break;
                    case CLOSED: outStream.adClosed(screen); break;
                    // Out-stream players only get displayed, completed, closed and failed; cached,
                    // clicked, skipped and gratified events are dropped for them.
                    case FAILED_TO_SHOW: outStream.adFailed(screen, message);
                }
            } else if (config.tellalinNativeAdType != TellalinNativeAdType.NONE) {
                // Native ads report only their close through relay; readiness and failure go
                // through the native request itself.
                if (event == CLOSED && delegate instanceof TellalinAds.NativeAd.NativeAdsDelegate) {
                    ((TellalinAds.NativeAd.NativeAdsDelegate) delegate).adClosed(screen, config.tellalinNativeAdType);
                }
            } else if (config.adFormat == AdFormat.INTERSTITIAL
                    && delegate instanceof TellalinAds.Interstitial.InterstitialDelegate) {
                TellalinAds.Interstitial.InterstitialDelegate d = (TellalinAds.Interstitial.InterstitialDelegate) delegate;
                switch (event) {
                    case CACHED: d.interstitialCachingCompleted(screen, rewarded, value); break;
                    case CACHING_FAILED: d.interstitialCachingFailed(screen, rewarded, message); break;
                    case DISPLAYED: d.interstitialDisplayed(screen, rewarded); break;
                    case CLICKED: d.interstitialClicked(screen, rewarded); break;
                    case SKIPPED: d.interstitialSkipped(screen, rewarded); break;
                    case COMPLETED: d.interstitialCompleted(screen, rewarded); break;
                    case GRATIFIED: d.interstitialGratified(screen, rewarded, value); break;
                    case CLOSED: d.interstitialClosed(screen, rewarded); break;
                    // Besides FAILED_TO_SHOW, any unknown code also lands here as a failed show.
                    default: d.interstitialFailedToShow(screen, rewarded, message);
                }
            } else if (delegate instanceof TellalinAds.VideoAd.VideoAdDelegate) {
                TellalinAds.VideoAd.VideoAdDelegate d = (TellalinAds.VideoAd.VideoAdDelegate) delegate;
                switch (event) {
                    case CACHED: d.videoAdCachingCompleted(screen, rewarded, value); break;
                    case CACHING_FAILED: d.videoAdCachingFailed(screen, rewarded, message); break;
                    case DISPLAYED: d.videoAdDisplayed(screen, rewarded); break;
                    case CLICKED: d.videoAdClicked(screen, rewarded); break;
                    case SKIPPED: d.videoAdSkipped(screen, rewarded); break;
                    case COMPLETED: d.videoAdCompleted(screen, rewarded); break;
                    case GRATIFIED: d.videoAdGratified(screen, rewarded, value); break;
                    case CLOSED: d.videoAdClosed(screen, rewarded); break;
                    default: d.videoAdFailedToShow(screen, rewarded, message);
                }
            }
        }

        public void notifyCachingCompleted(AdConfig config, double vc) {
            // The value reaches the delegate unchanged as the caching completion's number.
            relay(config, CACHED, vc, null);
        }

        public void notifyCachingFailed(AdConfig config, String error) {
            relay(config, CACHING_FAILED, 0, error);
        }

        public void notifyAdReady(AdConfig config, AdNetworkInfo networkInfo) {
            // Only a live out-stream player is told; for any other config this does nothing.
            TellalinAds.OSAds.OSAdsDelegate delegate = getInstance().getOSAdsDelegate(config);
            if (delegate != null) delegate.adReady(config.screenName);
        }

        public void notifyAdDisplayed(AdConfig config, AdNetworkInfo networkInfo) {
            relay(config, DISPLAYED, 0, null);
        }

        public void notifyAdClicked(AdConfig config, AdNetworkInfo networkInfo) {
            relay(config, CLICKED, 0, null);
        }

        public void notifyAdSkipped(AdConfig config, AdNetworkInfo networkInfo) {
            relay(config, SKIPPED, 0, null);
        }

        public void notifyAdCompleted(AdConfig config, AdNetworkInfo networkInfo) {
            relay(config, COMPLETED, 0, null);
        }

        /**
         * The user earned the reward amount.
         */
        public void notifyAdGratified(AdConfig config, double reward, AdNetworkInfo networkInfo) {
            relay(config, GRATIFIED, reward, null);
        }

        /**
         * The ad failed while playing.
         */
        public void notifyAdFailed(AdConfig config, String message, AdNetworkInfo networkInfo) {
            relay(config, FAILED_TO_SHOW, 0, message);
        }

        /**
         * The user reported the ad, which ends it as a skip.
         */
        public void notifyFeedback(AdConfig config, AdNetworkInfo networkInfo) {
            relay(config, SKIPPED, 0, null);
        }
    }
}
