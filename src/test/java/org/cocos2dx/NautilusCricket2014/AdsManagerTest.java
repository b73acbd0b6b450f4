/*
 * Tests the game's AdsManager: which AdMob unit each position shows, how closing an ad reloads its
 * unit, and which rewards reach the native side. GameTestBase launches the game before each test
 * and clears its native calls, and adsLoaded shows one interstitial first so every unit reports
 * loaded. Assertions read toasts and native calls, and availability is checked on the GL thread,
 * where the native game makes its calls.
 */
package org.cocos2dx.NautilusCricket2014;

import static org.cocos2dx.NautilusCricket2014.Admob.AdsManager.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;

import org.cocos2dx.NautilusCricket2014.Admob.AdsManager;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class AdsManagerTest extends GameTestBase {
	/** Shows the first interstitial, loaded at the start, and lets its close refill it. */
	private AdsManager adsLoaded() {
		AdsManager ads = game.mAdsManager;
		ads.showInterstiatialAd(POSITION_INTERSTITIAL_AFTER_3_OVERS);
		idle();
		// isTriggerAdAvailable is required too, so every test that uses this helper starts with
		// the trigger offer open.
		assertTrue(ads.mInterstitialAds1.isLoaded() && ads.mInterstitialAds2.isLoaded() && ads.isTriggerAdAvailable());
		return ads;
	}

	@Test
	public void triggerAdPaysFiftyCoinsAndTheRewardedVideoReachesTheGame() throws Exception {
		AdsManager ads = adsLoaded();
		// With the trigger flag set, the trigger position pays 50 coins, reported once by toast
		// and once to the native side, and then clears the flag.
		ads.setTriggerAdCall(true);
		ads.showAd(POSITION_INTERSTITIAL_TRIGGER_AD);
		idle();
		assertEquals("Congratulation, you have been rewarded with 50 coins !", ShadowToast.getTextOfLatestToast());
		assertEquals("NautilusCricket2014.nativeEarningAdFinish(50)\n", nativeCalls());
		assertFalse(ads.isTrigerAdCall());

		assertTrue(ads.isIncentAdAvailable());
		// The earn-coins position plays the rewarded video, which pays 1, and the video is loaded
		// again after its close.
		ads.showInterstiatialAd(POSITION_INTERSTITIAL_EARN_COINS);
		idle();
		assertEquals("NautilusCricket2014.nativeEarningAdFinish(1)\n", nativeCalls());
		assertTrue(ads.mRewardedVideoAd.isLoaded());
	}

	@Test
	public void positionsShowTheirOwnUnitAndClosesRefillThem() throws Exception {
		AdsManager ads = adsLoaded();
		// Pause and logo leave all three units loaded, even before idling.
		ads.showAd(POSITION_INTERSTITIAL_PAUSE);
		ads.showInterstiatialAd(POSITION_INTERSTITIAL_LOGO);
		assertTrue(ads.mInterstitialAds1.isLoaded() && ads.mInterstitialAds2.isLoaded() && ads.mInterstitialTriggerAd.isLoaded());
		// Each of these positions empties a different unit: after-3-overs the first,
		// auction-skip-pool the second and milestone the trigger unit; idle then lets their closes
		// reload them.
		ads.showAd(POSITION_INTERSTITIAL_AFTER_3_OVERS);
		assertFalse(ads.mInterstitialAds1.isLoaded());
		ads.showInterstiatialAd(POSITION_INTERSTITIAL_AUCTION_SKIP_POOL);
		assertFalse(ads.mInterstitialAds2.isLoaded());
		ads.showInterstiatialAd(POSITION_INTERSTITIAL_MILESTONE);
		assertFalse(ads.mInterstitialTriggerAd.isLoaded());
		idle();
		assertTrue(ads.mInterstitialAds1.isLoaded() && ads.mInterstitialAds2.isLoaded() && ads.mInterstitialTriggerAd.isLoaded());
		// None of these positions pays, so there is no toast and no native call.
		assertNull(ShadowToast.getLatestToast());
		assertEquals("", nativeCalls());
	}

	@Test
	public void rewardedVideoClosedOfflineGivesNothingAndIsNotReloaded() throws Exception {
		AdsManager ads = game.mAdsManager;
		// Removing the active network makes the device look offline; closing the shown video must
		// then neither reward nor reload.
		shadowOf((ConnectivityManager) game.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		ads.showRewardedVideo();
		idle();
		assertFalse(ads.mRewardedVideoAd.isLoaded());
		// With no loaded video, a second show gives nothing either.
		ads.showRewardedVideo();
		idle();
		assertEquals("", nativeCalls());
	}

	@Test
	public void showAdRightAfterTheStartShowsTheLoadedUnit() throws Exception {
		game.mAdsManager.setTriggerAdCall(true);
		game.mAdsManager.showAd(POSITION_INTERSTITIAL_TRIGGER_AD);
		idle();
		assertEquals("NautilusCricket2014.nativeEarningAdFinish(50)\n", nativeCalls());
	}

	@Test
	public void theGameIsOfferedARewardedVideoOnceLoadedAndNotOnceShown() throws Exception {
		// The array lets the GL-thread lambdas hand values back: index 0 holds the value before
		// the show, index 1 the value after it.
		boolean[] offered = new boolean[2];
		onGlThread(() -> offered[0] = game.mAdsManager.isIncentAdAvailable());
		game.mAdsManager.showRewardedVideo();
		onGlThread(() -> offered[1] = game.mAdsManager.isIncentAdAvailable());
		assertTrue(offered[0]);
		assertFalse(offered[1]);
	}

	@Test
	public void theGameIsOfferedTheTriggerAdOnceLoadedAndNotOnceShown() throws Exception {
		boolean[] offered = new boolean[2];
		onGlThread(() -> offered[0] = game.mAdsManager.isTriggerAdAvailable());
		game.mAdsManager.showAd(POSITION_INTERSTITIAL_TRIGGER_AD);
		onGlThread(() -> offered[1] = game.mAdsManager.isTriggerAdAvailable());
		assertTrue(offered[0]);
		assertFalse(offered[1]);
	}
}
