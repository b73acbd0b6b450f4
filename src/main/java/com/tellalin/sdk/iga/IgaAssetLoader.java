/*
 * Fetches in-game ad assets for four fixed types, FU, BANNER, HOARDING and COLLECTIBLE, each with
 * its own size. loadIga clears earlier results and picks the first initialised network that
 * supports a BRANDING config; for each type it requests a campaign of that type and size, then
 * downloads the campaign image and, if present, its icon. Each type reports back once, success or
 * failure, by raising completedCount. When all have reported, paths and campaign fields go to
 * AdManager as JSON, or a failure if no image arrived. Click trackers stay here for sendTracker.
 */
package com.tellalin.sdk.iga;

import android.content.Context;

import com.tellalin.sdk.AdConfig;
import com.tellalin.sdk.AdManager;
import com.tellalin.sdk.adnetworks.AdFormat;
import com.tellalin.sdk.adnetworks.AdNetwork;
import com.tellalin.sdk.debugging.Logger;
import com.tellalin.sdk.listeners.Callbacks;
import com.tellalin.sdk.models.adcampaign.AdCampaign;
import com.tellalin.sdk.net.AssetDownloader;
import com.tellalin.sdk.net.CampaignRequest;
import com.tellalin.sdk.net.TrackerRequest;
import com.tellalin.sdk.utils.CacheUtils;
import com.tellalin.sdk.utils.StringUtils;

import java.util.HashMap;
import java.util.List;
import java.util.ListIterator;
import java.util.Map;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

public class IgaAssetLoader {

    /**
     * Keyed by type name; the same four objects are reset and reused by every loadIga, and these
     * keys name the entries of the result JSON and select the asset in sendTracker.
     */
    public Map<String, IgaAsset> assets = null;
    /**
     * Types that have reported in the current load, whether they got an asset or not;
     * onAssetsReady compares it with assets.size().
     */
    public int completedCount = 0;

    /**
     * Only these four entries ever exist; their sizes all differ, which keeps the size-based file
     * names in requestCampaign distinct.
     */
    public IgaAssetLoader() {
        assets = new HashMap<>();
        assets.put("FU", IgaAsset.create("FU", 1, 1, 1));
        assets.put("BANNER", IgaAsset.create("BANNER", 512, 256, 2));
        assets.put("HOARDING", IgaAsset.create("HOARDING", 512, 512, 2));
        assets.put("COLLECTIBLE", IgaAsset.create("COLLECTIBLE", 64, 64, 2));
    }

    //******************************************************************************************************************
    // region [PRIVATE METHODS]
    //******************************************************************************************************************

    private void resetAssets() {
        // Clears per-load campaign results but keeps each type's size and type settings, and
        // zeroes the counter so the next load's reports are counted from scratch.
        Set<String> keySet = assets.keySet();
        for (String key : keySet) {
            IgaAsset asset = assets.get(key);
            if (asset == null) {
                continue;
            }

            asset.offerId = "";
            asset.path = "";
            asset.iconPath = "";
            asset.igaFUClickUrl = "";
            asset.successTracker = "";
            asset.failureTracker = "";
            asset.errorMessage = "";
        }

        completedCount = 0;
    }

    /**
     * With four types this publishes on the fourth report; e.g. if only BANNER got an image, count
     * is 1 and all four entries are still sent, the others with empty paths and any errorMessage.
     */
    private void onAssetsReady(final AdConfig config) {
        int size = assets.size();
        int count = countReadyAssets();
        // wait until every asset type has reported back
        if (completedCount < size) {
            return;
        }

        Logger.d("all IGA assets are ready!");
        if (count < 1) {
            AdManager.getInstance().igaAssetsFailed(config, "assets are not downloaded!");
            return;
        }

        // Trackers are left out of the JSON; they stay on the asset for sendTracker.
        JSONObject data = new JSONObject();
        Set<String> keys = assets.keySet();
        for (String key : keys) {
            JSONObject assetObject = new JSONObject();
            try {
                IgaAsset asset = assets.get(key);
                assetObject.put("offerId", asset.offerId);
                assetObject.put("path", asset.path);
                assetObject.put("iconPath", asset.iconPath);
                assetObject.put("width", asset.width);
                assetObject.put("height", asset.height);
                assetObject.put("igaType", asset.igaType);
                assetObject.put("igaContainerType", asset.igaContainerType);
                assetObject.put("igaFUClickUrl", asset.igaFUClickUrl);
                assetObject.put("errorMessage", asset.errorMessage);
                data.put(key, assetObject);
            } catch (JSONException e) {
                Logger.printStackTrace(e);
            }
        }

        AdManager.getInstance().igaAssetsReady(config, data.toString());
    }

