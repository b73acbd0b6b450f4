package com.tellalin.sdk;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Looper;
import android.webkit.WebView;

import com.tellalin.TellalinAds.Interstitial.InterstitialDelegate;
import com.tellalin.TellalinAds.VideoAd.VideoAdDelegate;
import com.tellalin.sdk.adnetworks.AdFormat;
import com.tellalin.sdk.adnetworks.AdNetworkInfo;
import com.tellalin.sdk.models.adcampaign.AdCampaign;
import com.tellalin.sdk.models.adcampaign.AdCard;
import com.tellalin.tracking.Tracker;

import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Proxy;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** Shows a campaign in TellalinAdActivity as a network does, and reads what it did. */
@RunWith(RobolectricTestRunner.class)
public abstract class AdTestBase {
	@Rule
	public final AdServerRule server = new AdServerRule();
	protected AdCampaign campaign = new AdCampaign();
	protected AdConfig config = AdConfig.createWith("main", true, AdFormat.VIDEO);
	protected AdNetworkInfo network = new AdNetworkInfo();
	/** What the publisher's delegate for the config heard, with a reward or an error. */
	protected final List<String> heard = new ArrayList<>();
	protected ActivityController<TellalinAdActivity> controller;
	protected TellalinAdActivity activity;

	@Before
	public void setUpAd() {
		network.name = "Tellalin";
		network.isTellalinNetwork = true;
		campaign.offerId = "offer1";
	}

	/** The measurement queue, shared by the process, ends idle: the next test's looper would not run its tasks. */
	@After
	public void drainMeasurement() throws Exception {
		AdServerRule.awaitMeasurementIdle();
	}

	/** The server's campaign for the screen, as the network got it. */
	protected void serve(String screen, boolean rewarded, AdFormat format) throws Exception {
		config = AdConfig.createWith(screen, rewarded, format);
		campaign = server.campaign(screen, rewarded, format);
	}

	protected String url(String path) {
		return server.server.url() + path;
	}

	/** Each event's tracker points at the server's /track/EVENT. */
	protected void track(Map<String, List<Tracker>> trackers, String... events) {
		for (String event : events) {
			Tracker tracker = new Tracker();
			tracker.url = url("/track/" + event);
			trackers.put(event, new ArrayList<>(Collections.singletonList(tracker)));
		}
	}

	/** How often the server was hit at the path, once the requests sent have arrived. */
	protected int hits(String path) throws Exception {
		Thread.sleep(100);
		int count = 0;
		for (String hit : server.server.hits()) {
			if (hit.split("\\?")[0].equals(path)) count++;
		}
		return count;
	}

	protected TellalinAdActivity show() {
		AdManager.getInstance().getDelegateHelper().delegates.put(config, Proxy.newProxyInstance(getClass().getClassLoader(),
				new Class<?>[] {VideoAdDelegate.class, InterstitialDelegate.class}, (proxy, method, args) -> {
					if (method.getDeclaringClass() == Object.class) return method.getName().equals("hashCode") ? 0 : "delegate";
					heard.add(method.getName() + (args.length > 2 ? " " + args[2] : ""));
					return null;
				}));
		Intent intent = new Intent().putExtra("AD_CAMPAIGN", campaign).putExtra("AD_CONFIG", config)
				.putExtra("AD_NETWORK_INFO", network);
		controller = Robolectric.buildActivity(TellalinAdActivity.class, intent).setup();
		activity = controller.get();
		idle();
		return activity;
	}

	@SuppressWarnings("unchecked")
	protected <T> T current() {
		return (T) activity.current;
	}

	protected static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	protected static void idleFor(long millis) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
	}

	protected AdCard card(int type, String resourceUrl) {
		AdCard card = new AdCard();
		card.cardType = type;
		card.resourceUrl = resourceUrl;
		campaign.cards.put(type, card);
		return card;
	}

	/** Puts an image into the cache as the network downloads it for the card. */
	protected void cacheImage(AdCard card) throws IOException {
		try (FileOutputStream out = new FileOutputStream(card.getLocalPath(network))) {
			Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		}
	}

	/** The page's navigation, as the web view hands it to its client. */
	protected static boolean navigate(WebView webView, String url) {
		return shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, url);
	}

	protected Intent nextStarted() {
		return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
	}
}
