/*
 * Drives the public TellalinAds calls against the loopback ad server and checks what reaches the
 * publisher's delegates. Each test registers recorder proxies as delegates, asks to cache or show
 * an ad or requests a native ad, then compares the recorded "method(args)" lines. Caching answers
 * asynchronously, so awaitEvents runs the main looper until a call is recorded. A show starts
 * TellalinAdActivity, and the tests read its intent back. They then report for that screen by
 * calling the AdManager's delegate helper, adClosed and adFailedToShow with the intent's config
 * and network info, so delegate routing is checked without running the ad screen.
 */
package com.tellalin;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.tellalin.TellalinAds.Interstitial.InterstitialDelegate;
import com.tellalin.TellalinAds.NativeAd.NativeAdsDelegate;
import com.tellalin.TellalinAds.VideoAd.VideoAdDelegate;
import com.tellalin.sdk.AdConfig;
import com.tellalin.sdk.AdManager;
import com.tellalin.sdk.AdServerRule;
import com.tellalin.sdk.TellalinAdActivity;
import com.tellalin.sdk.adnetworks.AdNetworkInfo;
import com.tellalin.sdk.models.adcampaign.AdCampaign;
import com.tellalin.sdk.pokktnativead.TellalinNativeAd;
import com.tellalin.sdk.pokktnativead.TellalinNativeAdType;

import java.io.File;

import org.junit.Rule;
import org.junit.Test;

/** Video, interstitial and native ads of the SDK's own network, from the ad server stand-in. */
public class TellalinAdsTest extends SdkTestBase {
	/**
	 * JUnit runs this rule's before() ahead of SdkTestBase.startSdk, so the server URL is stored
	 * before setTellalinConfig asks for the network configuration; the second test relies on that
	 * request being the server's first hit.
	 */
	@Rule
	public final AdServerRule rule = new AdServerRule();

	/**
	 * AdServerRule.await idles the main looper between polls for up to five seconds until at least
	 * one call is recorded; events() then idles once more and takes every recorded line, not just
	 * the first.
	 */
	private String awaitEvents() throws Exception {
		AdServerRule.await(() -> !events.isEmpty());
		return events();
	}

	/** The ad screen the show started, with the campaign, config and network info it was given. */
	private Intent adScreen(String offerId) {
		// Takes the next intent from the application's queue of started activities, so each call
		// consumes one show.
		Intent intent = shadowOf(activity.getApplication()).getNextStartedActivity();
		assertEquals(TellalinAdActivity.class.getName(), intent.getComponent().getClassName());
		assertEquals(offerId, ((AdCampaign) intent.getSerializableExtra("AD_CAMPAIGN")).getOfferId());
		assertEquals("Tellalin", ((AdNetworkInfo) intent.getSerializableExtra("AD_NETWORK_INFO")).getName());
		return intent;
	}

	@Test
	public void videoIsCachedWithItsValueAndShownInTheAdScreenWhichReportsToTheDelegate() throws Exception {
		networks(TELLALIN);
		VideoAdDelegate video = recorder(VideoAdDelegate.class);
		TellalinAds.VideoAd.showRewardedWithDelegate("Video", video);
		// Before anything is cached, a show fails at once with the rewarded flag true and the
		// reason "no ad cached".
		assertEquals("videoAdFailedToShow(Video, true, no ad cached)", events());
		TellalinAds.VideoAd.cacheRewardedWithDelegate("Video", video);
		// The rewarded request reports the campaign's VC, 10.0, while the non-rewarded request for
		// the same screen reports 0.0.
		assertEquals("videoAdCachingCompleted(Video, true, 10.0)", awaitEvents());
		TellalinAds.VideoAd.cacheNonRewardedWithDelegate("Video", video);
		assertEquals("videoAdCachingCompleted(Video, false, 0.0)", awaitEvents());
		TellalinAds.VideoAd.cacheNonRewardedWithDelegate("Nowhere", video);
		// The server answers 404 for a screen it has no campaign for, and that status appears in
		// the failure reason.
		assertTrue(awaitEvents().matches("videoAdCachingFailed\\(Nowhere, false, no campaign for .*HTTP 404.*"));

		TellalinAds.VideoAd.showRewardedWithDelegate("Video", video);
		// The show picks the rewarded campaign, offer "video-rewarded", because it asks for the
		// rewarded ad.
		Intent intent = adScreen("video-rewarded");
		AdCampaign campaign = (AdCampaign) intent.getSerializableExtra("AD_CAMPAIGN");
		// Caching already downloaded both the video and the start card's image into local files.
		assertTrue(new File(campaign.getVideoUrl(activity, "Tellalin")).exists());
		assertTrue(new File(campaign.getCard(1).getLocalPath((AdNetworkInfo) intent.getSerializableExtra("AD_NETWORK_INFO"))).exists());

		// What the ad screen reports reaches the delegate of the config it was given.
		AdConfig config = (AdConfig) intent.getSerializableExtra("AD_CONFIG");
		AdNetworkInfo info = (AdNetworkInfo) intent.getSerializableExtra("AD_NETWORK_INFO");
		AdManager.DelegateHelper helper = AdManager.getInstance().getDelegateHelper();
		// These calls take the ad screen's place, in the order it would report, and each one is
		// routed to the delegate registered for this config.
		helper.notifyAdDisplayed(config, info);
		helper.notifyAdClicked(config, info);
		helper.notifyAdSkipped(config, info);
		helper.notifyAdCompleted(config, info);
		helper.notifyAdGratified(config, campaign.getVc(), info);
		AdManager.getInstance().adClosed(config, info);
		assertEquals("videoAdDisplayed(Video, true)\nvideoAdClicked(Video, true)\nvideoAdSkipped(Video, true)\n"
				+ "videoAdCompleted(Video, true)\nvideoAdGratified(Video, true, 10.0)\nvideoAdClosed(Video, true)", events());
		// adClosed drops the shown ad, so a second show finds nothing cached.
		TellalinAds.VideoAd.showRewardedWithDelegate("Video", video);
		assertEquals("videoAdFailedToShow(Video, true, no ad cached)", events());
	}

