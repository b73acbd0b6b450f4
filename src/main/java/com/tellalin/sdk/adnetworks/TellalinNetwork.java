/*
 * Implements AdNetwork for campaigns served by the SDK's own ad server. cacheAd requests a
 * campaign for a copy of the config, downloads its media files one after another, and only then
 * stores the campaign in campaigns and reports its value. The caching set is the gate for those
 * late answers, so a timeout stops delivery. isAdCached, showAd and getAdVC read campaigns; showAd
 * launches TellalinAdActivity, and adClosed drops the entry.
 */
package com.tellalin.sdk.adnetworks;

import android.content.Context;
import android.content.Intent;

import com.tellalin.TellalinAds;
import com.tellalin.sdk.AdConfig;
import com.tellalin.sdk.TellalinAdActivity;
import com.tellalin.sdk.banners.BannerUnit;
import com.tellalin.sdk.gesture.GestureController;
import com.tellalin.sdk.listeners.Callbacks;
import com.tellalin.sdk.models.adcampaign.AdCampaign;
import com.tellalin.sdk.models.adcampaign.AdCard;
import com.tellalin.sdk.net.AssetDownloader;
import com.tellalin.sdk.net.CampaignRequest;
import com.tellalin.sdk.utils.CacheUtils;
import com.tellalin.sdk.utils.StringUtils;
import com.tellalin.sdk.utils.TellalinStorage;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * The SDK's own ad network: campaigns come from the ad server, their media (the video and the image
 * cards) is cached, and they are shown in TellalinAdActivity.
 */
public class TellalinNetwork implements AdNetwork {
    public Context context;
    public AdNetworkInfo adNetworkInfo;
    public boolean isInitialised;
    /**
     * The cached campaign of each config, kept until its ad closes.
     */
    public final Map<AdConfig, AdCampaign> campaigns = new HashMap<>();
    /**
     * Configs being cached; a timeout drops its config, so the late answer is ignored.
     */
    public final Set<AdConfig> caching = new HashSet<>();

    /**
     * Must run before caching, since downloads use this context and cache file names include
     * adNetworkInfo's name.
     */
    @Override
    public void initNetwork(Context context, AdNetworkInfo adNetworkInfo) {
        this.context = context;
        this.adNetworkInfo = adNetworkInfo;
        isInitialised = true;
    }

    @Override
    public boolean isInitialised() {
        return isInitialised;
    }

    /**
     * A campaign is cached for the config and, to be playable, all its media is in the cache.
     */
    @Override
    public boolean verifyCampaignForAdConfig(AdConfig adConfig, boolean isPlayable) {
        AdCampaign campaign = campaigns.get(adConfig);
        if (campaign == null) {
            return false;
        }
        // With isPlayable false the loop can never fail, so only the campaign's presence counts;
        // with true, every media URL must be found in the cache under this network's name. A
        // campaign without media passes either way.
        for (String url : mediaOf(campaign)) {
            if (isPlayable && !CacheUtils.isCached(context, url, adNetworkInfo.getName(), CacheUtils.getCacheDirectory())) {
                return false;
            }
        }
        return true;
    }

    @Override
    public void cacheAd(final AdConfig adConfig, final Callbacks.WithSuccessAndFailure<Double, String> caching) {
        // Already stored with all its media: report the stored value at once, with no new request.
        if (verifyCampaignForAdConfig(adConfig, true)) {
            caching.onSuccess(getAdVC(adConfig));
            return;
        }
        // The clone is the key in both the pending set and campaigns for this attempt; bare
        // caching below is the callback parameter, TellalinNetwork.this.caching the set.
        final AdConfig config = adConfig.cloneConfig();
        this.caching.add(config);
        new CampaignRequest(context, this, config, new CampaignRequest.CampaignCallback() {
            @Override
            public void onSuccess(Object object) {
                final AdCampaign campaign = (AdCampaign) object;
                // Gesture data is only requested here, not awaited; the media download starts
                // whether or not it finishes.
                if (StringUtils.isNotEmpty(campaign.getGestureInfo())) new GestureController().loadGestureData(context, TellalinStorage.getStore(context).getServerUrl() + "/creative/gestures.zip");
                download(mediaOf(campaign).iterator(), new Callbacks.WithSuccessAndFailure<String, String>() {
                    @Override
                    public void onSuccess(String path) {
                        // remove returns false once a timeout has dropped the config, so a late
                        // result is neither stored nor reported; it also lets at most one caller
                        // callback fire per attempt.
                        if (TellalinNetwork.this.caching.remove(config)) {
                            campaigns.put(config, campaign);
                            caching.onSuccess(campaign.getVc());
                        }
                    }

                    @Override
                    public void onFailure(String reason) {
                        if (TellalinNetwork.this.caching.remove(config)) {
                            caching.onFailure(reason);
                        }
                    }
                });
            }

            @Override
            public void onFailure(String reason) {
                // A failed campaign request goes through the same gate as a failed download.
                if (TellalinNetwork.this.caching.remove(config)) {
                    caching.onFailure(reason);
                }
            }
        }).execute();
    }

