/*
 * Adapts the TellalinAds native ad SDK to the AdMob custom event native interface. requestNativeAd
 * validates the wrapper state, the Activity context and the JSON server parameters, configures the
 * SDK, and requests a video native ad. If the video request fails, adFailed retries once with a
 * display ad. A ready ad is wrapped in TellalinCustomNativeMapper and passed to AdMob. The mapper
 * is kept so that onDestroy can release the native ad.
 */
package com.tellalin.wrapper.thirdparty.AdMob;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.mediation.NativeMediationAdRequest;
import com.google.android.gms.ads.mediation.customevent.CustomEventNative;
import com.google.android.gms.ads.mediation.customevent.CustomEventNativeListener;
import com.tellalin.TellalinAds;
import com.tellalin.sdk.models.TellalinAdViewConfig;
import com.tellalin.sdk.pokktnativead.TellalinNativeAd;
import com.tellalin.sdk.pokktnativead.TellalinNativeAdType;

import org.json.JSONObject;

/**
 * AdMob Native Ad Adapter
 */
public class TellalinCustomNative implements CustomEventNative, TellalinAds.NativeAd.NativeAdsDelegate {
    public static final String TAG = "TellalinCustomNative";
    public CustomEventNativeListener customEventNativeListener;
    public TellalinCustomNativeMapper tellalinCustomNativeMapper;

    public String screenName = "Default";
    public String appId = "";
    public String secKey = "";
    public String thirdPartyUserid = "12345";
    public boolean isDebug = true;

    public Context context;

    public TellalinCustomNative() {

    }

    @Override
    public void requestNativeAd(Context context, CustomEventNativeListener customEventNativeListener,
                                String serverParameters, NativeMediationAdRequest nativeMediationAdRequest, Bundle bundle) {
        try {
            Log.d(TAG, "requestNativeAd");

            // If canInitialize() is false, the request fails as invalid before any server parameter is read.
            if (!AdMobWrapper.canInitialize()) {
                if (customEventNativeListener != null) {
                    customEventNativeListener.onAdFailedToLoad(AdRequest.ERROR_CODE_INVALID_REQUEST);
                }
                return;
            }

            // A version mismatch is only logged; the request continues.
            if (!AdMobWrapper.isAdapterVersionMatching()) {
                Log.e(TAG, "Tellalin AdMob Adapter version mismatch. Adapter may not work properly.");
            }

            // An Activity context is required
            if (!(context instanceof Activity)) {
                Log.e(TAG, " Invalid Activity context, Abort request");
                customEventNativeListener.onAdFailedToLoad(AdRequest.ERROR_CODE_INVALID_REQUEST);
                return;
            }

             /*
            Parse server parameter json
             */
            try {
                // Invalid JSON throws in the constructor, before any field is assigned, so the
                // fields keep their earlier values; missing keys fall back to the optString and
                // optBoolean defaults.
                if (!TextUtils.isEmpty(serverParameters)) {
                    JSONObject serverParamJsonObject = new JSONObject(serverParameters);

                    screenName = serverParamJsonObject.optString("TELLALIN_SCREEN_NAME", "Default").trim();
                    appId = serverParamJsonObject.optString("TELLALIN_APP_ID", "").trim();
                    secKey = serverParamJsonObject.optString("TELLALIN_SEC_KEY", "").trim();
                    thirdPartyUserid = serverParamJsonObject.optString("TELLALIN_THIRD_PARTY_USERID", "12345").trim();
                    isDebug = serverParamJsonObject.optBoolean("TELLALIN_DEBUG", true);

                    // The static AdMobWrapper flag is shared with the other adapters, and the last
                    // parsed request decides its value.
                    AdMobWrapper.gdprApplicable = serverParamJsonObject.optBoolean("TELLALIN_GDPR_APPLICABLE", false);
                }
            } catch (Throwable error) {
                if (isDebug) Log.e(TAG, " Failed to parse server parameters");
            }

            // Ids and keys are trimmed when parsed, so a value made only of spaces aborts the
            // request here.
            if (TextUtils.isEmpty(appId) || TextUtils.isEmpty(secKey)) {
                Log.e(TAG, " Invalid Tellalin app details. Abort request");
                if (customEventNativeListener != null) {
                    customEventNativeListener.onAdFailedToLoad(AdRequest.ERROR_CODE_INVALID_REQUEST);
                }
                return;
            }

            if (isDebug) Log.i(TAG, "Request Native from wrapper");

            // Initialize the SDK
            this.customEventNativeListener = customEventNativeListener;
            TellalinAds.setTellalinConfig(appId, secKey, (Activity) context);

            TellalinAdViewConfig tellalinAdViewConfig = new TellalinAdViewConfig();
            // The player configuration follows AdMob's mute setting: audio is enabled only when
            // the ad is not requested muted.
            tellalinAdViewConfig.setAudioEnabled(!nativeMediationAdRequest.isAdMuted());
            TellalinAds.setAdPlayerViewConfig(tellalinAdViewConfig);

            TellalinAds.setThirdPartyUserId(thirdPartyUserid);
            TellalinAds.Debugging.shouldDebug(context, isDebug);

            this.context = context;

            AdMobWrapper.prepareRequest(context);

            // The video type comes first; adFailed moves on to the display type when it fails.
            TellalinAds.NativeAd.requestNativeAd(screenName, this, TellalinNativeAdType.VIDEO);

        } catch (Throwable error) {
            Log.e(TAG, "Failed to load Native Ad", error);
            if (customEventNativeListener != null) {
                customEventNativeListener.onAdFailedToLoad(AdRequest.ERROR_CODE_INVALID_REQUEST);
            }
        }
    }

    @Override
    public void onDestroy() {
        Log.d(TAG, "destroy");
        // Both the mapper and its ad must exist; clearing the mapper turns a repeated onDestroy
        // into a no-op.
        if (tellalinCustomNativeMapper != null && tellalinCustomNativeMapper.nativeAd != null) {
            tellalinCustomNativeMapper.nativeAd.destroy();
            tellalinCustomNativeMapper = null;
        }
    }

    @Override
    public void onPause() {
        Log.d(TAG, "pause");

    }

    @Override
    public void onResume() {
        Log.d(TAG, "resume");

    }

    @Override
    public void adReady(String screenName, TellalinNativeAd nativeAd) {
        try {
            Log.d(TAG, "ad loaded");
            // This uses the context stored by requestNativeAd, so the ad views are built from the
            // requesting Activity.
            tellalinCustomNativeMapper = new TellalinCustomNativeMapper(context, nativeAd);
            customEventNativeListener.onAdLoaded(tellalinCustomNativeMapper);
        } catch (Throwable error) {
            // A failure while building the mapper, for example while fetching the media view, is
            // reported as an internal error.
            customEventNativeListener.onAdFailedToLoad(AdRequest.ERROR_CODE_INTERNAL_ERROR);
        }
    }

    @Override
    public void adFailed(String screenName, String error, TellalinNativeAdType nativeAdType) {
        Log.d(TAG, error);
        // For example, a failed VIDEO request triggers a DISPLAY request for the same screen, and
        // a failed DISPLAY request ends with no fill, so there are at most two attempts.
        if (nativeAdType == TellalinNativeAdType.VIDEO) {
            TellalinAds.NativeAd.requestNativeAd(screenName, this, TellalinNativeAdType.DISPLAY);
        } else {
            customEventNativeListener.onAdFailedToLoad(AdRequest.ERROR_CODE_NO_FILL);
        }
    }

    @Override
    public void adClosed(String screenName, TellalinNativeAdType nativeAdType) {
        Log.d(TAG, "ad closed ");
    }
}
