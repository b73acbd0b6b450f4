/* Stand-in for Google Mobile Ads (play-services-ads 17-19 API shape), which no registry here serves: only the members this project calls. */
package com.google.android.gms.ads;

import android.content.Context;
import android.widget.FrameLayout;

/** A banner: a view that loads like the other ad units once it has a unit id and a size. */
public final class AdView extends FrameLayout {
    private final AdUnit unit = new AdUnit();
    private AdListener listener = new AdListener() {};
    private AdSize adSize;

    public AdView(Context context) {
        super(context);
    }

    public void setAdUnitId(String adUnitId) {
        unit.adUnitId = adUnitId;
    }

    public void setAdSize(AdSize size) {
        adSize = size;
    }

    public AdSize getAdSize() {
        return adSize;
    }

    public void setAdListener(AdListener adListener) {
        listener = adListener;
    }

    public void loadAd(AdRequest request) {
        if (adSize == null) {
            unit.adUnitId = null;
        }
        unit.load(request, new AdUnit.Result() {
            public void loaded() {
                listener.onAdLoaded();
            }

            public void failed(int errorCode) {
                listener.onAdFailedToLoad(errorCode);
            }
        });
    }

    /** A tap opens the ad, which leaves the app for the advertiser's page. */
    @Override
    public boolean performClick() {
        listener.onAdOpened();
        listener.onAdLeftApplication();
        return super.performClick();
    }

    public void destroy() {
        unit.loaded = false;
        listener = new AdListener() {};
    }
}
