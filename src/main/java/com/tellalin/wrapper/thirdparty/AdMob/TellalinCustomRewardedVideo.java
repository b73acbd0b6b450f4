/*
 * Adapts the Tellalin rewarded-video SDK to AdMob's mediation rewarded-video adapter interface.
 * initialize reads options from the JSON string under the "parameter" server key and configures
 * the Tellalin SDK with an Activity. It then reports success and immediately starts caching a
 * video. loadAd repeats that caching, and showVideo asks Tellalin to play a video for the same
 * screenName. Tellalin calls back into this object as its delegate, and those callbacks become
 * listener calls for loading, display, click, close and reward. videoAdListener is set only on the
 * success path of initialize, and delegate events that arrive while it is null are dropped.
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
import com.google.android.gms.ads.reward.RewardItem;
import com.google.android.gms.ads.reward.mediation.MediationRewardedVideoAdAdapter;
import com.google.android.gms.ads.reward.mediation.MediationRewardedVideoAdListener;
import com.tellalin.TellalinAds;
import com.tellalin.sdk.models.TellalinAdViewConfig;

import org.json.JSONObject;

/**
 * Bridges Tellalin rewarded video events to the AdMob mediation listener. Every Tellalin callback is
 * reposted to the main looper before the listener is called, so listener code always runs on the
 * main thread.
 */
public class TellalinCustomRewardedVideo implements MediationRewardedVideoAdAdapter, TellalinAds.VideoAd.VideoAdDelegate {


    public final String TAG = "TellalinAdMobWrapperVideo";
    /**
     * Set only in initialize, after the credential check passes. Every delegate callback checks it
     * for null before posting to the main looper.
     */
    public MediationRewardedVideoAdListener videoAdListener;
    /**
     * Saved during a successful initialize and passed to AdMobWrapper.prepareRequest by loadAd and
     * showVideo. It stays null until initialize has succeeded once.
     */
    public Context context;


    /**
     * Defaults for when server parameters are missing. When the JSON is parsed, each field is
     * reassigned from its key or from the same fallback, and the strings are trimmed. An empty
     * appId or secKey makes initialize fail.
     */
    public String screenName = "Default", appId = "", secKey = "", thirdPartyUserid = "12345", rewardCurrency = "";
    /**
     * isDebug starts true, so debug logs appear before the JSON is parsed. It also stays true when
     * TELLALIN_DEBUG is absent.
     */
    public boolean isInitialized = false, isDebug = true;


    /**
     * Handed to TellalinAdViewConfig.setDefaultSkipTime and overridable through
     * TELLALIN_SKIP_TIME.
     */
    public int skipTime = 10;


