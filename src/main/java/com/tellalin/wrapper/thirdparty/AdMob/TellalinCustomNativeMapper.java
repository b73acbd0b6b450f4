/*
 * Exposes a TellalinNativeAd to AdMob as a unified native ad. The constructor sets the media view
 * and the video flag from the SDK ad. Click handling is claimed by the mapper, while impression
 * recording stays with AdMob. The view tracking overrides add logging to the superclass behaviour.
 * handleClick and recordImpression only log.
 */
package com.tellalin.wrapper.thirdparty.AdMob;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;

import com.google.android.gms.ads.mediation.UnifiedNativeAdMapper;
import com.tellalin.sdk.pokktnativead.TellalinNativeAd;

import java.util.Map;

/**
 * AdMob unified native ad mapper for the Tellalin native ad.
 */
public class TellalinCustomNativeMapper extends UnifiedNativeAdMapper {
    public final TellalinNativeAd nativeAd;

    public TellalinCustomNativeMapper(Context context, TellalinNativeAd nativeAd) {
        this.nativeAd = nativeAd;
        setOverrideClickHandling(true);
        // The ad is flagged as having video content when its campaign's interstitial creative for
        // this context is empty.
        setHasVideoContent(TextUtils.isEmpty(this.nativeAd.getAdCampaign().getInterstitialCreative(context)));
        setMediaView(nativeAd.getMediaView(context));
        setOverrideImpressionRecording(false);
    }

    @Override
    public void trackViews(View containerView, Map<String, View> clickableAssetViews, Map<String, View> nonClickableAssetViews) {
        super.trackViews(containerView, clickableAssetViews, nonClickableAssetViews);
        Log.d(TellalinCustomNative.TAG, "trackViews");
    }

    @Override
    public void untrackView(View view) {
        super.untrackView(view);
        Log.d(TellalinCustomNative.TAG, "untrackView");
    }

    /**
     * Because the constructor enables click handling, AdMob routes clicks here; this method only
     * logs them.
     */
    @Override
    public void handleClick(View view) {
        Log.d(TellalinCustomNative.TAG, "handleClick");

    }

    @Override
    public void recordImpression() {
        Log.d(TellalinCustomNative.TAG, "recordImpression");
    }
}
