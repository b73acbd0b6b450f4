/* Stand-in for Google Mobile Ads (play-services-ads 17-19 API shape), which no registry here serves: only the members this project calls. */
package com.google.android.gms.ads;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

/** What every ad unit of the stand-in shares: a load answers on the main looper, and fails for a blank unit id. */
final class AdUnit {
    interface Result {
        void loaded();
        void failed(int errorCode);
    }

    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    String adUnitId;
    boolean loading;
    boolean loaded;

    /** Logs the request as the SDK does under the tag "Ads", with its test devices and extras (npa=1 for non-personalised ads). */
    void load(AdRequest request, final Result result) {
        Log.i("Ads", "Loading " + adUnitId + " for test devices " + request.testDevices + " with extras " + request.networkExtras);
        loading = true;
        loaded = false;
        MAIN.post(new Runnable() {
            @Override
            public void run() {
                loading = false;
                loaded = adUnitId != null && !adUnitId.trim().isEmpty();
                if (loaded) {
                    result.loaded();
                } else {
                    result.failed(AdRequest.ERROR_CODE_INVALID_REQUEST);
                }
            }
        });
    }

    /** Takes the loaded ad for one show; false when there is none. */
    boolean take() {
        boolean had = loaded;
        loaded = false;
        return had;
    }

    static void post(Runnable runnable) {
        MAIN.post(runnable);
    }
}
