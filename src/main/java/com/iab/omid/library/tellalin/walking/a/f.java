package com.iab.omid.library.tellalin.walking.a;

import android.text.TextUtils;

import java.util.HashSet;

import org.json.JSONObject;

public class f extends com.iab.omid.library.tellalin.walking.a.a_2 {
    public f(b.b_2 provider, HashSet<String> sessionIds, JSONObject payload, long timestamp) {
        super(provider, sessionIds, payload, timestamp);
    }

    public String a(Object... params) {
        // Nothing to publish when the state has not changed since the last run
        if (com.iab.omid.library.tellalin.d.b.b(c, b_3.b())) {
            // A null result skips the session update in a(String), but the listener still runs so
            // the queue keeps moving.
            return null;
        }
        b_3.a(c);
        return c.toString();
    }


    /**
     * Only sessions whose ids were captured at construction get the state, stamped with the task's
     * timestamp.
     */
    private void b(String state) {
        com.iab.omid.library.tellalin.b.a_2 registry = com.iab.omid.library.tellalin.b.a_2.a();
        if (registry != null) {
            for (com.iab.omid.library.tellalin.adsession.a_2 session : registry.b()) {
                if (a.contains(session.getAdSessionId())) {
                    session.getAdSessionStatePublisher().a(state, d);
                }
            }
        }
    }

    @Override
    public void a(String result) {
        if (!TextUtils.isEmpty(result)) {
            b(result);
        }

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
