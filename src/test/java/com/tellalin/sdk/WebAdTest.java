/*
 * Runs the three web ad players end to end under Robolectric: an MRAID interstitial, a VPAID page
 * and an IMA page. Each test sets fields on the shared campaign and shows the ad. It then drives
 * the player's WebView by hand, by calling onPageFinished, navigating to bridge URLs or
 * dispatching a touch, and advances the main looper so timers can fire. Results are checked in
 * three places: the script or data last given to the WebView, hit counts per tracker path, and the
 * ordered list of ad events in heard, which is always compared as a whole list.
 */
package com.tellalin.sdk;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageButton;

import com.tellalin.sdk.adnetworks.AdFormat;
import com.tellalin.sdk.debugging.Logger;
import com.tellalin.sdk.userinterface.view.fragments.ImaVideoFragment;
import com.tellalin.sdk.userinterface.view.fragments.MraidCardFragment;
import com.tellalin.sdk.userinterface.view.fragments.VpaidFragment;
import com.tellalin.sdk.userinterface.view.layout.TellalinMRAIDViewLayout;

import java.lang.reflect.Method;
import java.util.List;

import org.junit.Test;

public class WebAdTest extends AdTestBase {
	@Test
	public void interstitialIsShownCountsDownItsSkipIsClickedAndClosedWithItsReward() throws Exception {
		serve("Interstitial", true, AdFormat.INTERSTITIAL);
		track(campaign.trackers, "gratification");
		// A vc of 5 shows up at the end as the amount in the event interstitialGratified 5.0.
		campaign.vc = 5;
		show();
		TellalinMRAIDViewLayout layout = this.<MraidCardFragment>current().layout;
		WebView page = layout.getWebView();
		assertTrue(shadowOf(page).getLastLoadDataWithBaseURL().data.endsWith(campaign.interstitialCreative));
		// The shadow WebView does not finish loading by itself, so onPageFinished is called
		// directly, and the countdown checks below run after it.
		shadowOf(page).getWebViewClient().onPageFinished(page, url("/creative/"));
		idle();
		assertEquals(View.GONE, layout.getCloseRegion().getVisibility());
		// The countdown starts at 3 seconds and one second of looper time takes it to 2. After
		// another 2.1 seconds, 3.1 in all, the close region must be visible.
		assertEquals("You can skip ad in 3 seconds", layout.getTellalinSkipText().getText());
		idleFor(1000);
		assertEquals("You can skip ad in 2 seconds", layout.getTellalinSkipText().getText());
		// A touch on the page comes before the click navigation, and that navigation must start an
		// activity whose data is the click URL.
		page.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 1, 1, 0));
		navigate(page, url("/click/interstitial"));
		assertEquals(url("/click/interstitial"), nextStarted().getDataString());
		idleFor(2100);
		assertEquals(View.VISIBLE, layout.getCloseRegion().getVisibility());
		layout.getCloseRegion().performClick();
		idle();
		assertTrue(activity.isFinishing());
		// Each of these trackers must fire exactly once, including click, although the close
		// follows the click.
		for (String event : new String[] {"creativeView", "click", "close"}) {
			assertEquals(event, 1, hits("/track/interstitial/" + event));
		}
		assertEquals(1, hits("/track/gratification"));
		// Gratification is reported between click and close, with the vc value as a float.
		assertEquals(List.of("interstitialDisplayed", "interstitialClicked", "interstitialGratified 5.0", "interstitialClosed"), heard);
	}

	@Test
	public void vpaidPageLoadsPlaysIsClickedGratifiesAndIsSkipped() throws Exception {
		// With skip at 2, the skip button stays hidden until 2000 ms of looper time have passed.
		campaign.skip = 2;
		campaign.vc = 5;
		campaign.vpaidMedia = "<script src='vpaid.js'></script>";
		track(campaign.trackers, "playButtonClick", "gratification", "close");
		show();
		VpaidFragment vpaid = current();
		WebView page = vpaid.vpaidLayout.getWebViewVPAID();
		assertTrue(shadowOf(page).getLastLoadData().data.endsWith(campaign.vpaidMedia));
		// The bridge URL for player readiness must be accepted, and after idling the page is told
		// to run playAd().
		assertTrue(navigate(page, "pokktbridge://vjsPlayerReady"));
		idle();
		assertEquals("playAd()", shadowOf(page).getLastEvaluatedJavascript());
		// An ordinary https navigation is also accepted and opens an activity with that URL.
		assertTrue(navigate(page, "https://shop.example/"));
		assertEquals("https://shop.example/", nextStarted().getDataString());
		// The object exposed to page script under the name Android is found here, and its
		// gratifyInterstitial method is called by reflection, as page JavaScript would call it.
		Object bridge = shadowOf(page).getJavascriptInterface("Android");
		Method gratify = bridge.getClass().getMethod("gratifyInterstitial");
		gratify.setAccessible(true);
		gratify.invoke(bridge);
		View skip = vpaid.vpaidLayout.getTellalinSkipButton();
		assertEquals(View.GONE, skip.getVisibility());
		idleFor(2000);
		skip.performClick();
		// After the skip click the activity is still open at 900 ms and is finishing by 1000 ms.
		idleFor(900);
		assertFalse(activity.isFinishing());
		idleFor(100);
		assertTrue(activity.isFinishing());
		for (String event : new String[] {"playButtonClick", "gratification", "close"}) {
			assertEquals(event, 1, hits("/track/" + event));
		}
		assertEquals(List.of("videoAdDisplayed", "videoAdClicked", "videoAdGratified 5.0", "videoAdClosed"), heard);
	}

	@Test
	public void imaPageIsPreparedWithTheTagAndItsEventsEndTheAd() throws Exception {
		// A response made of markup is passed inline to initIMAWithTag, with its single quotes
		// escaped so it fits inside a single-quoted JavaScript string.
		campaign.response = "<VAST version='3.0'/>";
		track(campaign.trackers, "playButtonClick", "close", "gratification");
		show();
		ImaVideoFragment ima = current();
		WebView page = ima.webView;
		// The IMA WebView is used as a ViewGroup, and its first child must be an ImageButton.
		assertTrue(((ViewGroup) page).getChildAt(0) instanceof ImageButton);
		shadowOf(page).getWebViewClient().onPageFinished(page, "about:blank");
		idle();
		// prepareIMA receives the current logging flag from Logger.
		assertEquals("prepareIMA(" + Logger.getShouldLog() + ");", shadowOf(page).getLastEvaluatedJavascript());
		navigate(page, "pokktbridge://wrapperPrepared");
		idle();
		assertEquals("initIMAWithTag('<VAST version=\\'3.0\\'/>', false)", shadowOf(page).getLastEvaluatedJavascript());
		navigate(page, "pokktbridge://adEvent?params=loaded");
		idle();
		assertEquals("playAd();", shadowOf(page).getLastEvaluatedJavascript());
		navigate(page, "pokktbridge://adEvent?params=start");
		navigate(page, "pokktbridge://adEvent?params=allAdsCompleted");
		assertTrue(activity.isFinishing());
		for (String event : new String[] {"playButtonClick", "close", "gratification"}) {
			assertEquals(event, 1, hits("/track/" + event));
		}
		// The gratified event arrives after videoAdClosed, and its amount is 0.0 here, whereas
		// tests that set vc to 5 see 5.0.
		assertEquals(List.of("videoAdDisplayed", "videoAdCompleted", "videoAdClosed", "videoAdGratified 0.0"), heard);
	}

	@Test
	public void imaTagWithWindowsLineEndingsReachesThePageOnOneLine() throws Exception {
		// The CRLF pairs are removed, not turned into spaces, so the three lines join as one line
		// of markup with nothing between the tags.
		campaign.response = "<VAST version='3.0'>\r\n<Ad/>\r\n</VAST>";
		show();
		WebView page = this.<ImaVideoFragment>current().webView;
		navigate(page, "pokktbridge://wrapperPrepared");
		idle();
		assertEquals("initIMAWithTag('<VAST version=\\'3.0\\'><Ad/></VAST>', false)", shadowOf(page).getLastEvaluatedJavascript());
	}

	@Test
	public void skippedImaAdEarnsNothing() throws Exception {
		campaign.response = "https://ads.example/vast.xml";
		track(campaign.trackers, "skip", "gratification");
		show();
		WebView page = this.<ImaVideoFragment>current().webView;
		navigate(page, "pokktbridge://adEvent?params=start");
		navigate(page, "pokktbridge://adEvent?params=skip");
		navigate(page, "pokktbridge://adEvent?params=allAdsCompleted");
		assertTrue(activity.isFinishing());
		assertEquals(1, hits("/track/skip"));
		// A skip before allAdsCompleted suppresses the gratification tracker and event, while the
		// skip and the close are still reported.
		assertEquals(0, hits("/track/gratification"));
		assertEquals(List.of("videoAdDisplayed", "videoAdSkipped", "videoAdClosed"), heard);
	}

	@Test
	public void skippedImaAdOfMode2ReportsItsCloseOnce() throws Exception {
		campaign.response = "https://ads.example/vast.xml";
		campaign.mode = 2;
		show();
		WebView page = this.<ImaVideoFragment>current().webView;
		navigate(page, "pokktbridge://adEvent?params=skip");
		navigate(page, "pokktbridge://adEvent?params=allAdsCompleted");
		// Mode 2 gets no start event here, so videoAdDisplayed is absent, and videoAdClosed
		// appears once although both skip and allAdsCompleted end the ad.
		assertEquals(List.of("videoAdSkipped", "videoAdClosed"), heard);
	}

	@Test
	public void imaErrorClosesTheAd() throws Exception {
		campaign.response = "https://ads.example/vast.xml";
		show();
		navigate(this.<ImaVideoFragment>current().webView, "pokktbridge://adEvent?params=adError");
		assertTrue(activity.isFinishing());
		// An adError finishes the activity and reports a failure with the text Failed to play ad
		// before the close.
		assertEquals(List.of("videoAdFailedToShow Failed to play ad", "videoAdClosed"), heard);
	}
}
