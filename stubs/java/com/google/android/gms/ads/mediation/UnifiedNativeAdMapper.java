/* Stand-in for Google Mobile Ads (play-services-ads 17-19 API shape), which no registry here serves: only the members this project calls. */
package com.google.android.gms.ads.mediation;

import android.view.View;

import java.util.Map;

/** What an adapter hands AdMob for a native ad: its media view and how clicks and impressions are handled. */
public abstract class UnifiedNativeAdMapper {
    private boolean overrideClickHandling;
    private boolean overrideImpressionRecording;
    private boolean hasVideoContent;
    private View mediaView;

    public void setOverrideClickHandling(boolean override) {
        overrideClickHandling = override;
    }

    public void setOverrideImpressionRecording(boolean override) {
        overrideImpressionRecording = override;
    }

    public void setHasVideoContent(boolean hasVideo) {
        hasVideoContent = hasVideo;
    }

    public void setMediaView(View view) {
        mediaView = view;
    }

    public View getMediaView() {
        return mediaView;
    }

    public void trackViews(View containerView, Map<String, View> clickableAssetViews, Map<String, View> nonClickableAssetViews) {
    }

    public void untrackView(View view) {
    }

    public void handleClick(View view) {
    }

    public void recordImpression() {
    }
}