    /**
     * Walks the iterator recursively, skipping networks that are not initialised or don't support
     * the config. Only the first suitable network is used; later ones are not tried even if its
     * campaigns fail. A null or exhausted iterator reports failure.
     */
    private void tryNetworks(final AdConfig config, final ListIterator<AdNetwork> listIterator,
                             final Context context) {

        if (listIterator == null || !listIterator.hasNext()) {
            AdManager.getInstance().igaAssetsFailed(config, "invalid or no IGA supporting ad-networks!");
            return;
        }

        AdNetwork network = listIterator.next();
        if (!network.isInitialised() ||
                !network.supportsAdConfig(config)) {
            tryNetworks(config, listIterator, context);
            return;
        }

        Set<String> keys = assets.keySet();
        for (String key : keys) {
            IgaAsset asset = assets.get(key);
            if (asset == null) {
                continue;
            }

            // finding offer-id and downloading assets for network and iga
            AdConfig igaConfig = config.cloneConfig();
            // Each type requests with its own config from cloneConfig, and that config is what
            // onAssetsReady passes to AdManager, so AdManager receives the config of whichever
            // type reported last.
            igaConfig.igaType = asset.igaType;
            igaConfig.sWidth = asset.width;
            igaConfig.sHeight = asset.height;

            loadAssets(context, asset, network, igaConfig);
        }
    }

    /**
     * Every outcome of requestCampaign, failures included, counts as a report here, so
     * completedCount reaches the type count even when nothing downloads.
     */
    private void loadAssets(final Context context, final IgaAsset asset,
                            final AdNetwork network, final AdConfig config) {
        requestCampaign(context, asset, network, config, new Callbacks.WithOnlySuccess() {
            @Override
            public void onSuccess(Object success) {
                completedCount++;
                onAssetsReady(config);
            }
        });
    }

