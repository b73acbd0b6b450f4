package com.iab.omid.library.tellalin.b;

import com.iab.omid.library.tellalin.adsession.AdSession;

import java.util.ArrayList;
import java.util.Collection;

/**
 * Registry of the live ad sessions; a session adds itself when created.
 */
public class AdSessionRegistry {
    private static final AdSessionRegistry instance = new AdSessionRegistry();
    private final Collection<AdSession> sessions = new ArrayList<>();

    public static AdSessionRegistry getInstance() {
        return instance;
    }

    public Collection<AdSession> getAdSessions() {
        return sessions;
    }
}
