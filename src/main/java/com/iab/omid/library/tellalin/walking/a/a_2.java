package com.iab.omid.library.tellalin.walking.a;

import java.util.HashSet;

import org.json.JSONObject;

public abstract class a_2 extends b {
    public final HashSet<String> a;
    public final JSONObject c;
    public final long d;

    public a_2(b.b_2 provider, HashSet<String> sessionIds, JSONObject payload, long timestamp) {
        super(provider);
        // Copies the ids, so later changes to the caller's set do not affect this task.
        this.a = new HashSet(sessionIds);
        this.c = payload;
        this.d = timestamp;
    }

}
