/*
 * Tests the image start and end cards that TellalinAdActivity shows around a campaign's ad, using
 * AdTestBase to build the campaign, cache card images and count tracker hits on the loopback
 * server. Each test sets the response to "<VAST/>", so the ad between the cards is an
 * ImaVideoFragment; finishAd ends it by handing its web view the bridge URL for all ads completed.
 * The tests check image loading, the auto close delay, how click URLs open by scheme, calendar
 * inserts, and that each card tracker fires exactly once.
 */
package com.tellalin.sdk;

import static org.junit.Assert.*;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.provider.CalendarContract;
import android.view.View;

import com.tellalin.sdk.models.adcampaign.AdCard;
import com.tellalin.sdk.userinterface.view.fragments.ImaVideoFragment;
import com.tellalin.sdk.userinterface.view.fragments.ImageCardFragment;

import org.junit.Test;

public class ImageCardTest extends AdTestBase {
	/** The ad between the cards: an IMA video that the page reports as done. */
	private void finishAd() {
		// The page's bridge navigation is fed to the web view client as the page would send it;
		// idle then runs the switch to the end card.
		navigate(this.<ImaVideoFragment>current().webView, "pokktbridge://adEvent?params=allAdsCompleted");
		idle();
	}

	@Test
	public void downloadedStartCardClosesItselfThenCachedEndCardOpensItsClickAndCloses() throws Exception {
		campaign.response = "<VAST/>";
		// This image is on the loopback server and not cached, so the card downloads it and hides
		// its progress bar once it has loaded.
		AdCard start = card(1, url("/creative/card.png"));
		// With autoCloseTime 2 the card is still current at 1900 ms; after another 200 ms, 2100 in
		// all, it has closed itself and the IMA ad is current.
		start.autoCloseTime = 2;
		AdCard end = card(2, "https://ads.example/end.png");
		end.clickUrl = "tel:5550100";
		track(start.trackers, "startCardView", "startCardClose");
		track(end.trackers, "endCardView", "endCardClick", "endCardClose", "closeLinear");
		// The end card's image is cached, so its remote example URL is never fetched.
		cacheImage(end);
		show();
		ImageCardFragment startCard = current();
		AdServerRule.await(() -> startCard.progressBar.getVisibility() == View.GONE);
		assertTrue(startCard.adImageView.getDrawable() instanceof BitmapDrawable);
		assertEquals(View.VISIBLE, startCard.closeButton.getVisibility());
		idleFor(1900);
		assertSame(startCard, activity.current);
		idleFor(200);
		finishAd();
		ImageCardFragment endCard = current();
		assertFalse(endCard.isStartCard);
		assertEquals(View.GONE, endCard.replayButton.getVisibility());
		endCard.adImageView.performClick();
		Intent dial = nextStarted();
		assertEquals(Intent.ACTION_DIAL, dial.getAction());
		assertEquals("tel:5550100", dial.getDataString());
		endCard.closeButton.performClick();
		assertTrue(activity.isFinishing());
		// Every start and end card tracker, and closeLinear, is hit exactly once over the whole
		// run.
		for (String event : new String[] {"startCardView", "startCardClose", "endCardView", "endCardClick", "endCardClose", "closeLinear"}) {
			assertEquals(event, 1, hits("/track/" + event));
		}
	}

	@Test
	public void clickUrlsOpenByTheirScheme() throws Exception {
		campaign.response = "<VAST/>";
		AdCard start = card(1, "http://ads.example/start.png");
		cacheImage(start);
		show();
		ImageCardFragment startCard = current();
		// Each click URL maps to an intent action by its scheme: sms and mailto send, http(s) and
		// other app schemes view, and share opens a chooser.
		String[][] cases = {{"sms:5550100", Intent.ACTION_SENDTO}, {"mailto:a@b.example", Intent.ACTION_SENDTO},
				{"https://shop.example/item", Intent.ACTION_VIEW}, {"whatsapp://send?text=hi", Intent.ACTION_VIEW},
				{"share:look%20at%20this", Intent.ACTION_CHOOSER}};
		for (String[] c : cases) {
			startCard.presenter.card.clickUrl = c[0];
			startCard.adImageView.performClick();
			assertEquals(c[0], c[1], nextStarted().getAction());
		}
		// None of these clicks closes the start card.
		assertSame(startCard, activity.current);
	}

	@Test
	public void cardWithCalendarEventAddsItAndCloses() throws Exception {
		campaign.response = "<VAST/>";
		AdCard start = card(1, "http://ads.example/start.png");
		start.clickUrl = "https://shop.example";
		start.calendarEvent = "{\"summary\":\"Sale\",\"start\":\"1700000000000\"}";
		cacheImage(start);
		show();
		this.<ImageCardFragment>current().adImageView.performClick();
		Intent insert = nextStarted();
		assertEquals(Intent.ACTION_INSERT, insert.getAction());
		assertEquals("Sale", insert.getStringExtra(CalendarContract.Events.TITLE));
		// Only the calendar insert is started; the card's https click URL is not opened, and after
		// idle the card has closed to the IMA ad.
		assertNull(nextStarted());
		idle();
		assertTrue(activity.current instanceof ImaVideoFragment);
	}
}
