/*
 * Adapts the TellalinAds video and interstitial SDK to the AdMob custom event interstitial
 * interface. requestInterstitialAd checks the wrapper state and the Activity context, reads the
 * JSON server parameter into the fields, configures the SDK and starts caching a non-rewarded
 * video. If video caching fails, videoAdCachingFailed falls back to caching a non-rewarded
 * interstitial. The delegate callbacks forward events to the stored AdMob listener on the main
 * thread and update isAdAvailable, which showInterstitial reads to choose between video and
 * interstitial. showInterstitial depends on an earlier successful request, because that request
 * stores the listener and context it uses.
 */
package com.tellalin.wrapper.thirdparty.AdMob;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.mediation.MediationAdRequest;
import com.google.android.gms.ads.mediation.customevent.CustomEventInterstitial;
import com.google.android.gms.ads.mediation.customevent.CustomEventInterstitialListener;
import com.tellalin.TellalinAds;

import org.json.JSONObject;

/**
 * AdMob Interstitial Adapter
 */
public class TellalinCustomInterstitial implements CustomEventInterstitial, TellalinAds.Interstitial.InterstitialDelegate,
        TellalinAds.VideoAd.VideoAdDelegate {
    public final String TAG = "TellalinAdMobWrapperInter";
    public CustomEventInterstitialListener interstitialListener = null;
    public Context context;
    /**
     * Only the caching, closing, failing-to-show and skipping callbacks change this value;
     * showInterstitial treats every value other than 1, including 0, as the interstitial path.
     */
    public int isAdAvailable = 0; // 1 - Video cached // 2 - Interstitial cached // 0 - nothing cached
    /**
     * These fields start with these defaults and are overwritten only when a non-empty server
     * parameter is parsed, so a second request with an empty parameter reuses the values from the
     * previous one.
     */
    public String screenName = "Default";
    public String appId = "";
    public String secKey = "";
    public String thirdPartyUserid = "12345";
    /**
     * Because this defaults to true, a parse failure is logged unless an earlier request on this
     * instance set it to false.
     */
    public boolean isDebug = true;

    public TellalinCustomInterstitial() {
    }

    @Override
    public void requestInterstitialAd(Context context, CustomEventInterstitialListener listener,
                                      String serverParameter, MediationAdRequest mediationAdRequest,
                                      Bundle bundle) {
        try {
            // When the wrapper refuses initialization, the request fails as an invalid request
            // before any server parameter is read.
            if (!AdMobWrapper.canInitialize()) {
                if (listener != null) {
                    listener.onAdFailedToLoad(AdRequest.ERROR_CODE_INVALID_REQUEST);
                }
                return;
            }

            // A version mismatch is only logged; the request still goes ahead.
            if (!AdMobWrapper.isAdapterVersionMatching()) {
                Log.e(TAG, "Tellalin AdMob Adapter version mismatch. Adapter may not work properly.");
            }

            // An Activity context is required
            if (!(context instanceof Activity)) {
                Log.e(TAG, " Invalid Activity context, Abort request");
                listener.onAdFailedToLoad(AdRequest.ERROR_CODE_INVALID_REQUEST);
                return;
            }

            /*
            Parse server parameter json
            */
            try {
                // A null or empty parameter skips parsing, so with fresh defaults appId stays
                // empty and the check below aborts the request.
                if (!TextUtils.isEmpty(serverParameter)) {
                    // Malformed JSON throws here, before any field is assigned, so every field
                    // keeps its earlier value; optString and optBoolean fall back to their
                    // defaults instead of throwing.
                    JSONObject serverParamJsonObject = new JSONObject(serverParameter);

                    screenName = serverParamJsonObject.optString("TELLALIN_SCREEN_NAME", "Default").trim();
                    appId = serverParamJsonObject.optString("TELLALIN_APP_ID", "").trim();
                    secKey = serverParamJsonObject.optString("TELLALIN_SEC_KEY", "").trim();
                    thirdPartyUserid = serverParamJsonObject.optString("TELLALIN_THIRD_PARTY_USERID", "12345").trim();
                    isDebug = serverParamJsonObject.optBoolean("TELLALIN_DEBUG", true);

                    // This is a static flag on AdMobWrapper, so whichever adapter request parses
                    // last sets it for all of them.
                    AdMobWrapper.gdprApplicable = serverParamJsonObject.optBoolean("TELLALIN_GDPR_APPLICABLE", false);
                }
            } catch (Throwable error) {
                if (isDebug) Log.e(TAG, " Failed to parse server parameters");
            }

            // Values are trimmed when parsed, so an id or key made only of spaces counts as empty
            // and aborts the request.
            if (TextUtils.isEmpty(appId) || TextUtils.isEmpty(secKey)) {
                Log.e(TAG, " Invalid Tellalin app details. Abort request");
                if (listener != null) {
                    listener.onAdFailedToLoad(AdRequest.ERROR_CODE_INVALID_REQUEST);
                }
                return;
            }

            if (isDebug) Log.i(TAG, "Request Interstitial from wrapper");

            // Initialize the SDK
            interstitialListener = listener;
            // This cast relies on the instanceof Activity check above.
            TellalinAds.setTellalinConfig(appId, secKey, (Activity) context);
            TellalinAds.setThirdPartyUserId(thirdPartyUserid);
            TellalinAds.Debugging.shouldDebug(context, isDebug);

            this.context = context;

            AdMobWrapper.prepareRequest(context);

            // Cache the video as non-rewarded
            TellalinAds.VideoAd.cacheNonRewardedWithDelegate(screenName, this);
        } catch (Throwable error) {
            // Any Throwable during setup, including SDK errors, is reported to AdMob as an invalid
            // request.
            Log.e(TAG, "Failed to load interstitial", error);
            if (listener != null) {
                listener.onAdFailedToLoad(AdRequest.ERROR_CODE_INVALID_REQUEST);
            }
        }
    }

    @Override
    public void showInterstitial() {
        try {
            if (isDebug) Log.i(TAG, "Show Interstitial from wrapper");

            AdMobWrapper.prepareRequest(context);

            // For example, after videoAdCachingCompleted sets 1 this plays the cached video; after
            // interstitialCachingCompleted sets 2 it shows the interstitial.
            if (isAdAvailable == 1) {
                TellalinAds.VideoAd.showNonRewardedWithDelegate(screenName, this);
            } else {
                // Show the cached non-rewarded interstitial
                TellalinAds.Interstitial.showNonRewardedWithDelegate(screenName, this);
            }
        } catch (Throwable error) {
            // Errors while showing are reported through onAdFailedToLoad on the listener stored by
            // the request.
            Log.e(TAG, "Failed to load interstitial", error);
            if (interstitialListener != null) {
                interstitialListener.onAdFailedToLoad(AdRequest.ERROR_CODE_INVALID_REQUEST);
            }
        }
    }

    /**
     * The adapter keeps no resources of its own, so the lifecycle hooks do nothing.
     */
    @Override
    public void onDestroy() {

    }

    @Override
    public void onPause() {

    }

    @Override
    public void onResume() {

    }

    @Override
    public void interstitialCachingCompleted(String screenName, boolean isRewarded, double value) {
        if (isDebug) Log.i(TAG, "Interstitial cached");

        if (interstitialListener != null) {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    interstitialListener.onAdLoaded();
                }
            });
        }

        isAdAvailable = 2;
    }

    @Override
    public void interstitialCachingFailed(String screenName, boolean isRewarded, String error) {
        if (isDebug) Log.i(TAG, "Interstitial caching failed " + error);

        if (interstitialListener != null) {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    interstitialListener.onAdFailedToLoad(AdRequest.ERROR_CODE_NO_FILL);
                }
            });
        }

        isAdAvailable = 0;
    }

    @Override
    public void interstitialClicked(String screenName, boolean isRewarded) {
        if (isDebug) Log.i(TAG, "Interstitial clicked");

        if (interstitialListener != null) {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    interstitialListener.onAdClicked();
                }
            });
        }
    }

    @Override
    public void interstitialClosed(String screenName, boolean isRewarded) {
        if (isDebug) Log.i(TAG, "Interstitial closed");

        if (interstitialListener != null) {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    interstitialListener.onAdClosed();
                }
            });
        }

        isAdAvailable = 0;
    }

    @Override
    public void interstitialCompleted(String screenName, boolean isRewarded) {
        if (isDebug) Log.i(TAG, "Interstitial completed");
    }

    @Override
    public void interstitialDisplayed(String screenName, boolean isRewarded) {
        if (isDebug) Log.i(TAG, "Interstitial displayed");

        if (interstitialListener != null) {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    interstitialListener.onAdOpened();
                }
            });
        }
    }

    @Override
    public void interstitialFailedToShow(String screenName, boolean isRewarded, String error) {
        if (isDebug) Log.i(TAG, "Interstitial failed to show " + error);

        if (interstitialListener != null) {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    interstitialListener.onAdClosed();
                }
            });
        }

        isAdAvailable = 0;
    }

    /**
     * Rewards are not forwarded because both ads are cached and shown as non-rewarded.
     */
    @Override
    public void interstitialGratified(String screenName, boolean isRewarded, double value) {
    }

    /**
     * A skip resets the cache state without notifying the AdMob listener.
     */
    @Override
    public void interstitialSkipped(String screenName, boolean isRewarded) {
        if (isDebug) Log.i(TAG, "Interstitial skipped");

        isAdAvailable = 0;
    }

    @Override
    public void videoAdCachingCompleted(String screenName, boolean isRewarded, double value) {
        if (isDebug) Log.i(TAG, "Video caching completed");

        if (interstitialListener != null) {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    interstitialListener.onAdLoaded();
                }
            });
        }

        isAdAvailable = 1;
    }

    @Override
    public void videoAdCachingFailed(String screenName, boolean isRewarded, String error) {
        if (isDebug) Log.i(TAG, "Video caching failed " + error);

        TellalinAds.Interstitial.cacheNonRewardedWithDelegate(screenName, this);
    }

    @Override
    public void videoAdClicked(String screenName, boolean isRewarded) {
        if (isDebug) Log.i(TAG, "Video clicked");

        if (interstitialListener != null) {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    interstitialListener.onAdClicked();
                }
            });
        }
    }

    @Override
    public void videoAdClosed(String screenName, boolean isRewarded) {
        if (isDebug) Log.i(TAG, "Video closed");

        if (interstitialListener != null) {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    interstitialListener.onAdClosed();
                }
            });
        }

        isAdAvailable = 0;
    }

    @Override
    public void videoAdCompleted(String screenName, boolean isRewarded) {
        if (isDebug) Log.i(TAG, "Video completed");
    }

    @Override
    public void videoAdDisplayed(String screenName, boolean isRewarded) {
        if (isDebug) Log.i(TAG, "Video displayed");

        if (interstitialListener != null) {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    interstitialListener.onAdOpened();
                }
            });
        }
    }

    @Override
    public void videoAdFailedToShow(String screenName, boolean isRewarded, String error) {
        if (isDebug) Log.i(TAG, "Video failed to show " + error);

        if (interstitialListener != null) {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    interstitialListener.onAdClosed();
                }
            });
        }

        isAdAvailable = 0;
    }

    @Override
    public void videoAdGratified(String screenName, boolean isRewarded, double value) {
    }

    /**
     * As with the interstitial skip, the listener gets no call.
     */
    @Override
    public void videoAdSkipped(String screenName, boolean isRewarded) {
        if (isDebug) Log.i(TAG, "Video skipped");

        isAdAvailable = 0;
    }
}
