/*
 * Base of the queued measurement tasks: a subclass computes a String off the main thread, and
 * onPostExecute hands it to onResult, which tells the listener (the queue) that the task is done
 * so the next one can start.
 */
package com.iab.omid.library.tellalin.walking.a;

import android.os.AsyncTask;

import java.util.concurrent.ThreadPoolExecutor;

import org.json.JSONObject;

public abstract class BackgroundTask extends AsyncTask {
    public Listener listener;
    public final StateProvider stateProvider;

    public interface StateProvider
    {
        void setLastState(JSONObject result);
        JSONObject getLastState();
    }
    public interface Listener {
        void onTaskCompleted(BackgroundTask task);
    }

    public BackgroundTask(StateProvider provider) {
        this.stateProvider = provider;
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    /**
     * Overrides must call this, or the listener never hears of completion and the queue stalls.
     */
    public void onResult(String result) {
        if (this.listener != null) {
            listener.onTaskCompleted(this);
        }
    }

    public void start(ThreadPoolExecutor executor) {
        executeOnExecutor(executor);
    }

    @Override
    public void onPostExecute(Object o) {
        this.onResult((String)o);
    }
}
