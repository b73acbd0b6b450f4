/*
 * Robolectric tests of out-stream video ads placed in a ListView, a plain view group and a
 * WebView. Before each test, the player containers are emptied and one campaign, backed by an
 * empty local video file, is put into the SDK network's cache under the Feed config. Each test
 * then shows the ad and fires the media player's callbacks through prepare() and complete(). It
 * checks the delegate's calls in order, the positions and sizes of the views, and whether the
 * video is playing.
 */
package com.tellalin;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.media.MediaPlayer;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.webkit.WebView;
import android.widget.AbsoluteLayout;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.tellalin.TellalinAds.OSAds.OSAdsDelegate;
import com.tellalin.sdk.AdConfig;
import com.tellalin.sdk.AdManager;
import com.tellalin.sdk.adnetworks.AdFormat;
import com.tellalin.sdk.adnetworks.TellalinNetwork;
import com.tellalin.sdk.enums.OutStreamVideoType;
import com.tellalin.sdk.models.adcampaign.AdCampaign;
import com.tellalin.sdk.osvad.OsvadAgent;
import com.tellalin.sdk.userinterface.view.TellalinVideoView;
import com.tellalin.sdk.userinterface.view.fragments.OutStreamFragment;
import com.tellalin.sdk.userinterface.view.layout.TellalinVideoLayout;

import java.io.FileOutputStream;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

/** Out-stream videos in a list, a view group and a web page, with campaigns the SDK's own network has cached. */
public class OSAdsTest extends SdkTestBase {
	private final AdCampaign campaign = new AdCampaign();
	private final AdConfig config = AdConfig.createWith("Feed", false, AdFormat.VIDEO);
	private OSAdsDelegate delegate;
	/**
	 * video, screen and player are set only by prepare(), so complete() and report() need
	 * prepare() to have run first.
	 */
	private TellalinVideoView video;
	private TellalinVideoLayout.ScreenLayout screen;
	private MediaPlayer player;

	@Before
	public void cacheCampaign() throws Exception {
		// The containers map belongs to the AdManager singleton, so clearing it keeps a player
		// from a previous test out of ad().
		AdManager.getInstance().playerContainers.clear();
		networks(TELLALIN);
		config.outStreamVideoType = OutStreamVideoType.IN_FEED;
		campaign.offerId = "feed";
		campaign.campaignFormUrl = "https://ads.example/feed.mp4";
		campaign.videoClickUrl = "https://ads.example/click";
		// Creates an empty file at the campaign's local video path, the same path prepare() later
		// hands to the media player.
		new FileOutputStream(campaign.getVideoUrl(activity, "Tellalin")).close();
		((TellalinNetwork) AdManager.getInstance().networks.get(0)).campaigns.put(config, campaign);
		delegate = recorder(OSAdsDelegate.class);
	}

	private OutStreamFragment ad() {
		// This returns null once the ad has closed and its container is gone, as the tests assert
		// after a report or a playback error.
		return AdManager.getInstance().playerContainers.get(config);
	}

