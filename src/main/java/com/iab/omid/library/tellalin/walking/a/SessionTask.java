/*
 * Holds what a session task publishes: the target session ids, the JSON payload and the time it
 * was taken.
 */
package com.iab.omid.library.tellalin.walking.a;

import java.util.HashSet;

import org.json.JSONObject;

public abstract class SessionTask extends BackgroundTask {
    public final HashSet<String> sessionIds;
    public final JSONObject payload;
    public final long timestamp;

    public SessionTask(BackgroundTask.StateProvider provider, HashSet<String> sessionIds, JSONObject payload, long timestamp) {
        super(provider);
        // Copied so later changes to the caller's set do not alter the targets.
        this.sessionIds = new HashSet(sessionIds);
        this.payload = payload;
        this.timestamp = timestamp;
    }

}
