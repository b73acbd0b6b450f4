package com.tellalin.sdk;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;

import com.tellalin.sdk.models.adcampaign.AdCard;
import com.tellalin.sdk.userinterface.view.fragments.ImaVideoFragment;
import com.tellalin.sdk.userinterface.view.fragments.MraidCardFragment;

import java.lang.reflect.Method;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowSensorManager;

public class MraidCardTest extends AdTestBase {
	/**
	 * The start card's web view, set by showHtmlStartCard for the tests that follow it.
	 */
	private WebView page;

	/** The start card's page, inline or fetched from its URL, has loaded. */
	private MraidCardFragment showHtmlStartCard(String html) throws Exception {
		campaign.response = "<VAST/>";
		campaign.interstitialBaseUrl = url("/creative/");
		AdCard start = card(1, url("/creative/page.html"));
		start.contentType = 2;
		start.htmlContent = html;
		track(start.trackers, "startCardView", "startCardClick", "startCardClose");
		show();
		MraidCardFragment fragment = current();
		page = fragment.layout.getWebView();
		// The card attaches its web view client asynchronously, after the page content is ready,
		// so the test waits for it.
		AdServerRule.await(() -> shadowOf(page).getWebViewClient() != null);
		assertEquals(url("/creative/"), shadowOf(page).getLastLoadDataWithBaseURL().baseUrl);
		// Reporting the load as finished is what makes the card show the page and evaluate
		// mraid._ready, which the first test checks.
		shadowOf(page).getWebViewClient().onPageFinished(page, url("/creative/"));
		idle();
		return fragment;
	}

	@Test
	public void htmlCardShowsItsPageWhichClicksResizesAndClosesIt() throws Exception {
		MraidCardFragment card = showHtmlStartCard("<div id='ad'>Sale</div>");
		assertTrue(card.isMraidCard && card.isStartCard);
		// The loaded data ends with the inline HTML, so whatever the card adds goes before it.
		assertTrue(shadowOf(page).getLastLoadDataWithBaseURL().data.endsWith("<div id='ad'>Sale</div>"));
		assertEquals(View.VISIBLE, page.getVisibility());
		assertEquals("window.mraid&&mraid._ready()", shadowOf(page).getLastEvaluatedJavascript());
		// This touch is the only one in the test, and startCardClick is expected exactly once
		// below.
		page.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 1, 1, 0));
		assertTrue(navigate(page, "mraid://resize?width=300&height=250&offsetX=10&offsetY=20"));
		// The resize is in dp: 300 dp comes out as 300 × the display density in pixels, within one
		// pixel.
		assertEquals(300 * RuntimeEnvironment.getApplication().getResources().getDisplayMetrics().density,
				page.getLayoutParams().width, 1);
		navigate(page, "mraid://close");
		idle();
		assertTrue(activity.current instanceof ImaVideoFragment);
		for (String event : new String[] {"startCardView", "startCardClick", "startCardClose"}) {
			assertEquals(event, 1, hits("/track/" + event));
		}
	}

	@Test
	public void fetchedPageReachesTheDeviceFeatures() throws Exception {
		// The device reports telephony and an accelerometer, the features this page is given
		// access to.
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
				.setSystemFeature(PackageManager.FEATURE_TELEPHONY, true);
		Sensor accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
		ShadowSensorManager sensors = shadowOf((SensorManager) RuntimeEnvironment.getApplication().getSystemService(Context.SENSOR_SERVICE));
		sensors.addSensor(accelerometer);
		showHtmlStartCard(null);
		// An x acceleration of 30 is read as a shake and passed to the page as mraid._shake().
		sensors.sendSensorEventToListeners(SensorEventBuilder.newBuilder(accelerometer, new float[] {30, 0, 9.8f}).build());
		assertEquals("window.mraid&&mraid._shake()", shadowOf(page).getLastEvaluatedJavascript());
		// With no inline HTML, the page fetched from the server is loaded, and it contains this
		// text.
		assertTrue(shadowOf(page).getLastLoadDataWithBaseURL().data.contains("Placeholder end card"));
		String[][] cases = {{"mraid://callTel?url=tel%3A5550100", Intent.ACTION_DIAL, "tel:5550100"},
				{"sms:5550100", Intent.ACTION_SENDTO, "sms:5550100"},
				{"mailto:a@b.example", Intent.ACTION_SENDTO, "mailto:a@b.example"},
				{"mraid://playVideo?url=https%3A%2F%2Fads.example%2Fv.mp4", Intent.ACTION_VIEW, "https://ads.example/v.mp4"},
				{"mraid://playAudio?url=https%3A%2F%2Fads.example%2Fa.mp3", Intent.ACTION_VIEW, "https://ads.example/a.mp3"},
				{"https://shop.example/", Intent.ACTION_VIEW, "https://shop.example/"}};
		for (String[] c : cases) {
			navigate(page, c[0]);
			Intent started = nextStarted();
			assertEquals(c[0], c[1], started.getAction());
			assertEquals(c[2], started.getDataString());
		}
		navigate(page, "mraid://createCalendarEvent?event=" + Uri.encode("{\"summary\":\"Sale\",\"start\":\"2030-01-02T10:00\"}"));
		assertEquals(Intent.ACTION_INSERT, nextStarted().getAction());
		// The picture is downloaded from the loopback server off the main thread, so the test
		// waits for its insert into external MediaStore images.
		navigate(page, "mraid://storePicture?url=" + Uri.encode(url("/creative/card.png")));
		AdServerRule.await(() -> !shadowOf(activity.getContentResolver()).getInsertStatements().isEmpty());
		assertEquals(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
				shadowOf(activity.getContentResolver()).getInsertStatements().get(0).getUri());
		// None of these calls closes the card.
		assertTrue(activity.current instanceof MraidCardFragment);
	}

	@Test
	public void pageClosesItsCardFromTheBridgeThread() throws Exception {
		showHtmlStartCard("<div id='ad'>Sale</div>");
		Object android = shadowOf(page).getJavascriptInterface("Android");
		Method close = android.getClass().getMethod("closeVideoActivity");
		close.setAccessible(true);
		// closeVideoActivity is called from another thread, as the web view calls its JavaScript
		// interface off the main thread.
		Thread bridge = new Thread(() -> {
			try {
				close.invoke(android);
			} catch (ReflectiveOperationException e) {
				throw new AssertionError(e);
			}
		});
		bridge.start();
		bridge.join();
		// The close is posted to the main looper, so the card stays current until idle runs it.
		assertTrue(activity.current instanceof MraidCardFragment);
		idle();
		assertTrue(activity.current instanceof ImaVideoFragment);
		assertEquals(1, hits("/track/startCardClose"));
	}
}
