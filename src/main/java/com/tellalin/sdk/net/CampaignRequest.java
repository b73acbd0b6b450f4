/*
 * Builds the campaign URL from the stored server address, the config, the AdManager's app
 * credentials and the network name. It fetches that URL in the background and parses the JSON into
 * an AdCampaign or a MacroCampaign. Parsing runs inside load, so a JSONException,
 * NumberFormatException or IllegalArgumentException from a malformed answer reaches onFailed just
 * like a network error. The callback always runs on the main thread and gets either the parsed
 * campaign or a failure text prefixed with the config's log form.
 */
package com.tellalin.sdk.net;

import android.content.Context;

import com.tellalin.sdk.AdConfig;
import com.tellalin.sdk.AdManager;
import com.tellalin.sdk.adnetworks.AdNetwork;
import com.tellalin.sdk.measurement.MeasurementProvider;
import com.tellalin.sdk.models.AdCreative;
import com.tellalin.sdk.models.adcampaign.AdCampaign;
import com.tellalin.sdk.models.adcampaign.AdCard;
import com.tellalin.sdk.models.adcampaign.MacroCampaign;
import com.tellalin.sdk.utils.TellalinStorage;
import com.tellalin.sdk.utils.UrlUtils;
import com.tellalin.tracking.Tracker;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Asks the ad server for a campaign for one network and config: GET {server}/campaign with the
 * config's screen, format, reward, size, IGA type and native type. The answer is the campaign's
 * JSON, whose keys are AdCampaign's fields; one with macroValues is a MacroCampaign.
 */
public class CampaignRequest extends NetRequest {
    public final Context context;
    public final AdNetwork network;
    public final AdConfig config;
    public final CampaignCallback callback;

    public CampaignRequest(Context context, AdNetwork network, AdConfig config, CampaignCallback callback) {
        this.context = context;
        this.network = network;
        this.config = config;
        this.callback = callback;
    }

    @Override
    Object load() throws Exception {
        String server = TellalinStorage.getStore(context).getServerUrl();
        // An empty stored address fails the request before any connection is tried.
        if (server.isEmpty()) {
            throw new IOException("no ad server address set");
        }
        // screenName, igaType and the AdManager values are URL-encoded, while the other config
        // values are appended as they are. With no network, the URL ends in "&network=" with an
        // empty value.
        String url = server + "/campaign?screen=" + UrlUtils.encode(config.screenName) + "&format=" + config.adFormat
                + "&rewarded=" + config.isRewarded + "&width=" + config.sWidth + "&height=" + config.sHeight
                + "&igaType=" + UrlUtils.encode(config.igaType) + "&nativeType=" + config.tellalinNativeAdType
                + "&appId=" + UrlUtils.encode(AdManager.getInstance().appId)
                + "&securityKey=" + UrlUtils.encode(AdManager.getInstance().securityKey)
                + "&thirdPartyUserId=" + UrlUtils.encode(AdManager.getInstance().thirdPartyUserId)
                + "&network=" + (network != null ? UrlUtils.encode(network.getAdNetworkInfo().getName()) : "");
        // open throws for HTTP 400 and above, carrying the server's error text. The JSON is parsed
        // before load returns, so a bad answer also fails here.
        return campaign(new JSONObject(text(open(url).getInputStream())));
    }

    @Override
    void onLoaded(Object campaign) {
        callback.onSuccess(campaign);
    }

    @Override
    void onFailed(String message) {
        // For example, an HTTP 404 arrives as "no campaign for " plus the config's log text, then
        // ": HTTP 404 for " and the URL.
        callback.onFailure("no campaign for " + config.toStringForLog() + ": " + message);
    }

    /**
     * A JSON object or array given where text is expected is kept as its JSON text.
     */
    private static String text(JSONObject json, String key) {
        // opt returns null for a missing key and JSONObject.NULL for an explicit null, and both
        // become null here. A number such as 320 becomes "320".
        Object value = json.opt(key);
        return value == null || value == JSONObject.NULL ? null : value.toString();
    }

