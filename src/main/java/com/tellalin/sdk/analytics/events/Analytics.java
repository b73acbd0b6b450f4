/*
 * Keeps one process-wide Analytics with one Session that buffers viewing events as JSON objects in
 * memory and sends them in a single tracker request on flush. The outer campaign field is shared:
 * trackCampaign, startSession and trackWebView set it. Each event copies the offer id current when
 * it is recorded, while flush tags the request with the offer id current at upload.
 */
package com.tellalin.sdk.analytics.events;

import android.content.Context;
import android.view.View;
import android.webkit.WebView;

import com.tellalin.sdk.AdManager;
import com.tellalin.sdk.models.adcampaign.AdCampaign;
import com.tellalin.sdk.net.TrackerRequest;
import com.tellalin.sdk.utils.TellalinStorage;
import com.tellalin.sdk.utils.UrlUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * The SDK's own viewing analytics of the current campaign.
 */
public class Analytics {
    private static final Analytics instance = new Analytics();
    private final Session session = new Session();
    private AdCampaign campaign;

    public static Analytics getInstance() {
        return instance;
    }

    public void trackCampaign(AdCampaign campaign) {
        this.campaign = campaign;
    }

    public Session getTracker() {
        return session;
    }

    /**
     * Records the events of the ad being shown until they are flushed.
     */
    public class Session {
        /**
         * Grows with every recorded event until flush clears it.
         */
        public final List<JSONObject> events = new ArrayList<>();
        public int duration;

        /**
         * position is milliseconds into playback, or -1 for events without one; time is wall-clock
         * milliseconds at recording. Android's JSONObject drops a key put with null, so events
         * recorded without a campaign carry no offerId.
         */
        private void record(String name, long position) {
            try {
                events.add(new JSONObject().put("event", name).put("position", position)
                        .put("offerId", campaign != null ? campaign.getOfferId() : null).put("time", System.currentTimeMillis()));
            } catch (JSONException e) {
                // plain values only
            }
        }

        public void startSession(Context context, View adView, AdCampaign adCampaign, int durationMillis) {
            campaign = adCampaign;
            duration = durationMillis;
            record("session_start", 0);
        }

        public void stopSession() {
            record("session_stop", -1);
        }

        public void trackEvent(Context context, AnalyticsEvent event, int positionMillis) {
            // The constant's name, such as AD_EVT_FIRST_QUARTILE, becomes the event name.
            record(event.name(), positionMillis);
        }

        public void trackMute(boolean muted) {
            record(muted ? "mute" : "unmute", -1);
        }

        public void trackWebView(WebView webView, AdCampaign adCampaign) {
            campaign = adCampaign;
        }

        public void startTracking() {
            record("start", 0);
        }

        public void onAdShown() {
            record("shown", -1);
        }

        public void onAdClosed() {
            record("closed", -1);
        }

        /**
         * Uploads the recorded events to the ad server and forgets them.
         */
        public void flush() {
            // Uses the AdManager's context rather than one passed in. Without a context or events
            // no request is made, but the buffer is cleared regardless, so those events are
            // discarded.
            Context context = AdManager.getInstance().context;
            if (context != null && !events.isEmpty()) {
                // The whole array is URL-encoded into one query parameter, so the URL lengthens
                // with each buffered event.
                new TrackerRequest(context, TellalinStorage.getStore(context).getServerUrl() + "/analytics?events="
                        + UrlUtils.encode(new JSONArray(events).toString()), campaign != null ? campaign.getOfferId() : null).execute();
            }
            events.clear();
        }
    }
}
