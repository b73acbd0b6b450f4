/* Stand-in for Google Mobile Ads (play-services-ads 17-19 API shape), which no registry here serves: only the members this project calls. */
package com.google.android.gms.ads;

import android.os.Handler;
import android.os.Looper;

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

    void load(final Result result) {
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