    @Override
    public void initialize(Context context, MediationAdRequest mediationAdRequest, String userId, MediationRewardedVideoAdListener listener, Bundle serverParameters, Bundle mediationExtras) {


        try {
            // When AdMobWrapper refuses, initialization fails with ERROR_CODE_INVALID_REQUEST and
            // no configuration is read.
            if (AdMobWrapper.canInitialize()) {

                // A version mismatch only logs, and initialization continues.
                if (!AdMobWrapper.isAdapterVersionMatching())
                    Log.e(TAG, "Tellalin AdMob Adapter version mismatch. Adapter may not work properly.");

                if (!(context instanceof Activity)) {
                    // TellalinAds.setTellalinConfig needs an Activity context.
                    Log.e(TAG, " Invalid Activity context, Abort request");
                    listener.onInitializationFailed(this, AdRequest.ERROR_CODE_INVALID_REQUEST);
                    return;
                }


                // A null bundle or an empty "parameter" string leaves every field as it was. The
                // credential check below then decides whether to go on, and values from an earlier
                // call on this instance still count.
                if (serverParameters != null) {
                    try {
                        String parameter = serverParameters.getString("parameter");

                        if (!TextUtils.isEmpty(parameter)) {
                            // Example:
                            // {"TELLALIN_APP_ID":"a","TELLALIN_SEC_KEY":"k","TELLALIN_SKIP_TIME":5}
                            // gives appId "a", secKey "k" and skipTime 5. screenName becomes
                            // "Default", rewardCurrency "", isDebug true and gdprApplicable false.
                            JSONObject jsonObject = new JSONObject(parameter);
                            screenName = jsonObject.optString("TELLALIN_SCREEN_NAME", "Default").trim();
                            appId = jsonObject.optString("TELLALIN_APP_ID", "").trim();
                            secKey = jsonObject.optString("TELLALIN_SEC_KEY", "").trim();
                            thirdPartyUserid = jsonObject.optString("TELLALIN_THIRD_PARTY_USERID", "12345").trim();
                            rewardCurrency = jsonObject.optString("TELLALIN_REWARD_NAME", "").trim();
                            isDebug = jsonObject.optBoolean("TELLALIN_DEBUG", true);
                            skipTime = jsonObject.optInt("TELLALIN_SKIP_TIME", 10);
                            // Assigned through the class name, so this value is static and shared
                            // by every adapter instance.
                            AdMobWrapper.gdprApplicable = jsonObject.optBoolean("TELLALIN_GDPR_APPLICABLE", false);

                        }
                    } catch (Throwable t) {

                        // Parse errors are logged only when isDebug is true. Initialization then
                        // continues to the credential check with whatever values the fields hold.
                        if (isDebug)
                            Log.e(TAG, "Failed to parse server parameters: " + userId);

                    }
                }


                // Without both credentials Tellalin cannot be configured, so initialization fails
                // here before setTellalinConfig is reached.
                if (TextUtils.isEmpty(appId) || TextUtils.isEmpty(secKey)) {
                    Log.e(TAG, " Invalid Tellalin app details. Abort request");
                    if (listener != null)
                        listener.onInitializationFailed(this, AdRequest.ERROR_CODE_INVALID_REQUEST);
                    isInitialized = false;
                    return;
                }


                if (isDebug)
                    Log.d(TAG, "Initialize wrapper");

                // Stored before the cache request below, so caching callbacks can be forwarded to
                // AdMob.
                videoAdListener = listener;

                // The cast cannot fail because non-Activity contexts were rejected above.
                TellalinAds.setTellalinConfig(appId, secKey, (Activity) context);
                TellalinAds.setThirdPartyUserId(thirdPartyUserid);
                TellalinAds.Debugging.shouldDebug(context, isDebug);
                TellalinAdViewConfig adViewConfig = new TellalinAdViewConfig();
                adViewConfig.setDefaultSkipTime(skipTime);
                TellalinAds.setAdPlayerViewConfig(adViewConfig);
                this.context = context;


                isInitialized = true;
                // Success is reported synchronously before cacheRewardedWithDelegate is called, so
                // AdMob sees the adapter initialized before any posted load result.
                listener.onInitializationSucceeded(this);

                AdMobWrapper.prepareRequest(context);
                // Starts caching at once. The result returns through videoAdCachingCompleted or
                // videoAdCachingFailed.
                TellalinAds.VideoAd.cacheRewardedWithDelegate(screenName, this);

            } else {

                if (listener != null)
                    listener.onInitializationFailed(this, AdRequest.ERROR_CODE_INVALID_REQUEST);

            }


        } catch (Throwable t) {
            // Any exception during setup, including one from the SDK calls, reports
            // ERROR_CODE_INVALID_REQUEST. If it is thrown after onInitializationSucceeded, the
            // listener receives both calls.
            Log.e(TAG, "Failed to load interstitial", t);
            if (listener != null)
                listener.onInitializationFailed(this, AdRequest.ERROR_CODE_INVALID_REQUEST);
        }


    }

    @Override
    public boolean isInitialized() {
        return isInitialized;
    }


    /**
     * Uses the context and screenName set by initialize. Tellalin reports the outcome through
     * videoAdDisplayed or videoAdFailedToShow.
     */
    @Override
    public void showVideo() {

        if (isDebug)
            Log.i(TAG, "Show video from wrapper");

        AdMobWrapper.prepareRequest(context);
        TellalinAds.VideoAd.showRewardedWithDelegate(screenName, this);

    }


    /**
     * The lifecycle hooks are empty, so nothing is paused or released here.
     */
    @Override
    public void onResume() {

    }

    @Override
    public void onPause() {

    }

    @Override
    public void onDestroy() {

    }


