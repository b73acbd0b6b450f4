/* Stand-in for Google Mobile Ads (play-services-ads 17-19 API shape), which no registry here serves: only the members this project calls. */
package com.google.android.gms.ads;

import android.content.Context;

public final class InterstitialAd {
    private final AdUnit unit = new AdUnit();
    private AdListener listener = new AdListener() {};

    public InterstitialAd(Context context) {
    }

    public void setAdUnitId(String adUnitId) {
        unit.adUnitId = adUnitId;
    }

    public void setAdListener(AdListener adListener) {
        listener = adListener;
    }

    public boolean isLoaded() {
        return unit.loaded;
    }

    public boolean isLoading() {
        return unit.loading;
    }

    public void loadAd(AdRequest request) {
        unit.load(request, new AdUnit.Result() {
            public void loaded() {
                listener.onAdLoaded();
            }

            public void failed(int errorCode) {
                listener.onAdFailedToLoad(errorCode);
            }
        });
    }

    /** Opens and closes the loaded ad; does nothing when none is loaded. */
    public void show() {
        if (!unit.take()) {
            return;
        }
        AdUnit.post(new Runnable() {
            @Override
            public void run() {
                listener.onAdOpened();
                listener.onAdClosed();
            }
        });
    }
}