    /**
     * The video, unless the campaign plays from a page or a tag, and the images of its cards.
     */
    private List<String> mediaOf(AdCampaign campaign) {
        // The form URL is trimmed; card URLs are used as given.
        List<String> urls = new ArrayList<>();
        if (StringUtils.isNotEmpty(campaign.getCampaignFormUrl())) {
            urls.add(campaign.getCampaignFormUrl().trim());
        }
        for (AdCard card : campaign.cards.values()) {
            if (card.getContentType() != 2 && StringUtils.isNotEmpty(card.getResourceUrl())) {
                urls.add(card.getResourceUrl());
            }
        }
        return urls;
    }

    private void download(final Iterator<String> urls, final Callbacks.WithSuccessAndFailure<String, String> done) {
        // Recursion ends when the iterator runs out, reporting success with a null path. Example:
        // URLs a and b, a already on disk, so a is skipped, b downloads, then the empty iterator
        // reports success.
        if (!urls.hasNext()) {
            done.onSuccess(null);
            return;
        }
        String url = urls.next();
        String directory = CacheUtils.getCacheDirectory();
        File file = new File(CacheUtils.getCacheFile(directory, url, adNetworkInfo.getName()));
        // Files already on disk are not fetched again, so a retried cacheAd resumes after a
        // partial failure.
        if (file.exists()) {
            download(urls, done);
            return;
        }
        // Progress is ignored; only completion moves on to the next URL.
        new AssetDownloader(context, url, file.getName(), directory, new AssetDownloader.DownloadCallback() {
            @Override
            public void onProgress(double progress) {
            }

            @Override
            public void onFailure(Object error) {
                // The first failure ends the chain; remaining URLs are not attempted.
                done.onFailure(String.valueOf(error));
            }

            @Override
            public void onSuccess(Object filePath) {
                download(urls, done);
            }
        }).execute();
    }

    @Override
    public boolean isTellalinNetwork() {
        return true;
    }

    @Override
    public boolean isAdCached(AdConfig adConfig) {
        return verifyCampaignForAdConfig(adConfig, true);
    }

    @Override
    public void notifyCachingTimeout(AdConfig adConfig) {
        // The campaign request and downloads keep running; only their answers are dropped.
        caching.remove(adConfig);
    }

    /**
     * Starts the ad screen with the cached campaign.
     */
    @Override
    public void showAd(AdConfig adConfig, Callbacks.WithOnlyFailure<String> failure) {
        // Needs a successful cacheAd for this config, otherwise the failure callback fires; media
        // files are not rechecked here and success is not reported.
        AdCampaign campaign = campaigns.get(adConfig);
        if (campaign == null) {
            failure.onFailure("no ad cached");
            return;
        }
        Intent intent = new Intent(context, TellalinAdActivity.class);
        intent.putExtra("AD_CAMPAIGN", campaign);
        intent.putExtra("AD_CONFIG", adConfig);
        intent.putExtra("AD_NETWORK_INFO", adNetworkInfo);
        // Android requires NEW_TASK when starting an activity from a context that is not an
        // activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    /**
     * Hands over the campaign of the config, caching it first when needed.
     */
    @Override
    public void showAdInContainer(final AdConfig adConfig, final Callbacks.WithSuccessAndFailure<AdCampaign, String> loadCallback) {
        cacheAd(adConfig, new Callbacks.WithSuccessAndFailure<Double, String>() {
            @Override
            public void onSuccess(Double vc) {
                // Runs once cacheAd has stored the campaign, or at once when it was already
                // cached.
                loadCallback.onSuccess(campaigns.get(adConfig));
            }

            @Override
            public void onFailure(String reason) {
                loadCallback.onFailure(reason);
            }
        });
    }

    @Override
    public AdNetworkInfo getAdNetworkInfo() {
        return adNetworkInfo;
    }

    @Override
    public void loadBannerAd(AdConfig config, BannerUnit bannerUnit, Callbacks.WithSuccessAndFailure<AdCampaign, String> callback) {
        // No banners from this network, in line with supportsAdConfig; the callback fails
        // immediately.
        callback.onFailure("no banners");
    }

    /**
     * Every format but banners.
     */
    @Override
    public boolean supportsAdConfig(AdConfig adConfig) {
        return adConfig.adFormat != AdFormat.BANNER;
    }

    @Override
    public double getAdVC(AdConfig adConfig) {
        AdCampaign campaign = campaigns.get(adConfig);
        // 0 when nothing is stored, such as before cacheAd succeeds or after adClosed.
        return campaign == null ? 0 : campaign.getVc();
    }

    @Override
    public void onBackPressed() {
    }

    @Override
    public void destroyBannerAd(AdConfig adConfig) {
    }

    @Override
    public void adClosed(AdConfig adConfig) {
        // isAdCached then returns false; downloaded media stays on disk and a later cacheAd skips
        // it.
        campaigns.remove(adConfig);
    }

    @Override
    public void notifyDataConsentChanged(TellalinAds.ConsentInfo consentInfo) {
    }
}
