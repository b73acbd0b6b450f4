package com.iab.omid.library.tellalin.adsession;

import android.webkit.WebView;

import com.iab.omid.library.tellalin.publisher.AdSessionStatePublisher;

import java.util.UUID;

/**
 * One measurement session of an ad. It registers itself in the session registry.
 */
public class a_2 {
    private final String adSessionId = UUID.randomUUID().toString();
    private final AdSessionStatePublisher publisher;

    public a_2(WebView adWebView) {
        publisher = new AdSessionStatePublisher(adWebView);
        com.iab.omid.library.tellalin.b.a_2.a().b().add(this);
    }

    public String getAdSessionId() {
        return adSessionId;
    }

    public AdSessionStatePublisher getAdSessionStatePublisher() {
        return publisher;
    }
}
