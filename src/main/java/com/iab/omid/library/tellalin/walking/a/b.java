package com.iab.omid.library.tellalin.walking.a;

import android.os.AsyncTask;

import java.util.concurrent.ThreadPoolExecutor;

import org.json.JSONObject;

/**
 * Background task that tells at most one listener when it has finished.
 */
public abstract class b extends AsyncTask {
    public a_2 a;
    public final b_2 b_3;

    public interface b_2
    {
        void a(JSONObject result);
        JSONObject b();
    }
    public interface a_2 {
        void a(b task);
    }

    public b(b_2 provider) {
        this.b_3 = provider;
    }

    public void a(a_2 listener) {
        this.a = listener;
    }

    public void a(String result) {
        if (this.a != null) {
            a.a(this);
        }
    }

    public void a(ThreadPoolExecutor executor) {
        executeOnExecutor(executor);
    }

    @Override
    public void onPostExecute(Object o) {
        // The cast requires doInBackground to return a String or null.
        this.a((String)o);
    }
}
