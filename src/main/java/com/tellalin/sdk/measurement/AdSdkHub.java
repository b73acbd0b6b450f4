package com.tellalin.sdk.measurement;

import android.graphics.Rect;
import android.view.View;
import android.view.ViewTreeObserver;
import android.webkit.WebView;

import com.iab.omid.library.tellalin.adsession.AdSession;
import com.iab.omid.library.tellalin.b.AdSessionRegistry;
import com.iab.omid.library.tellalin.walking.a.BackgroundTask;
import com.iab.omid.library.tellalin.walking.a.ClearStateTask;
import com.iab.omid.library.tellalin.walking.a.PublishEventTask;
import com.iab.omid.library.tellalin.walking.a.PublishStateTask;
import com.iab.omid.library.tellalin.walking.a.TaskQueue;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

/**
 * Viewability measurement: one session per shown ad, with its ad view, its friendly obstructions
 * and its media events. Turned off (setActive(false)) while an ad is relaunched for a replay.
 * Sessions publish through one task queue: the ad view's state when it changed (on each layout and
 * before each event), each event, and the cleared state when the session ends.
 */
public class AdSdkHub {
    /**
     * Receives the published states and events in the ad's page, for the verification scripts.
     */
    private static final String SERVICE_SCRIPT = "window.omidBridge=window.omidBridge||{published:[],publish:function(s)"
            + "{this.published.push(s);document.dispatchEvent(new CustomEvent('omid',{detail:s}));}};";
    private static final AdSdkHub instance = new AdSdkHub();
    private final TaskQueue queue = new TaskQueue();
    private final BackgroundTask.StateProvider lastState = new BackgroundTask.StateProvider() {
        private volatile JSONObject state;

        @Override
        public void setLastState(JSONObject result) {
            state = result;
        }

        @Override
        public JSONObject getLastState() {
            return state;
        }
    };
    private final ViewTreeObserver.OnGlobalLayoutListener walker = new ViewTreeObserver.OnGlobalLayoutListener() {
        @Override
        public void onGlobalLayout() {
            publishState();
        }
    };
    private AdSession session;
    /**
     * Each session's page, which its publisher holds only weakly, until the session ends.
     */
    private final Map<AdSession, WebView> pages = new HashMap<>();
    private View adView;
    private final List<View> friendlyViews = new ArrayList<>();
    private boolean active = true;

    public static AdSdkHub getInstance() {
        return instance;
    }

    /**
     * Starts the session of an ad view; the sub views are its friendly obstructions. A web ad's
     * page gets the service and verification scripts; other ad views get a page of their own.
     */
    public void registerAdView(View view, List<MeasurementProvider> measurementProviders, List<View> subViews) {
        finishSession();
        adView = view;
        if (subViews != null) friendlyViews.addAll(subViews);
        String scripts = SERVICE_SCRIPT;
        for (MeasurementProvider provider : measurementProviders != null ? measurementProviders : Collections.<MeasurementProvider>emptyList()) {
            scripts += "(function(){var s=document.createElement('script');s.src=" + JSONObject.quote(provider.getResourceUrl())
                    + ";s.setAttribute('data-vendor'," + JSONObject.quote(provider.getVendorKey()) + ");s.setAttribute('data-params',"
                    + JSONObject.quote(provider.getVerificationParameters()) + ");document.documentElement.appendChild(s);})();";
        }
        WebView page = view instanceof WebView ? (WebView) view : new WebView(view.getContext());
        if (page == view) {
            page.evaluateJavascript(scripts, null);
        } else {
            page.getSettings().setJavaScriptEnabled(true);
            page.loadDataWithBaseURL(null, "<html><body><script>" + scripts + "</script></body></html>", "text/html", "UTF-8", null);
        }
        session = new AdSession(page);
        pages.put(session, page);
        view.getViewTreeObserver().addOnGlobalLayoutListener(walker);
        publishState();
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
        return html == null ? null : "<script>" + SERVICE_SCRIPT + "</script>" + html;
    }

    public void setActive(boolean active) {
        this.active = active;
    }

    private HashSet<String> sessionIds() {
        return new HashSet<>(Collections.singleton(session.getAdSessionId()));
    }

    private static JSONObject geometry(View view) throws JSONException {
        int[] location = new int[2];
        view.getLocationOnScreen(location);
        return new JSONObject().put("x", location[0]).put("y", location[1]).put("width", view.getWidth())
                .put("height", view.getHeight()).put("visible", view.isShown() && view.getGlobalVisibleRect(new Rect()));
    }

    /**
     * Queues the ad view's state, which the queue publishes only when it differs from the last.
     */
    private void publishState() {
        if (session == null || !active) return;
        try {
            JSONArray obstructions = new JSONArray();
            for (View view : friendlyViews) obstructions.put(geometry(view));
            queue.submit(new PublishStateTask(lastState, sessionIds(), geometry(adView).put("friendlyObstructions", obstructions),
                    System.currentTimeMillis()));
        } catch (JSONException e) {
            // plain values only
        }
    }

    /**
     * Publishes a media event (such as "start" or "volumeChange") with its properties.
     */
    public void sendEvent(String name, Map<String, Object> properties) {
        if (!active || session == null) return;
        publishState();
        try {
            JSONObject event = new JSONObject().put("type", name).put("adSessionId", session.getAdSessionId());
            if (properties != null) event.put("data", new JSONObject(properties));
            queue.submit(new PublishEventTask(lastState, sessionIds(), event, System.currentTimeMillis()));
        } catch (JSONException e) {
            // properties are plain values, so this does not happen
        }
    }

    /**
     * Ends the session: once the queue has published what it holds for it, the last state is
     * cleared and the session leaves the registry.
     */
    public void finishSession() {
        if (session != null) {
            sendEvent("sessionFinish", null);
            adView.getViewTreeObserver().removeOnGlobalLayoutListener(walker);
            final AdSession ended = session;
            queue.submit(new ClearStateTask(lastState) {
                @Override
                public void onResult(String result) {
                    AdSessionRegistry.getInstance().getAdSessions().remove(ended);
                    pages.remove(ended);
                    super.onResult(result);
                }
            });
            session = null;
        }
        adView = null;
        friendlyViews.clear();
    }
}