	@Test
	public void theAdServersNetworkConfigurationPutsAdMobSecondForWhatTheServerLacks() throws Exception {
		// The request waits for the networks that setTellalinConfig asked the ad server for.
		VideoAdDelegate video = recorder(VideoAdDelegate.class);
		TellalinAds.VideoAd.cacheRewardedWithDelegate("Nowhere", video);
		// Tellalin answers 404 for "Nowhere", as the first test shows, so this completion with 5.0
		// comes from another network in the server's list.
		assertEquals("videoAdCachingCompleted(Nowhere, true, 5.0)", awaitEvents());
		TellalinAds.VideoAd.showRewardedWithDelegate("Nowhere", video);
		// This show starts no ad screen; display, a 1.0 reward and close all reach the delegate
		// within one idle.
		assertEquals("videoAdDisplayed(Nowhere, true)\nvideoAdGratified(Nowhere, true, 1.0)\nvideoAdClosed(Nowhere, true)", events());
		assertEquals("/networks.json?appId=app", rule.server.hits().get(0));
	}

	@Test
	public void interstitialIsCachedAndShownTheSameWay() throws Exception {
		networks(TELLALIN);
		InterstitialDelegate interstitial = recorder(InterstitialDelegate.class);
		TellalinAds.Interstitial.cacheNonRewardedWithDelegate("Nowhere", interstitial);
		// A failed request for one screen does not block the next request on the same delegate.
		assertTrue(awaitEvents().startsWith("interstitialCachingFailed(Nowhere, false, no campaign for"));
		TellalinAds.Interstitial.cacheNonRewardedWithDelegate("Interstitial", interstitial);
		assertEquals("interstitialCachingCompleted(Interstitial, false, 0.0)", awaitEvents());
		TellalinAds.Interstitial.showNonRewardedWithDelegate("Interstitial", interstitial);
		Intent intent = adScreen("interstitial");
		// The reason given to adFailedToShow is passed through unchanged to the interstitial
		// delegate, along with its screen and rewarded flag.
		AdManager.getInstance().adFailedToShow((AdConfig) intent.getSerializableExtra("AD_CONFIG"), "broken page", null);
		assertEquals("interstitialFailedToShow(Interstitial, false, broken page)", events());
	}

	@Test
	public void nativeAdComesWithItsCampaignConfigAndNetworkOrFailsWithItsType() throws Exception {
		networks(TELLALIN);
		NativeAdsDelegate delegate = recorder(NativeAdsDelegate.class);
		TellalinAds.NativeAd.requestNativeAd("Native", delegate, TellalinNativeAdType.DISPLAY);
		assertEquals("adReady(Native)", awaitEvents());
		// The native ad is not a string, number, boolean, enum or reward, so the recorder leaves
		// it out of the line and stores it in received, where it is the first such argument.
		TellalinNativeAd nativeAd = (TellalinNativeAd) received.get(0);
		assertEquals("native-display", nativeAd.getAdCampaign().getOfferId());
		assertEquals(TellalinNativeAdType.DISPLAY, nativeAd.getAdConfig().tellalinNativeAdType);
		assertEquals("Tellalin", nativeAd.getAdNetworkInfo().getName());
		// Closing through AdManager reaches the native delegate with the screen and the ad's type.
		AdManager.getInstance().adClosed(nativeAd.getAdConfig(), nativeAd.getAdNetworkInfo());
		assertEquals("adClosed(Native, DISPLAY)", events());

		TellalinAds.NativeAd.requestNativeAd("Interstitial", delegate, TellalinNativeAdType.VIDEO);
		// A VIDEO native request for a screen the server has an interstitial campaign for still
		// fails, and the failure echoes the requested type.
		assertTrue(awaitEvents().matches("adFailed\\(Interstitial, no campaign for .*, VIDEO\\)"));
	}
}
