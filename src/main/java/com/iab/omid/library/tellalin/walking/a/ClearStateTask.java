/*
 * Background task that clears the provider's last state by setting it to null, and returns null
 * whatever parameters it gets.
 */
package com.iab.omid.library.tellalin.walking.a;

public class ClearStateTask extends BackgroundTask {
    public ClearStateTask(BackgroundTask.StateProvider provider) {
        super(provider);
    }

    public String process(Object... params) {
        stateProvider.setLastState(null);
        return null;    }

    @Override
    public Object doInBackground(Object[] params) {
        return process(params);
    }
}
