/*
 * Holds one parsed campaign. CampaignRequest fills the server fields from the answer's JSON. The
 * client-state fields start false or null for every new campaign. Being Serializable, the whole
 * object can be passed between screens together with its trackers, cards, extra actions and
 * measurement providers; AdCard, AdCreative and MeasurementProvider are Serializable as well.
 * Cached media paths are not stored: they are derived on demand from the URLs through CacheUtils,
 * keyed by network name.
 */
package com.tellalin.sdk.models.adcampaign;

import android.content.Context;

import com.tellalin.sdk.measurement.MeasurementProvider;
import com.tellalin.sdk.models.AdCreative;
import com.tellalin.sdk.utils.CacheUtils;
import com.tellalin.tracking.Tracker;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * A campaign from the ad server, plus the playback state that travels with it between screens.
 */
public class AdCampaign implements Serializable {
    public static final long serialVersionUID = 1L;

    /**
     * CampaignRequest parses this by exact constant name and uses REPLAY_MODE_NONE when the key is
     * missing; any other text fails the whole request.
     */
    public enum ReplayMode {
        REPLAY_MODE_NONE, REPLAY_MODE_VIDEO, REPLAY_MODE_END_CARD
    }

    // from the server
    public String offerId;
    /**
     * Seconds; -1 disables skipping and 0 uses the player's default.
     */
    public int skip;
    public int videoTime;
    public String campaignFormUrl;
    public String videoClickUrl;
    public ReplayMode replayMode = ReplayMode.REPLAY_MODE_NONE;
    public String gratificationMessage;
    public int gratificationTime;
    public double vc;
    /**
     * Kept as text; both this default and CampaignRequest's default are "0".
     */
    public String viewabilityAction = "0";
    public boolean is360;
    public String hapticEffect;
    public String gestureInfo;
    public String nielsenInfo;
    public String overlayUrl;
    /**
     * 0 when the server sends none, because CampaignRequest reads it with a default of 0.
     */
    public float overlayDimensionRatio;
    public String interstitialCreative;
    public String interstitialBaseUrl;
    public String vpaidMedia;
    public String response;
    /**
     * Bit flags; 2 means the SDK reports adClosed itself when the video closes.
     */
    public int mode;
    /**
     * Keyed by event name; each list keeps the server's order of tracker entries.
     */
    public HashMap<String, List<Tracker>> trackers = new HashMap<>();
    /**
     * Keyed by the card id parsed from the JSON object's keys; a key that is not a decimal number
     * fails the request.
     */
    public HashMap<Integer, AdCard> cards = new HashMap<>();
    public ArrayList<AdCreative> videoExtraActions = new ArrayList<>();
    /**
     * Unlike the other collections, this starts null. CampaignRequest creates it only when the
     * answer has a measurementProviders array, so a missing array gives null and an empty array
     * gives an empty list.
     */
    public ArrayList<MeasurementProvider> measurementProviders;
    public String imageUrl;
    public String iconUrl;
    public String igaFUClickUrl;
    public String igaFUClickTracker1;
    public String igaFUClickTracker2;

    // client state
    public boolean isReplay;
    public boolean isClosed;
    public boolean gratified;
    public String videoPlaybackStatus;

    /**
     * 1 is the start card, 2 the end card; null when the campaign has none.
     */
    public AdCard getCard(int id) {
        return cards.get(id);
    }

    public Map<String, List<Tracker>> getTrackers() {
        return trackers;
    }

    public String getOfferId() {
        return offerId;
    }

    public int getSkip() {
        return skip;
    }

    public void setSkip(int skip) {
        this.skip = skip;
    }

    public int getVideoTime() {
        return videoTime;
    }

    public String getCampaignFormUrl() {
        return campaignFormUrl;
    }

    /**
     * Path of the video in the cache, as downloaded for the named network.
     */
    public String getVideoUrl(Context context, String networkName) {
        // campaignFormUrl must be non-null here. It is trimmed so that spaces around the server's
        // URL are not passed on to CacheUtils.
        return CacheUtils.getCacheFile(CacheUtils.getCacheDirectory(), campaignFormUrl.trim(), networkName);
    }

    public String getVideoClickUrl() {
        return videoClickUrl;
    }

    public ReplayMode getReplayMode() {
        return replayMode;
    }

    public String getGratificationMessage() {
        return gratificationMessage;
    }

    public int getGratificationTime() {
        return gratificationTime;
    }

    public boolean isGratified() {
        return gratified;
    }

    public void setGratified(boolean gratified) {
        this.gratified = gratified;
    }

    public double getVc() {
        return vc;
    }

    public String getViewabilityAction() {
        return viewabilityAction;
    }

    public boolean is360() {
        return is360;
    }

    public String getHapticEffect() {
        return hapticEffect;
    }

    public String getGestureInfo() {
        return gestureInfo;
    }

    public String getNielsenInfo() {
        return nielsenInfo;
    }

    public String getOverlayUrl() {
        return overlayUrl;
    }

    public float getOverlayDimensionRatio() {
        return overlayDimensionRatio;
    }

    public String getInterstitialCreative(Context context) {
        return interstitialCreative;
    }

    public String getInterstitialBaseUrl() {
        return interstitialBaseUrl;
    }

    public String getVPAIDMedia(Context context) {
        return vpaidMedia;
    }

    public String getResponse() {
        return response;
    }

    public List<MeasurementProvider> getMeasurementProviderModelList() {
        // Can return null; see measurementProviders.
        return measurementProviders;
    }

    public List<AdCreative> getVideoExtraActions() {
        return videoExtraActions;
    }

    public void setVideoPlaybackStatus(String videoPlaybackStatus) {
        this.videoPlaybackStatus = videoPlaybackStatus;
    }
}
