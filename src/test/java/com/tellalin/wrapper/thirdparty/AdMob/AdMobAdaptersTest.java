/*
 * Drives the rewarded video, interstitial and native adapters through the calls the AdMob SDK
 * makes, with networks(admob()) selecting the SDK's AdMob network, and compares the recorded
 * listener calls as newline-joined text. Each events() call returns only what arrived since the
 * previous one, so every assertion covers just the step before it. PARAMETER is the JSON server
 * parameter from which the adapters read app id, key, screen name and reward name.
 */
package com.tellalin.wrapper.thirdparty.AdMob;

import static org.junit.Assert.*;

import android.os.Bundle;

import com.google.android.gms.ads.mediation.customevent.CustomEventInterstitialListener;
import com.google.android.gms.ads.mediation.customevent.CustomEventNativeListener;
import com.google.android.gms.ads.reward.mediation.MediationRewardedVideoAdListener;
import com.tellalin.SdkTestBase;
import com.tellalin.TellalinAds;
import com.tellalin.sdk.AdManager;

import org.junit.Test;

/** The three adapters driven as the AdMob SDK drives them, with the SDK's AdMob network behind them. */
public class AdMobAdaptersTest extends SdkTestBase {
	private static final String PARAMETER = "{\"TELLALIN_APP_ID\": \"app\", \"TELLALIN_SEC_KEY\": \"key\", "
			+ "\"TELLALIN_SCREEN_NAME\": \"Home\", \"TELLALIN_REWARD_NAME\": \"coins\"}";

	@Test
	public void rewardedVideoInitializesLoadsShowsAndRewards() throws Exception {
		networks(admob());
		MediationRewardedVideoAdListener listener = recorder(MediationRewardedVideoAdListener.class);
		Bundle server = new Bundle();
		// The rewarded adapter reads its JSON from the "parameter" key of the server bundle; the
		// empty bundle later gives it nothing to read, so initialization fails.
		server.putString("parameter", PARAMETER);
		TellalinCustomRewardedVideo adapter = new TellalinCustomRewardedVideo();
		adapter.initialize(activity, null, null, listener, server, null);
		assertTrue(adapter.isInitialized());
		assertEquals("onInitializationSucceeded()\nonAdLoaded()", events());
		adapter.showVideo();
		assertEquals("onAdOpened()\nonVideoStarted()\nonRewarded(1 coins)\nonAdClosed()", events());
		// The single loaded ad has already been used, so showing again only reports a close;
		// loadAd then fetches a fresh ad.
		adapter.showVideo();
		adapter.loadAd(null, null, null);
		assertEquals("onAdClosed()\nonAdLoaded()", events());

		new TellalinCustomRewardedVideo().initialize(activity, null, null, listener, new Bundle(), null);
		assertEquals("onInitializationFailed(1)", events());
	}

	@Test
	public void interstitialPlaysAVideoFirstAndAnInterstitialWhenTheVideoFails() throws Exception {
		networks(admob());
		CustomEventInterstitialListener listener = recorder(CustomEventInterstitialListener.class);
		// Three requests that must each fail: JSON missing the other keys, JSON that cannot be
		// parsed, and an application context in place of an activity; each one reports code 1.
		new TellalinCustomInterstitial().requestInterstitialAd(activity, listener, "{\"TELLALIN_APP_ID\": \"app\"}", null, null);
		new TellalinCustomInterstitial().requestInterstitialAd(activity, listener, "{not json", null, null);
		new TellalinCustomInterstitial().requestInterstitialAd(activity.getApplication(), listener, PARAMETER, null, null);
		assertEquals("onAdFailedToLoad(1)\nonAdFailedToLoad(1)\nonAdFailedToLoad(1)", events());

		TellalinCustomInterstitial adapter = new TellalinCustomInterstitial();
		adapter.requestInterstitialAd(activity, listener, PARAMETER, null, null);
		assertEquals("onAdLoaded()", events());
		// isAdAvailable records which kind was loaded: 1 after the video load here, 2 after the
		// interstitial fallback below.
		assertEquals(1, adapter.isAdAvailable);
		adapter.showInterstitial();
		assertEquals("onAdOpened()\nonAdClosed()", events());

		// The app's own rewarded video now holds AdMob's video for another config, so the adapter's video fails.
		TellalinAds.VideoAd.cacheRewardedWithDelegate("Home", recorder(TellalinAds.VideoAd.VideoAdDelegate.class));
		adapter.requestInterstitialAd(activity, listener, PARAMETER, null, null);
		assertEquals("videoAdCachingCompleted(Home, true, 2.5)\nonAdLoaded()", events());
		assertEquals(2, adapter.isAdAvailable);
		adapter.showInterstitial();
		assertEquals("onAdOpened()\nonAdClosed()", events());
	}

	@Test
	public void nativeAsksForVideoThenForDisplayOnceThenReportsNoFill() throws Exception {
		networks(admob());
		CustomEventNativeListener listener = recorder(CustomEventNativeListener.class);
		// With no native fill from the network, one request ends in a single failure callback with
		// code 3.
		new TellalinCustomNative().requestNativeAd(activity, listener, PARAMETER, () -> false, null);
		assertEquals("onAdFailedToLoad(3)", events());
	}

	@Test
	public void aMutedNativeRequestTurnsThePlayersSoundOff() throws Exception {
		networks(admob());
		// The supplier returning true marks the request as muted; the adapter applies this to the
		// shared AdManager player config, which is read back here.
		new TellalinCustomNative().requestNativeAd(activity, recorder(CustomEventNativeListener.class), PARAMETER, () -> true, null);
		assertFalse(AdManager.getInstance().getAdPlayerViewConfig().isAudioEnabled());
	}
}
