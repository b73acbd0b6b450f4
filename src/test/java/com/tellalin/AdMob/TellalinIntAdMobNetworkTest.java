/*
 * Robolectric tests that drive the SDK's public ad calls against the AdMob network adapter. They
 * check, in order, the delegate calls the recorders capture and the lines logged under the Ads
 * tag. Each test sets the network list first, then caches, shows or loads, and reads events(); the
 * assertions treat each read as returning only the calls made since the previous read. Timeouts
 * are reached by idling the main looper for AdManager.CACHING_TIMEOUT.
 */
package com.tellalin.AdMob;

import static org.junit.Assert.*;

import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.tellalin.SdkTestBase;
import com.tellalin.TellalinAds;
import com.tellalin.TellalinAds.Interstitial.InterstitialDelegate;
import com.tellalin.TellalinAds.VideoAd.VideoAdDelegate;
import com.tellalin.sdk.AdConfig;
import com.tellalin.sdk.AdManager;
import com.tellalin.sdk.adnetworks.AdFormat;
import com.tellalin.sdk.banners.TellalinBannerView;
import com.tellalin.sdk.listeners.Callbacks;

import java.util.concurrent.TimeUnit;
import java.util.stream.Collectors;

import org.junit.Test;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;

public class TellalinIntAdMobNetworkTest extends SdkTestBase {
	/**
	 * Joins every message logged under the Ads tag, one per line, so a test can compare the whole
	 * request log in one assertion.
	 */
	private static String adsLog() {
		return ShadowLog.getLogsForTag("Ads").stream().map(item -> item.msg).collect(Collectors.joining("\n"));
	}

	@Test
	public void videoAndInterstitialAreCachedAndShownThroughGoogleMobileAds() throws Exception {
		networks(admob());
		VideoAdDelegate video = recorder(VideoAdDelegate.class);
		TellalinAds.VideoAd.cacheRewardedWithDelegate("Home", video);
		// Rewarded caching reports an amount of 2.5, while the non-rewarded interstitial below
		// reports 0.0.
		assertEquals("videoAdCachingCompleted(Home, true, 2.5)", events());
		TellalinAds.VideoAd.showRewardedWithDelegate("Home", video);
		// A rewarded show runs displayed, then gratified with 1.0, then closed.
		assertEquals("videoAdDisplayed(Home, true)\nvideoAdGratified(Home, true, 1.0)\nvideoAdClosed(Home, true)", events());

		InterstitialDelegate interstitial = recorder(InterstitialDelegate.class);
		TellalinAds.Interstitial.cacheNonRewardedWithDelegate("Pause", interstitial);
		assertEquals("interstitialCachingCompleted(Pause, false, 0.0)", events());
		TellalinAds.Interstitial.showNonRewardedWithDelegate("Pause", interstitial);
		assertEquals("interstitialDisplayed(Pause, false)\ninterstitialCompleted(Pause, false)\ninterstitialClosed(Pause, false)", events());
		// The first show uses up the cached interstitial, so a second show with no new caching
		// fails.
		TellalinAds.Interstitial.showNonRewardedWithDelegate("Pause", interstitial);
		assertEquals("interstitialFailedToShow(Pause, false, no ad cached)", events());
		// The rewarded video is mapped to its AdMob unit, the interstitial keeps its screen name.
		assertEquals("Loading unit-rv for test devices [dev-1] with extras null\nLoading Pause for test devices [dev-1] with extras null", adsLog());
	}

	@Test
	public void aBoundConfigRefusesAnotherGdprAsksNonPersonalisedAndALateLoadIsKept() throws Exception {
		networks(admob());
		// This is set before caching, so the load that follows carries the non-personalised extra.
		TellalinAds.getDataAccessConsent().isGDPRApplicable = true;
		VideoAdDelegate video = recorder(VideoAdDelegate.class);
		TellalinAds.VideoAd.cacheRewardedWithDelegate("Home", video);
		// Caching the same screen again as non-rewarded is refused, and that failure is recorded
		// before the rewarded load's completion.
		TellalinAds.VideoAd.cacheNonRewardedWithDelegate("Home", video);
		assertEquals("videoAdCachingFailed(Home, false, Fetch Ad Failed. Wrong AdConfig.)\nvideoAdCachingCompleted(Home, true, 2.5)", events());
		// Only one load reaches the log, and GDPR adds npa=1 to its extras.
		assertEquals("Loading unit-rv for test devices [dev-1] with extras Bundle[{npa=1}]", adsLog());

		InterstitialDelegate interstitial = recorder(InterstitialDelegate.class);
		TellalinAds.Interstitial.cacheNonRewardedWithDelegate("Pause", interstitial);
		// A timeout notice from the network alone gives the delegate nothing; the failure comes
		// only once the looper has been idled past CACHING_TIMEOUT.
		AdManager.getInstance().networks.get(0).notifyCachingTimeout(AdConfig.createWith("Pause", false, AdFormat.INTERSTITIAL));
		assertEquals("", events());
		ShadowLooper.idleMainLooper(AdManager.CACHING_TIMEOUT, TimeUnit.MILLISECONDS);
		assertEquals("interstitialCachingFailed(Pause, false, caching timed out)", events());
		// Even after the timeout was reported, the ad that loaded stays cached and shows normally.
		TellalinAds.Interstitial.showNonRewardedWithDelegate("Pause", interstitial);
		assertEquals("interstitialDisplayed(Pause, false)\ninterstitialCompleted(Pause, false)\ninterstitialClosed(Pause, false)", events());
	}