    /**
     * The success callback is the type's single report. A campaign failure reports at once;
     * otherwise image and icon download side by side and the one finishing second reports: an
     * image done first waits for the icon, an icon done first waits for the image, a failed icon
     * clears iconUrl so the image no longer waits, and a failed image reports its error straight
     * away.
     */
    private void requestCampaign(final Context context, final IgaAsset asset,
                                 final AdNetwork network, final AdConfig config,
                                 final Callbacks.WithOnlySuccess<String> success) {
        CampaignRequest request = new CampaignRequest(context, network, config,
                new CampaignRequest.CampaignCallback() {
                    @Override
                    public void onSuccess(Object object) {
                        AdCampaign campaign = (AdCampaign) object;
                        asset.offerId = campaign.getOfferId();
                        asset.igaFUClickUrl = campaign.igaFUClickUrl;
                        asset.successTracker = campaign.igaFUClickTracker1;
                        asset.failureTracker = campaign.igaFUClickTracker2;

                        String fileExt = CacheUtils.getFileExtension(campaign.imageUrl);
                        // Names are the requested size plus the image URL's extension, e.g.
                        // BANNER's image is "512x256" and its icon "icon512x256", each followed by
                        // that extension, both in the shared cache directory.
                        String iconName = "icon" + config.sWidth + "x" + config.sHeight + fileExt;
                        if (StringUtils.isNotEmpty(campaign.iconUrl)) {
                            downloadAsset(context, campaign.iconUrl, iconName, CacheUtils.getCacheDirectory(),
                                    new Callbacks.WithSuccessAndFailure() {
                                        @Override
                                        public void onSuccess(Object object) {
                                            String path = (String) object;
                                            asset.iconPath = path;
                                            // report only once the main image is downloaded as well
                                            if (!StringUtils.isNotEmpty(asset.path)) {
                                                return;
                                            }
                                            success.onSuccess(path);
                                        }

                                        @Override
                                        public void onFailure(Object reason) {
                                            // the main image no longer waits for a failed icon
                                            campaign.iconUrl = "";
                                            if (StringUtils.isNotEmpty(asset.path)) {
                                                success.onSuccess(asset.path);
                                            }
                                        }
                                    });
                        }


                        String fileName = config.sWidth + "x" + config.sHeight + fileExt;
                        downloadAsset(context, campaign.imageUrl, fileName, CacheUtils.getCacheDirectory(),
                                new Callbacks.WithSuccessAndFailure() {
                                    @Override
                                    public void onSuccess(Object object) {
                                        String path = (String) object;
                                        asset.path = path;
                                        // an expected icon that is not downloaded yet reports on its own
                                        if (StringUtils.isNotEmpty(campaign.iconUrl)) {
                                            if (StringUtils.isNotEmpty(campaign.iconUrl) &&
                                                    !StringUtils.isNotEmpty(asset.iconPath)) {
                                                return;
                                            }
                                        }

                                        success.onSuccess(path);
                                    }

                                    @Override
                                    public void onFailure(Object reason) {
                                        // A failed image still reports so the count moves on; the
                                        // error is kept in errorMessage, and this type then counts
                                        // as not ready.
                                        String error = (String) reason;
                                        asset.errorMessage = error;
                                        success.onSuccess(error);
                                    }
                                });
                    }

                    @Override
                    public void onFailure(String reason) {
                        Logger.d("failed to receive campaign for " + config.sWidth + "x" + config.sHeight +
                                ": " + reason);
                        success.onSuccess(reason);
                    }
                });

        request.execute();
    }

    /**
     * Wraps AssetDownloader, logging each outcome and passing the downloaded path or error string
     * on.
     */
    private void downloadAsset(Context context, final String url, String fileName, String directory,
                               final Callbacks.WithSuccessAndFailure<String, String> callback) {

        AssetDownloader request = new AssetDownloader(context, url, fileName, directory,
                new AssetDownloader.DownloadCallback() {
                    @Override
                    public void onProgress(double progress) {
                    }

                    @Override
                    public void onFailure(Object object) {
                        String error = (String) object;
                        Logger.d("failed to download asset " + url + ", error: " + error);

                        if (callback == null) {
                            return;
                        }

                        callback.onFailure(error);
                    }

                    @Override
                    public void onSuccess(Object object) {
                        String path = (String) object;
                        Logger.d("successfully downloaded asset: " + path);
                        callback.onSuccess(path);
                    }
                });

        request.execute();
    }

    /**
     * A type is ready when its image path is set; icons don't count.
     */
    private int countReadyAssets() {
        int count = 0;
        Set<String> keys = assets.keySet();
        for (String key : keys) {
            IgaAsset asset = assets.get(key);
            if (asset == null) {
                continue;
            }

            if (!StringUtils.isNotEmpty(asset.path)) {
                continue;
            }

            count++;
        }

        return count;
    }

    //endregion

    //******************************************************************************************************************
    // region [PUBLIC METHODS]
    //******************************************************************************************************************

    public void sendTracker(Context context, int result, String type) {
        // type must be one of the four keys, or nothing is sent; the request is tagged with the
        // offer id from the latest load.
        IgaAsset asset = assets.get(type);
        if (asset != null) {
            // 1 selects the first click tracker, anything else the second
            String tracker = result == 1 ? asset.successTracker : asset.failureTracker;
            new TrackerRequest(context, tracker, asset.offerId).execute();
        }
    }

    /**
     * Each call discards earlier results; networks are tried in list order with a BRANDING config
     * for the given category.
     */
    public void loadIga(Context context, List<AdNetwork> networks, String category) {
        resetAssets();
        AdConfig config = AdConfig.createWith(category, false, AdFormat.BRANDING);
        tryNetworks(config, networks.listIterator(), context);
    }

    //endregion

}
