package com.tellalin.sdk.measurement;

import android.view.View;
import android.webkit.WebView;

import com.iab.omid.library.tellalin.adsession.a_2;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Viewability measurement: one session per shown ad, with its ad view, its friendly obstructions
 * and its media events. Turned off (setActive(false)) while an ad is relaunched for a replay.
 */
public class AdSdkHub {
    private static final AdSdkHub instance = new AdSdkHub();
    private a_2 session;
    private View adView;
    private List<MeasurementProvider> providers;
    private final List<View> friendlyViews = new ArrayList<>();
    private boolean active = true;

    public static AdSdkHub getInstance() {
        return instance;
    }

    /**
     * Starts the session of an ad view; the sub views are its friendly obstructions.
     */
    public void registerAdView(View view, List<MeasurementProvider> measurementProviders, List<View> subViews) {
        finishSession();
        adView = view;
        providers = measurementProviders;
        if (subViews != null) friendlyViews.addAll(subViews);
        session = new a_2(view instanceof WebView ? (WebView) view : null);
        // SKELETON: load the providers' verification scripts (getResourceUrl with getVerificationParameters) for the session
    }

    /**
     * A web ad whose page starts its own session (VPAID); the page reports onWrapperReady.
     */
    public void registerAdViews(WebView view, List<View> subViews) {
        registerAdView(view, null, subViews);
    }

    public void startTracking(WebView view, List<MeasurementProvider> measurementProviders, List<View> subViews) {
        registerAdView(view, measurementProviders, subViews);
        sendEvent("sessionStart", null);
    }

    public void startDefaultTracking(WebView view, List<View> subViews) {
        startTracking(view, null, subViews);
    }

    public void onWrapperReady() {
        sendEvent("sessionStart", null);
    }

    public void registerOverlayView(View view) {
        if (view != null) friendlyViews.add(view);
    }

    /**
     * The VPAID page with the measurement service script added.
     */
    public String prepare(String html) {
        // SKELETON: inject the OM SDK service script into the VPAID page
        return html;
    }

    public void setActive(boolean active) {
        this.active = active;
    }

    /**
     * Publishes a media event (such as "start" or "volumeChange") with its properties.
     */
    public void sendEvent(String name, Map<String, Object> properties) {
        if (!active || session == null) return;
        try {
            JSONObject event = new JSONObject().put("type", name).put("adSessionId", session.getAdSessionId());
            if (properties != null) event.put("data", new JSONObject(properties));
            session.getAdSessionStatePublisher().b(event.toString(), System.currentTimeMillis());
        } catch (JSONException e) {
            // properties are plain values, so this does not happen
        }
    }

    public void finishSession() {
        if (session != null) {
            sendEvent("sessionFinish", null);
            com.iab.omid.library.tellalin.b.a_2.a().b().remove(session);
            session = null;
        }
        adView = null;
        providers = null;
        friendlyViews.clear();
    }
}