    /**
     * A show failure reaches AdMob as onAdClosed, not as a load failure.
     */
    @Override
    public void videoAdFailedToShow(String screenName, boolean isRewarded, String errorMessage) {
        if (isDebug)
            Log.i(TAG, " video failed to show " + errorMessage);

        if (videoAdListener != null) {

            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {

                    videoAdListener.onAdClosed(TellalinCustomRewardedVideo.this);

                }
            });

        }
    }

    /**
     * The vc argument is ignored. A finished cache maps to onAdLoaded.
     */
    @Override
    public void videoAdCachingCompleted(String screenName, boolean isRewarded, double vc) {

        if (isDebug)
            Log.i(TAG, " video caching completed");


        if (videoAdListener != null) {

            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    videoAdListener.onAdLoaded(TellalinCustomRewardedVideo.this);

                }
            });

        }


    }

    /**
     * Every caching failure maps to ERROR_CODE_NO_FILL, whatever errorMessage says.
     */
    @Override
    public void videoAdCachingFailed(String screenName, boolean isRewarded, String errorMessage) {

        if (isDebug)
            Log.i(TAG, " video caching failed " + errorMessage);

        if (videoAdListener != null) {

            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {

                    videoAdListener.onAdFailedToLoad(TellalinCustomRewardedVideo.this, AdRequest.ERROR_CODE_NO_FILL);

                }
            });

        }
    }

    @Override
    public void videoAdClicked(String screenName, boolean isRewarded) {

        if (isDebug)
            Log.i(TAG, " video clicked");


        if (videoAdListener != null) {

            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    videoAdListener.onAdClicked(TellalinCustomRewardedVideo.this);
                }
            });

        }

    }

    @Override
    public void videoAdClosed(String screenName, boolean isRewarded) {

        if (isDebug)
            Log.i(TAG, " video closed");


        if (videoAdListener != null) {

            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    videoAdListener.onAdClosed(TellalinCustomRewardedVideo.this);

                }
            });

        }

    }

    /**
     * Completion is only logged. The reward is delivered through videoAdGratified.
     */
    @Override
    public void videoAdCompleted(String screenName, boolean isRewarded) {

        if (isDebug)
            Log.i(TAG, " video completed");


    }

    /**
     * One display event produces onAdOpened followed by onVideoStarted, in that order, within a
     * single posted runnable.
     */
    @Override
    public void videoAdDisplayed(String screenName, boolean isRewarded) {
        if (isDebug)
            Log.i(TAG, " video displayed");


        if (videoAdListener != null) {

            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    videoAdListener.onAdOpened(TellalinCustomRewardedVideo.this);
                    videoAdListener.onVideoStarted(TellalinCustomRewardedVideo.this);
                }
            });

        }

    }

    /**
     * reward is final so the anonymous RewardItem can still read it when the posted runnable runs.
     */
    @Override
    public void videoAdGratified(String screenName, boolean isRewarded, final double reward) {
        if (isDebug)
            Log.i(TAG, " video gratified");


        if (videoAdListener != null) {

            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    // The amount is truncated to int, so 2.9 gives 2. The type is the
                    // TELLALIN_REWARD_NAME value, or empty if it was not configured.
                    videoAdListener.onRewarded(TellalinCustomRewardedVideo.this, new RewardItem() {

                        @Override
                        public String getType() {
                            return rewardCurrency;
                        }

                        @Override
                        public int getAmount() {
                            return (int) reward;
                        }
                    });
                }
            });

        }


    }

    /**
     * A skip only logs and makes no listener call.
     */
    @Override
    public void videoAdSkipped(String screenName, boolean isRewarded) {

        if (isDebug)
            Log.i(TAG, " video skipped");

    }

    /**
     * Ignores its bundles and reuses the screenName and configuration from initialize. An
     * exception reports ERROR_CODE_INVALID_REQUEST synchronously, while normal results arrive
     * later through the caching callbacks.
     */
    @Override
    public void loadAd(MediationAdRequest mediationAdRequest, Bundle serverParameters, Bundle mediationExtras) {

        try {

            if (isDebug)
                Log.i(TAG, "Load ad from wrapper");

            AdMobWrapper.prepareRequest(context);
            TellalinAds.VideoAd.cacheRewardedWithDelegate(screenName, this);


        } catch (Throwable t) {

            Log.e(TAG, "Failed to load ad", t);
            if (videoAdListener != null)
                videoAdListener.onAdFailedToLoad(this, AdRequest.ERROR_CODE_INVALID_REQUEST);

        }


    }
}
