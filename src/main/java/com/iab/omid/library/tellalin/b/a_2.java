package com.iab.omid.library.tellalin.b;

import java.util.ArrayList;
import java.util.Collection;

/**
 * Registry of the live ad sessions; a session adds itself when created.
 */
public class a_2 {
    private static final a_2 instance = new a_2();
    private final Collection<com.iab.omid.library.tellalin.adsession.a_2> sessions = new ArrayList<>();

    public static a_2 a() {
        return instance;
    }

    public Collection<com.iab.omid.library.tellalin.adsession.a_2> b() {
        return sessions;
    }
}
