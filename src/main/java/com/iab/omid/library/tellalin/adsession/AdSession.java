/*
 * Ties one ad web view to a measurement session: the constructor builds the session's state
 * publisher and adds the session to the shared registry, where publish tasks find it by id.
 */
package com.iab.omid.library.tellalin.adsession;

import android.webkit.WebView;

import com.iab.omid.library.tellalin.b.AdSessionRegistry;
import com.iab.omid.library.tellalin.publisher.AdSessionStatePublisher;

import java.util.UUID;

/**
 * One measurement session of an ad. It registers itself in the session registry.
 */
public class AdSession {
    /**
     * Random UUID string that is fixed for the session's lifetime; publish tasks match sessions on
     * it.
     */
    private final String adSessionId = UUID.randomUUID().toString();
    private final AdSessionStatePublisher publisher;

    public AdSession(WebView adWebView) {
        publisher = new AdSessionStatePublisher(adWebView);
        AdSessionRegistry.getInstance().getAdSessions().add(this);
    }

    public String getAdSessionId() {
        return adSessionId;
    }

    public AdSessionStatePublisher getAdSessionStatePublisher() {
        return publisher;
    }
}
