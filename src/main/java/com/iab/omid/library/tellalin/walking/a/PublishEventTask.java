/*
 * Delivers one event payload: the background step only turns the JSON into text, and on the main
 * thread the text goes to the publisher of each registered session whose id was given, then the
 * listener is told.
 */
package com.iab.omid.library.tellalin.walking.a;

import com.iab.omid.library.tellalin.adsession.AdSession;
import com.iab.omid.library.tellalin.b.AdSessionRegistry;

import java.util.HashSet;

import org.json.JSONObject;

public class PublishEventTask extends SessionTask {

    public PublishEventTask(BackgroundTask.StateProvider provider, HashSet<String> sessionIds, JSONObject payload, long timestamp) {
        super(provider, sessionIds, payload, timestamp);
    }

    public String process(Object... params) {
        return payload.toString();
    }

    private void publish(String state) {
        AdSessionRegistry registry = AdSessionRegistry.getInstance();
        if (registry != null) {
            for (AdSession session : registry.getAdSessions()) {
                if (sessionIds.contains(session.getAdSessionId())) {
                    // Unlike state updates, events go out even when older than the last publish,
                    // and their timestamp becomes the publisher's new floor.
                    session.getAdSessionStatePublisher().publish(state, timestamp);
                }
            }
        }
    }

    @Override
    public void onResult(String result) {
        publish(result);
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
