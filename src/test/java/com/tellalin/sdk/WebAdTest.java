package com.tellalin.sdk;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageButton;

import com.tellalin.sdk.adnetworks.AdFormat;
import com.tellalin.sdk.userinterface.view.fragments.ImaVideoFragment;
import com.tellalin.sdk.userinterface.view.fragments.MraidCardFragment;
import com.tellalin.sdk.userinterface.view.fragments.VpaidFragment;
import com.tellalin.sdk.userinterface.view.layout.TellalinMRAIDViewLayout;

import org.junit.Test;

public class WebAdTest extends AdTestBase {
	@Test
	public void interstitialIsShownCountsDownItsSkipIsClickedAndClosed() {
		config = AdConfig.createWith("main", true, AdFormat.INTERSTITIAL);
		campaign.skip = 3;
		campaign.interstitialCreative = "<a href='https://shop.example/'>Sale</a>";
		show();
		TellalinMRAIDViewLayout layout = this.<MraidCardFragment>current().layout;
		WebView page = layout.getWebView();
		assertTrue(shadowOf(page).getLastLoadDataWithBaseURL().data.endsWith(campaign.interstitialCreative));
		shadowOf(page).getWebViewClient().onPageFinished(page, "about:blank");
		idle();
		assertEquals(View.GONE, layout.getCloseRegion().getVisibility());
		assertEquals("You can skip ad in 3 seconds", layout.getTellalinSkipText().getText());
		idleFor(1000);
		assertEquals("You can skip ad in 2 seconds", layout.getTellalinSkipText().getText());
		navigate(page, "https://shop.example/");
		assertEquals("https://shop.example/", nextStarted().getDataString());
		idleFor(2100);
		assertEquals(View.VISIBLE, layout.getCloseRegion().getVisibility());
		layout.getCloseRegion().performClick();
		idle();
		assertTrue(activity.isFinishing());
	}

	@Test
	public void vpaidPageLoadsPlaysIsClickedAndSkipped() {
		campaign.skip = 2;
		campaign.vpaidMedia = "<script src='vpaid.js'></script>";
		show();
		VpaidFragment vpaid = current();
		WebView page = vpaid.vpaidLayout.getWebViewVPAID();
		assertEquals(campaign.vpaidMedia, shadowOf(page).getLastLoadData().data);
		assertTrue(navigate(page, "pokktbridge://vjsPlayerReady"));
		idle();
		assertEquals("playAd()", shadowOf(page).getLastEvaluatedJavascript());
		assertFalse(navigate(page, "not a url"));
		assertTrue(navigate(page, "https://shop.example/"));
		assertEquals("https://shop.example/", nextStarted().getDataString());
		View skip = vpaid.vpaidLayout.getTellalinSkipButton();
		assertEquals(View.GONE, skip.getVisibility());
		idleFor(2000);
		skip.performClick();
		idleFor(900);
		assertFalse(activity.isFinishing());
		idleFor(100);
		assertTrue(activity.isFinishing());
	}

	@Test
	public void imaPageIsPreparedWithTheTagAndItsEventsEndTheAd() {
		campaign.response = "<VAST version='3.0'/>";
		show();
		ImaVideoFragment ima = current();
		WebView page = ima.webView;
		assertTrue(((ViewGroup) page).getChildAt(0) instanceof ImageButton);
		shadowOf(page).getWebViewClient().onPageFinished(page, "about:blank");
		idle();
		assertEquals("prepareIMA(false);", shadowOf(page).getLastEvaluatedJavascript());
		navigate(page, "pokktbridge://wrapperPrepared");
		idle();
		assertEquals("initIMAWithTag('<VAST version=\\'3.0\\'/>', false)", shadowOf(page).getLastEvaluatedJavascript());
		navigate(page, "pokktbridge://adEvent?params=loaded");
		idle();
		assertEquals("playAd();", shadowOf(page).getLastEvaluatedJavascript());
		navigate(page, "pokktbridge://adEvent?params=start");
		navigate(page, "pokktbridge://adEvent?params=allAdsCompleted");
		assertTrue(activity.isFinishing());
	}
}
