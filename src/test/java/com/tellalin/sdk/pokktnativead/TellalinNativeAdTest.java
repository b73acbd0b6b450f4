/*
 * Tests native ads shown as row 1 of a 20-row list: a video ad delivered through the AdMob
 * custom-native adapter, and display ads requested through the SDK's NativeAd API. Each test
 * selects the network, records listener or delegate calls with the base class's recorder, waits
 * for the first event, then takes the ad from received and places its media view in the list with
 * listWith. The list subclass stores the last disallow-intercept request in listKeepsOffTouches,
 * so a test can see whether the ad's web view stopped the list from taking its touches.
 */
package com.tellalin.sdk.pokktnativead;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.gms.ads.mediation.customevent.CustomEventNativeListener;
import com.tellalin.SdkTestBase;
import com.tellalin.TellalinAds;
import com.tellalin.sdk.AdServerRule;
import com.tellalin.sdk.userinterface.view.TellalinVideoView;
import com.tellalin.wrapper.thirdparty.AdMob.TellalinCustomNative;
import com.tellalin.wrapper.thirdparty.AdMob.TellalinCustomNativeMapper;

import org.junit.Rule;
import org.junit.Test;
import org.robolectric.shadows.ShadowVideoView;

/** Native ads of the ad server stand-in shown as a row of the app's list. */
public class TellalinNativeAdTest extends SdkTestBase {
	@Rule
	public final AdServerRule rule = new AdServerRule();
	/**
	 * Last value passed to the list's requestDisallowInterceptTouchEvent; false until some child
	 * asks.
	 */
	private boolean listKeepsOffTouches;

	/** A list of text rows with the media view as row 1. */
	private ListView listWith(final View media) {
		// Records the value before passing it to the real list, so touch handling still works as
		// in a normal list.
		ListView list = new ListView(activity) {
			@Override
			public void requestDisallowInterceptTouchEvent(boolean disallow) {
				listKeepsOffTouches = disallow;
				super.requestDisallowInterceptTouchEvent(disallow);
			}
		};
		list.setAdapter(new BaseAdapter() {
			public int getCount() {
				return 20;
			}

			public Object getItem(int position) {
				return position;
			}

			public long getItemId(int position) {
				return position;
			}

			public View getView(int position, View convertView, ViewGroup parent) {
				// Row 1 always returns the same media view and ignores convertView, so the ad
				// stays attached as one child and is never swapped for a recycled row.
				if (position == 1) return media;
				TextView row = new TextView(activity);
				row.setText("row " + position);
				return row;
			}
		});
		// Attaching the list and idling the main looper lets it lay out its rows and add the media
		// view, which the later parent checks rely on.
		activity.setContentView(list);
		idle();
		return list;
	}

	@Test
	public void videoAdReachesAdMobAsAMapperWhoseMediaViewPlaysInTheListUntilDestroyed() throws Exception {
		networks(TELLALIN);
		CustomEventNativeListener listener = recorder(CustomEventNativeListener.class);
		TellalinCustomNative adapter = new TellalinCustomNative();
		adapter.requestNativeAd(activity, listener, "{\"TELLALIN_APP_ID\": \"app\", \"TELLALIN_SEC_KEY\": \"key\", "
				+ "\"TELLALIN_SCREEN_NAME\": \"Native\"}", () -> false, null);
		// The adapter loads asynchronously, so the test waits until the recorder has an event
		// before reading received.
		AdServerRule.await(() -> !events.isEmpty());
		assertEquals("onAdLoaded()", events());
		View media = ((TellalinCustomNativeMapper) received.get(0)).getMediaView();
		// The mapper's media view is a player layout, and its player field is read directly to
		// reach the video.
		NativeVideoPlayer player = ((TellalinNativeAdPlayerLayout) media).player;
		listWith(media);
		// Once the list has laid out, the player's own view sits inside the media view, so the
		// player attached itself wherever the row was placed.
		assertSame(media, player.getView().getParent());
		TellalinVideoView video = player.getVideoLayout().getTellalinVideoView();
		assertEquals("native-video", player.getCampaign().getOfferId());
		assertTrue(video.isPlaying());
		// Destroying the adapter should suspend the video, detach the player and empty the media
		// layout; idle lets the queued teardown run first.
		adapter.onDestroy();
		idle();
		assertEquals(ShadowVideoView.SUSPEND, shadowOf(video).getCurrentVideoState());
		assertFalse(player.isAdded());
		assertEquals(0, ((ViewGroup) media).getChildCount());
	}