    private static AdCampaign campaign(JSONObject json) throws JSONException {
        // Only the presence of a macroValues object decides the class, so an empty object still
        // gives a MacroCampaign with no macros.
        JSONObject macros = json.optJSONObject("macroValues");
        AdCampaign campaign = macros != null ? new MacroCampaign() : new AdCampaign();
        // offerId is the one required campaign key; without it getString throws and the request
        // fails.
        campaign.offerId = json.getString("offerId");
        // Missing integers default to 0, so a missing skip means the player's default skip time.
        campaign.skip = json.optInt("skip");
        campaign.videoTime = json.optInt("videoTime");
        campaign.campaignFormUrl = text(json, "campaignFormUrl");
        campaign.videoClickUrl = text(json, "videoClickUrl");
        // valueOf needs the exact constant name; any other text throws and fails the whole
        // request.
        campaign.replayMode = AdCampaign.ReplayMode.valueOf(json.optString("replayMode", "REPLAY_MODE_NONE"));
        campaign.gratificationMessage = text(json, "gratificationMessage");
        campaign.gratificationTime = json.optInt("gratificationTime");
        campaign.vc = json.optDouble("vc", 0);
        campaign.viewabilityAction = json.optString("viewabilityAction", "0");
        campaign.is360 = json.optBoolean("is360");
        campaign.hapticEffect = text(json, "hapticEffect");
        campaign.gestureInfo = text(json, "gestureInfo");
        campaign.nielsenInfo = text(json, "nielsenInfo");
        campaign.overlayUrl = text(json, "overlayUrl");
        campaign.overlayDimensionRatio = (float) json.optDouble("overlayDimensionRatio", 0);
        campaign.interstitialCreative = text(json, "interstitialCreative");
        campaign.interstitialBaseUrl = text(json, "interstitialBaseUrl");
        campaign.vpaidMedia = text(json, "vpaidMedia");
        campaign.response = text(json, "response");
        campaign.mode = json.optInt("mode");
        campaign.imageUrl = text(json, "imageUrl");
        campaign.iconUrl = text(json, "iconUrl");
        campaign.igaFUClickUrl = text(json, "igaFUClickUrl");
        campaign.igaFUClickTracker1 = text(json, "igaFUClickTracker1");
        campaign.igaFUClickTracker2 = text(json, "igaFUClickTracker2");
        trackers(json.optJSONObject("trackers"), campaign.trackers);
        JSONObject cards = json.optJSONObject("cards");
        // Card keys must be decimal text such as "1" or "2". Keys that parse to the same number,
        // such as "01" and "1", leave only the last card read.
        for (Iterator<String> keys = cards != null ? cards.keys() : null; keys != null && keys.hasNext(); ) {
            String key = keys.next();
            campaign.cards.put(Integer.valueOf(key), card(cards.getJSONObject(key)));
        }
        JSONArray actions = json.optJSONArray("videoExtraActions");
        for (int i = 0; actions != null && i < actions.length(); i++) {
            campaign.videoExtraActions.add(creative(actions.getJSONObject(i)));
        }
        JSONArray providers = json.optJSONArray("measurementProviders");
        // The list is created only when the array exists, so measurementProviders stays null if
        // the server sends none.
        if (providers != null) {
            campaign.measurementProviders = new ArrayList<>();
            for (int i = 0; i < providers.length(); i++) {
                MeasurementProvider provider = new MeasurementProvider();
                provider.vendorKey = text(providers.getJSONObject(i), "vendorKey");
                provider.resourceUrl = text(providers.getJSONObject(i), "resourceUrl");
                provider.verificationParameters = text(providers.getJSONObject(i), "verificationParameters");
                campaign.measurementProviders.add(provider);
            }
        }
        // This loop runs only when macros is non-null, which is exactly when a MacroCampaign was
        // created, so the cast always holds. Each value is read with getString.
        for (Iterator<String> keys = macros != null ? macros.keys() : null; keys != null && keys.hasNext(); ) {
            String key = keys.next();
            ((MacroCampaign) campaign).macroValues.put(key, macros.getString(key));
        }
        return campaign;
    }

    private static AdCard card(JSONObject json) throws JSONException {
        AdCard card = new AdCard();
        // cardType is the one required card key; every other card field falls back to a default
        // when missing.
        card.cardType = json.getInt("cardType");
        card.contentType = json.optInt("contentType");
        card.resourceUrl = text(json, "resourceUrl");
        card.htmlContent = text(json, "htmlContent");
        card.clickUrl = text(json, "clickUrl");
        card.autoCloseTime = json.optInt("autoCloseTime");
        // A missing threshold stays at 100, which means no prefetch, matching the field's own
        // default.
        card.prefetchThreshold = json.optInt("prefetchThreshold", 100);
        card.calendarEvent = text(json, "calendarEvent");
        card.trackingTag = text(json, "trackingTag");
        trackers(json.optJSONObject("trackers"), card.trackers);
        return card;
    }

    private static AdCreative creative(JSONObject json) {
        AdCreative creative = new AdCreative();
        creative.content = text(json, "content");
        // optString gives "" for a missing key, keeping AdCreative's non-null default, unlike the
        // text fields, which become null.
        creative.contentType = json.optString("contentType");
        creative.clickUrl = text(json, "clickUrl");
        creative.width = text(json, "width");
        creative.height = text(json, "height");
        creative.positionX = text(json, "positionX");
        creative.positionY = text(json, "positionY");
        creative.primaryText = text(json, "primaryText");
        creative.secondaryText = text(json, "secondaryText");
        return creative;
    }

    /**
     * Each event's list holds URLs, or objects with a url and a playback offset in ms.
     */
    private static void trackers(JSONObject json, Map<String, List<Tracker>> into) throws JSONException {
        // A missing trackers object leaves the map empty. Each key that is present must map to an
        // array, or getJSONArray throws.
        for (Iterator<String> keys = json != null ? json.keys() : null; keys != null && keys.hasNext(); ) {
            String event = keys.next();
            JSONArray list = json.getJSONArray(event);
            List<Tracker> trackers = new ArrayList<>();
            for (int i = 0; i < list.length(); i++) {
                Tracker tracker = new Tracker();
                // optJSONObject returns null for a plain string entry, which is then taken as the
                // URL itself. For example, ["u1", {"url":"u2","offset":5000}] gives two trackers,
                // and only the second has an offset read.
                JSONObject item = list.optJSONObject(i);
                tracker.url = item != null ? item.getString("url") : list.getString(i);
                tracker.offset = item != null && item.has("offset") ? item.getInt("offset") : null;
                trackers.add(tracker);
            }
            // Replaces any list already stored for the same event name in the target map.
            into.put(event, trackers);
        }
    }

    public interface CampaignCallback {
        void onSuccess(Object campaign);

        void onFailure(String reason);
    }
}