	@Test
	public void cachingAScreenTwiceBeforeTheAnswerIsAnsweredOnce() throws Exception {
		networks(admob());
		InterstitialDelegate interstitial = recorder(InterstitialDelegate.class);
		TellalinAds.Interstitial.cacheNonRewardedWithDelegate("Pause", interstitial);
		// Two requests for the same screen before the answer yield a single completion, and idling
		// past the timeout adds no failure.
		TellalinAds.Interstitial.cacheNonRewardedWithDelegate("Pause", interstitial);
		assertEquals("interstitialCachingCompleted(Pause, false, 0.0)", events());
		ShadowLooper.idleMainLooper(AdManager.CACHING_TIMEOUT, TimeUnit.MILLISECONDS);
		assertEquals("", events());
	}

	@Test
	public void aBannerLoadThatIsNeverAnsweredTimesOut() throws Exception {
		// The banner manager answers only its latest load, so the first of two screens hears nothing.
		networks(admob());
		TellalinAds.Banner.BannerDelegate banner = recorder(TellalinAds.Banner.BannerDelegate.class);
		TellalinAds.Banner.loadBanner("Home", new TellalinBannerView(activity), banner);
		TellalinAds.Banner.loadBanner("Pause", new TellalinBannerView(activity), banner);
		assertEquals("bannerLoaded(Pause)", events());
		// Idling past the timeout is what makes the unanswered first screen fail.
		ShadowLooper.idleMainLooper(AdManager.CACHING_TIMEOUT, TimeUnit.MILLISECONDS);
		assertEquals("bannerLoadFailed(Home, loading timed out)", events());
	}

	@Test
	public void aBannerGoesIntoItsViewInTheFirstSizeThatFits() throws Exception {
		networks(admob());
		TellalinBannerView view = new TellalinBannerView(activity);
		// The 320 x 100 layout gives the size choice a width and height to fit, and LARGE_BANNER
		// is the size expected below.
		view.layout(0, 0, 320, 100);
		TellalinAds.Banner.loadBanner("Home", view, recorder(TellalinAds.Banner.BannerDelegate.class));
		assertEquals("bannerLoaded(Home)", events());
		assertEquals(AdSize.LARGE_BANNER, ((AdView) view.getChildAt(0)).getAdSize());
		// Destroying the banner removes the AdView from the container.
		TellalinAds.Banner.destroyBanner(view);
		assertEquals(0, view.getChildCount());
	}

	@Test
	public void aBannerLeftByATapIsLoadedAfreshNextTime() throws Exception {
		networks(admob());
		TellalinBannerView view = new TellalinBannerView(activity);
		TellalinAds.Banner.BannerDelegate banner = recorder(TellalinAds.Banner.BannerDelegate.class);
		TellalinAds.Banner.loadBanner("Home", view, banner);
		assertEquals("bannerLoaded(Home)", events());
		AdView tapped = (AdView) view.getChildAt(0);
		// After a tap, the next load for the same screen must place a new AdView rather than reuse
		// this one.
		tapped.performClick();
		TellalinAds.Banner.loadBanner("Home", view, banner);
		assertEquals("bannerLoaded(Home)", events());
		assertNotSame(tapped, view.getChildAt(0));
	}

	@Test
	public void withoutCustomDataCachingFromTheGameThreadFailsInsteadOfCrashing() throws Exception {
		// The network entry has no custom data, and the cache call is made from a plain thread
		// instead of the main looper; it must end in onFailure rather than an exception.
		networks("{\"name\": \"AdMob\", \"className\": \"com.tellalin.AdMob.TellalinIntAdMobNetwork\"}");
		Callbacks.WithSuccessAndFailure<Double, String> caching = recorder(Callbacks.WithSuccessAndFailure.class);
		Thread game = new Thread(() -> AdManager.getInstance().networks.get(0).cacheAd(AdConfig.createWith("Home", true, AdFormat.VIDEO), caching));
		game.start();
		// Joining the thread before the assertion makes sure its callback has been recorded.
		game.join();
		assertEquals("onFailure(Failed to cache ad)", events());
	}
}