	/** The media player has read the video's header. */
	private void prepare() throws Exception {
		video = ad().videoLayout.getTellalinVideoView();
		screen = ad().videoLayout.getScreenLayout();
		String path = campaign.getVideoUrl(activity, "Tellalin");
		// MediaInfo gives the path a 10000 ms duration and no preparation delay, so
		// ShadowMediaPlayer can prepare it; onPrepared is then fired on the video view's own
		// listener.
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(path), new ShadowMediaPlayer.MediaInfo(10000, 0));
		player = new MediaPlayer();
		player.setDataSource(path);
		player.prepare();
		shadowOf(video).getOnPreparedListener().onPrepared(player);
	}

	private void complete() {
		// Fires the video view's completion listener, as though playback had reached the end.
		shadowOf(video).getOnCompletionListener().onCompletion(player);
	}

	/** The user reports the ad in its feedback popup. */
	private void report() throws Exception {
		// Opens the info popup; the feedback form is then reached through its JavaScript interface
		// named feedback rather than through the page.
		screen.getImgBtnTriggerInfoPopUp().performClick();
		Object form = shadowOf(ad().videoLayout.getTellalinInfoPopupView()).getJavascriptInterface("feedback");
		Method submit = form.getClass().getMethod("submit", String.class, String.class, String.class);
		// setAccessible lets the reflective call go through even if the interface's class is not
		// public.
		submit.setAccessible(true);
		// Three answers are submitted, and the tests expect the ad to close after they are sent.
		submit.invoke(form, "too loud", "offensive", "1");
	}

	/** The window reports a scroll when it next draws, which Robolectric leaves out. */
	private static void scrolled(View view) throws Exception {
		// Idling first lets pending layout and scroll work run before the listeners are told.
		idle();
		// dispatchOnScrollChanged is not public, so reflection is used to fire the scroll
		// listeners the SDK registered.
		Method scrolled = ViewTreeObserver.class.getDeclaredMethod("dispatchOnScrollChanged");
		scrolled.setAccessible(true);
		scrolled.invoke(view.getViewTreeObserver());
	}

	@Test
	public void videoInAListPlaysInItsRowPausesScrolledAwayOpensItsClickAndReportsEachStep() throws Exception {
		// feedback_mode 1 shows the feedback button, and ad_id is set to a non-empty value, both
		// in the storage file the SDK reads.
		activity.getSharedPreferences("tellalin_storage", 0).edit().putString("ad_id", "device").putInt("feedback_mode", 1).commit();
		String[] rows = new String[30];
		for (int i = 0; i < rows.length; i++) {
			rows[i] = "row " + i;
		}
		ListView list = new ListView(activity);
		list.setAdapter(new ArrayAdapter<>(activity, android.R.layout.simple_list_item_1, rows));
		activity.setContentView(list);
		// Position 2 inserts the ad as a row, so the 30 rows become 31 and the app's row 2 moves
		// to position 3.
		TellalinAds.OSAds.showInList("Feed", list, 2, activity, delegate);
		assertEquals("adReady(Feed)", events());
		assertEquals(31, list.getCount());
		assertSame(ad().outStreamPlayerLayout, list.getChildAt(2));
		assertEquals("row 2", list.getItemAtPosition(3));
		prepare();
		assertEquals("adDisplayed(Feed)", events());
		assertTrue(video.isPlaying());

		// Selecting row 20 scrolls the ad row out of view, which pauses the video; selecting row 0
		// brings it back and resumes it.
		list.setSelection(20);
		scrolled(list);
		assertFalse(video.isPlaying());
		list.setSelection(0);
		scrolled(list);
		assertTrue(video.isPlaying());

		Intent browse = new Intent(Intent.ACTION_VIEW, Uri.parse(campaign.videoClickUrl));
		ResolveInfo browser = new ResolveInfo();
		browser.activityInfo = new android.content.pm.ActivityInfo();
		browser.activityInfo.packageName = "browser";
		// A resolver is registered for the click URL so the ACTION_VIEW intent has an activity to
		// start.
		shadowOf(activity.getPackageManager()).addResolveInfoForIntent(browse, browser);
		screen.getTellalinClickThroughView().performClick();
		assertEquals(campaign.videoClickUrl, shadowOf(activity.getApplication()).getNextStartedActivity().getDataString());
		assertFalse(video.isPlaying());

		complete();
		assertEquals("adCompleted(Feed)", events());
		// After completion, the play button starts the video again.
		screen.getOSPlayButton().performClick();
		assertTrue(video.isPlaying());
		report();
		assertEquals("adClosed(Feed)", events());
	}

	@Test
	public void rowsTheAppAddsAfterTheAdReachTheList() throws Exception {
		// The backing list is a mutable ArrayList because the test adds a row after the ad is in
		// place.
		ArrayAdapter<String> rows = new ArrayAdapter<>(activity, android.R.layout.simple_list_item_1, new ArrayList<>(List.of("row 0", "row 1")));
		ListView list = new ListView(activity);
		list.setAdapter(rows);
		activity.setContentView(list);
		TellalinAds.OSAds.showInList("Feed", list, 1, activity, delegate);
		rows.add("row 2");
		// Two app rows plus the ad make 3, and the added row makes 4; it sits at position 3
		// because the ad is at position 1.
		assertEquals(4, list.getCount());
		assertEquals("row 2", list.getItemAtPosition(3));
	}

	@Test
	public void videoInAViewGroupPlaysPausesScrolledAwayAndThanksTheUserWhoReportsIt() throws Exception {
		activity.getSharedPreferences("tellalin_storage", 0).edit().putString("ad_id", "device").putInt("feedback_mode", 1).commit();
		ScrollView page = new ScrollView(activity);
		LinearLayout column = new LinearLayout(activity);
		column.setOrientation(LinearLayout.VERTICAL);
		FrameLayout slot = new FrameLayout(activity);
		// A 50 px slot followed by a 3000 px spacer gives the page enough height to scroll the
		// slot out of view.
		column.addView(slot, new LinearLayout.LayoutParams(-1, 50));
		column.addView(new View(activity), new LinearLayout.LayoutParams(-1, 3000));
		page.addView(column);
		activity.setContentView(page);
		TellalinAds.OSAds.showInViewGroup("Feed", slot, activity, delegate);
		assertEquals("adReady(Feed)", events());
		// The SDK grows the 50 px slot to the player's 300 px height.
		assertEquals(300, slot.getHeight());
		assertSame(ad().outStreamPlayerLayout, slot.getChildAt(0));
		prepare();
		assertEquals("adDisplayed(Feed)", events());
		assertTrue(video.isPlaying());
		// Two thirds of the player must be in view: 180 of its 300 px are not enough, 210 are.
		page.scrollTo(0, 120);
		scrolled(page);
		assertFalse(video.isPlaying());
		page.scrollTo(0, 90);
		scrolled(page);
		assertTrue(video.isPlaying());
		complete();
		assertEquals("adCompleted(Feed)", events());
		screen.getOSPlayButton().performClick();
		report();
		assertEquals("adClosed(Feed)", events());
		// The container is gone, and the player layout left in the slot now holds the thank-you
		// text as its first child.
		assertNull(ad());
		assertEquals("Thanks for your feedback", ((TextView) ((ViewGroup) slot.getChildAt(0)).getChildAt(0)).getText());
	}

	@Test
	public void twoVideosOnOneScreenEachPlayInTheirOwnSlot() throws Exception {
		AdConfig side = AdConfig.createWith("Side", false, AdFormat.VIDEO);
		side.outStreamVideoType = OutStreamVideoType.IN_FEED;
		((TellalinNetwork) AdManager.getInstance().networks.get(0)).campaigns.put(side, campaign);
		LinearLayout column = new LinearLayout(activity);
		FrameLayout feed = new FrameLayout(activity), sideSlot = new FrameLayout(activity);
		column.addView(feed, new LinearLayout.LayoutParams(-1, 50));
		column.addView(sideSlot, new LinearLayout.LayoutParams(-1, 50));
		activity.setContentView(column);
		TellalinAds.OSAds.showInViewGroup("Feed", feed, activity, delegate);
		TellalinAds.OSAds.showInViewGroup("Side", sideSlot, activity, delegate);
		OutStreamFragment sideAd = AdManager.getInstance().playerContainers.get(side);
		// Each config gets its own fragment, and the side ad's view must sit inside its own player
		// layout, not in the feed slot.
		assertSame(sideAd.outStreamPlayerLayout, sideAd.getView().getParent());
	}

	@Test
	public void videoInAWebPageTakesTheSlotTheAgentFindsAndReportsReadyWhenTheScriptIs() throws Exception {
		WebView page = new WebView(activity);
		activity.setContentView(page);
		page.loadUrl("https://app.example/news.html");
		TellalinAds.OSAds.showInWebView("Feed", page, activity, delegate);
		assertEquals("", events());
		// Showing the ad in a web view reloads the page once, and nothing is reported until the
		// page's script answers.
		assertEquals(1, shadowOf(page).getReloadInvocations());
		shadowOf(page).getWebViewClient().onPageFinished(page, page.getUrl());
		// When the page finishes loading, the SDK evaluates script that looks up the element with
		// id osvad.
		assertTrue(shadowOf(page).getLastEvaluatedJavascript().contains("getElementById('osvad')"));
		final OsvadAgent agent = (OsvadAgent) shadowOf(page).getJavascriptInterface("OsvadAgent");
		// The agent is called from a separate thread, as a JavaScript bridge call would be, and
		// the thread is joined before the check.
		Thread bridge = new Thread(agent::onScriptInitialised);
		bridge.start();
		bridge.join();
		assertEquals("adReady(Feed)", events());
		View player = ad().outStreamPlayerLayout;
		// The player layout is added as a child of the WebView itself.
		assertSame(player, page.getChildAt(0));
		// The slot spans page pixels 0..160 by 20..170 at scale 2; the agent is asked for 160 x 150 there.
		bridge = new Thread(() -> agent.onResized(0, 20, 160, 170, 2f));
		bridge.start();
		bridge.join();
		// Idling lets the layout change the agent posted take effect before the parameters are
		// read.
		idle();
		AbsoluteLayout.LayoutParams at = (AbsoluteLayout.LayoutParams) player.getLayoutParams();
		// Page units times scale 2 give the view position: y 20 becomes 40 and width 160 becomes
		// 320. The player's height of 300 px divided by 2 gives the 150 sent back to the page.
		assertEquals("0,40 320x300", at.x + "," + at.y + " " + at.width + "x" + at.height);
		assertEquals("window.osvadSize&&osvadSize(160.0,150.0)", shadowOf(page).getLastEvaluatedJavascript());
		prepare();
		assertTrue(video.isPlaying());
		complete();
		assertEquals("adCompleted(Feed)", events());
	}

	@Test
	public void withoutACampaignTheDelegateHearsTheFailureAndAPlaybackErrorEndsTheAdOnce() throws Exception {
		FrameLayout slot = new FrameLayout(activity);
		activity.setContentView(slot);
		// With no networks, showing the ad fails at once.
		AdManager.getInstance().networks.clear();
		TellalinAds.OSAds.showInViewGroup("Feed", slot, activity, delegate);
		assertEquals("adFailed(Feed, no ad networks)", events());
		networks(TELLALIN);
		((TellalinNetwork) AdManager.getInstance().networks.get(0)).campaigns.put(config, campaign);
		TellalinAds.OSAds.showInViewGroup("Feed", slot, activity, delegate);
		assertEquals("adReady(Feed)", events());
		prepare();
		// Reading the events here discards adDisplayed, so the next assertion sees only what the
		// error causes.
		events();
		shadowOf(video).getOnErrorListener().onError(player, MediaPlayer.MEDIA_ERROR_UNKNOWN, 0);
		// A playback error reports one failure followed by one close, and it removes the
		// container.
		assertEquals("adFailed(Feed, Failed to play ad)\nadClosed(Feed)", events());
		assertNull(ad());
	}
}
