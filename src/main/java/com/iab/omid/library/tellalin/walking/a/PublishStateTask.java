/*
 * Publishes an ad view's state only when it changed: the worker thread compares the payload with
 * the shared last state and records it, and on the main thread each matching registered session
 * receives it unless that session already published something newer. The listener is told either
 * way.
 */
package com.iab.omid.library.tellalin.walking.a;

import android.text.TextUtils;

import com.iab.omid.library.tellalin.adsession.AdSession;
import com.iab.omid.library.tellalin.b.AdSessionRegistry;
import com.iab.omid.library.tellalin.d.JsonUtils;

import java.util.HashSet;

import org.json.JSONObject;

public class PublishStateTask extends SessionTask {
    public PublishStateTask(BackgroundTask.StateProvider provider, HashSet<String> sessionIds, JSONObject payload, long timestamp) {
        super(provider, sessionIds, payload, timestamp);
    }

    public String process(Object... params) {
        // Nothing to publish when the state has not changed since the last run
        if (JsonUtils.equal(payload, stateProvider.getLastState())) {
            // A null result skips the session update in onResult(String), but the listener still
            // runs so the queue keeps moving.
            return null;
        }
        // Recorded before publishing, so the next queued state task compares against this payload
        // even if no session receives it.
        stateProvider.setLastState(payload);
        return payload.toString();
    }


    private void publish(String state) {
        AdSessionRegistry registry = AdSessionRegistry.getInstance();
        if (registry != null) {
            for (AdSession session : registry.getAdSessions()) {
                if (sessionIds.contains(session.getAdSessionId())) {
                    // Drops a state whose timestamp is below the publisher's last one, e.g. a
                    // state stamped 100 after an event stamped 105.
                    session.getAdSessionStatePublisher().publishUnlessOlder(state, timestamp);
                }
            }
        }
    }

    @Override
    public void onResult(String result) {
        if (!TextUtils.isEmpty(result)) {
            publish(result);
        }

        super.onResult(result);
    }

    @Override
    public Object doInBackground(Object[] params) {
        return process(params);
    }

    @Override
    public void onPostExecute(Object o) {
        this.onResult((String)o);
    }
}
