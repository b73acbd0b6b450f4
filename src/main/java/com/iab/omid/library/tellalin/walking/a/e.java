package com.iab.omid.library.tellalin.walking.a;

import java.util.HashSet;

import org.json.JSONObject;

public class e extends com.iab.omid.library.tellalin.walking.a.a_2 {

    public e(b.b_2 provider, HashSet<String> sessionIds, JSONObject payload, long timestamp) {
        super(provider, sessionIds, payload, timestamp);
    }

    /**
     * Returns the payload as a string on every run, with no change check.
     */
    public String a(Object... params) {
        return c.toString();
    }

    /**
     * Only sessions whose ids were captured when the task was made receive the state, with the
     * task's timestamp.
     */
    private void b(String state) {
        com.iab.omid.library.tellalin.b.a_2 registry = com.iab.omid.library.tellalin.b.a_2.a();
        if (registry != null) {
            for (com.iab.omid.library.tellalin.adsession.a_2 session : registry.b()) {
                if (a.contains(session.getAdSessionId())) {
                    session.getAdSessionStatePublisher().b(state, d);
                }
            }
        }
    }

    @Override
    public void a(String result) {
        // Sessions are updated before the listener runs, which starts the next queued task.
        b(result);
        super.a(result);
    }


    @Override
    public Object doInBackground(Object[] params) {
        return a(params);
    }

    @Override
    public void onPostExecute(Object o) {
        this.a((String)o);
    }
}