	@Test
	public void displayAdShowsItsCardInTheListKeepsTheListOffItsTouchesAndClosesOnDestroy() throws Exception {
		networks(TELLALIN);
		TellalinAds.NativeAd.NativeAdsDelegate delegate = recorder(TellalinAds.NativeAd.NativeAdsDelegate.class);
		TellalinAds.NativeAd.requestNativeAd("Native", delegate, TellalinNativeAdType.DISPLAY);
		AdServerRule.await(() -> !events.isEmpty());
		assertEquals("adReady(Native)", events());
		TellalinNativeAd ad = (TellalinNativeAd) received.get(0);
		TellalinNativeAdLayout media = (TellalinNativeAdLayout) ad.getMediaView(activity);
		NativeAdFragment card = media.ad;
		listWith(media);
		assertSame(card.layout, card.getView());
		assertSame(media, card.layout.getParent());
		long now = SystemClock.uptimeMillis();
		// A touch down on the card's web view is expected to ask the list not to intercept, which
		// shows up in listKeepsOffTouches.
		card.layout.getWebView().dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 5, 5, 0));
		assertTrue(listKeepsOffTouches);
		ad.destroy();
		assertEquals("adClosed(Native, DISPLAY)", events());
		assertFalse(card.isAdded());
		// A second destroy must send no further delegate event, so destroy can be called again.
		ad.destroy();
		assertEquals("", events());
	}

	@Test
	public void tapOnADisplayAdInTheListCountsAsAClick() throws Exception {
		networks(TELLALIN);
		TellalinAds.NativeAd.requestNativeAd("Native", recorder(TellalinAds.NativeAd.NativeAdsDelegate.class), TellalinNativeAdType.DISPLAY);
		AdServerRule.await(() -> !events.isEmpty());
		TellalinNativeAdLayout media = (TellalinNativeAdLayout) ((TellalinNativeAd) received.get(0)).getMediaView(activity);
		listWith(media);
		long now = SystemClock.uptimeMillis();
		// A down and an up 50 ms later at the same point make a tap; the test passes once the
		// click tracker's hit reaches the server.
		media.ad.layout.getWebView().dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 5, 5, 0));
		media.ad.layout.getWebView().dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, 5, 5, 0));
		rule.awaitHit("/track/native-display/click");
	}

	@Test
	public void twoDisplayAdsOnOneScreenEachShowInTheirOwnLayout() throws Exception {
		networks(TELLALIN);
		LinearLayout screen = new LinearLayout(activity);
		// Each request waits for its own ready event and clears the log with events(), so the next
		// await waits for the next ad; received keeps ads in arrival order, so index i is the i-th
		// ad.
		for (int i = 0; i < 2; i++) {
			TellalinAds.NativeAd.requestNativeAd("Native", recorder(TellalinAds.NativeAd.NativeAdsDelegate.class), TellalinNativeAdType.DISPLAY);
			AdServerRule.await(() -> !events.isEmpty());
			events();
			screen.addView(((TellalinNativeAd) received.get(i)).getMediaView(activity));
		}
		activity.setContentView(screen);
		idle();
		for (int i = 0; i < 2; i++) {
			TellalinNativeAdLayout media = (TellalinNativeAdLayout) screen.getChildAt(i);
			// Each layout must hold its own card's layout; if two ads shared one view, one of
			// these checks would fail.
			assertSame(media, media.ad.layout.getParent());
		}
	}
}
