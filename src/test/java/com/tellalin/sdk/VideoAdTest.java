/*
 * Tests video playback in TellalinAdActivity with Robolectric's video view and media player
 * shadows. Tests take a campaign from the loopback server through serve, or keep AdTestBase's
 * defaults, and create an empty file at the video cache path so the video counts as cached. They
 * then drive playback by hand. prepare registers media info and fires the view's prepared
 * listener, playTo advances the looper clock and seeks the view along with it, and complete seeks
 * to the end and fires the completion listener. Assertions read the skip and reward texts,
 * dialogs, the delegate calls in heard, tracker hits and reports sent to the server.
 */
package com.tellalin.sdk;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.media.MediaPlayer;
import android.os.SystemClock;
import android.provider.Settings;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.tellalin.sdk.adnetworks.AdFormat;
import com.tellalin.sdk.adnetworks.TellalinNetwork;
import com.tellalin.sdk.listeners.Callbacks;
import com.tellalin.sdk.userinterface.view.TellalinVideoView;
import com.tellalin.sdk.userinterface.view.fragments.ImageCardFragment;
import com.tellalin.sdk.userinterface.view.fragments.MraidCardFragment;
import com.tellalin.sdk.userinterface.view.fragments.TellalinAdFragment;
import com.tellalin.sdk.userinterface.view.layout.TellalinVideoLayout;
import com.tellalin.sdk.userinterface.view.layout.webview.TellalinFeedbackWebView;
import com.tellalin.tracking.Tracker;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

public class VideoAdTest extends AdTestBase {
	/**
	 * The fields are set by prepare and read by the playback helpers and the assertions.
	 */
	private TellalinVideoView video;
	private TellalinVideoLayout.ScreenLayout screen;
	private MediaPlayer player;

	@Before
	public void setUpVideo() {
		// Every campaign gets this remote URL; a video with no cached file streams from it, as the
		// streaming test checks.
		campaign.campaignFormUrl = "https://ads.example/video.mp4";
	}

	private void cacheVideo() throws Exception {
		// An empty file at the path getVideoUrl gives is where the ad looks for a cached video.
		new FileOutputStream(campaign.getVideoUrl(null, network.name)).close();
	}

	/** The media player has read the video's header. */
	private void prepare(int duration) throws Exception {
		TellalinVideoLayout layout = this.<TellalinAdFragment>current().videoLayout;
		video = layout.getTellalinVideoView();
		screen = layout.getScreenLayout();
		String path = campaign.getVideoUrl(null, network.name);
		// The media info lets MediaPlayer.prepare read the duration for this path; the view's
		// duration and prepared listener are then set up as if the view had read the header
		// itself.
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(path), new ShadowMediaPlayer.MediaInfo(duration, 0));
		player = new MediaPlayer();
		player.setDataSource(path);
		player.prepare();
		shadowOf(video).setDuration(duration);
		shadowOf(video).getOnPreparedListener().onPrepared(player);
	}

	/** Plays on, as the clock goes, until the position or a pause. */
	private void playTo(int millis) {
		// The shadow view's position does not move by itself. Each step idles 100 ms of looper
		// time and seeks ahead by the uptime that passed, capped at the target. For a target of
		// 250 from 0 the steps are 100, 200, 250. The loop stops early if anything pauses the
		// view, and the last idle lets posted work react to the final position.
		while (video.isPlaying() && video.getCurrentPosition() < millis) {
			long before = SystemClock.uptimeMillis();
			idleFor(100);
			video.seekTo((int) Math.min(millis, video.getCurrentPosition() + SystemClock.uptimeMillis() - before));
		}
		idleFor(100);
	}

	private void complete() {
		// The view is seeked to its end before the completion listener fires, so the ad sees the
		// whole duration played.
		video.seekTo(video.getDuration());
		shadowOf(video).getOnCompletionListener().onCompletion(player);
		idle();
	}

	private String text(TextView view) {
		// A hidden text view reads as empty, so one assertion covers both hidden and changed text.
		return view.getVisibility() == View.VISIBLE ? view.getText().toString() : "";
	}

	@Test
	public void cachedVideoPlaysBetweenItsCardsTracksOnceGratifiesAndReplays() throws Exception {
		serve("Video", true, AdFormat.VIDEO);
		cacheVideo();
		cacheImage(campaign.getCard(1));
		show();
		assertTrue(activity.current instanceof ImageCardFragment);
		// Card 1's image is cached, so the start card shows first; 3000 ms lets it close and hand
		// over to the video.
		idleFor(3000);
		prepare(10000);
		playTo(2000);
		// At 2000 ms the text counts down 3 seconds, so skipping opens at 5000 ms of the 10000 ms
		// video.
		assertEquals("You can skip video in 3 seconds", text(screen.getTellalinSkipText()));
		assertEquals(View.GONE, screen.getTellalinSkipButton().getVisibility());
		playTo(5000);
		assertEquals("", text(screen.getTellalinSkipText()));
		// At 5000 ms the skip text is gone, and the reward needs 3 more seconds, so it is earned
		// at 8000 ms.
		assertEquals("Watch 3 more seconds for your reward", text(screen.getTellalinIncentText()));
		// A rewarded skip asks for confirmation and pauses the video; the negative button resumes
		// play.
		screen.getTellalinSkipButton().performClick();
		AlertDialog confirm = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(confirm.isShowing());
		assertFalse(video.isPlaying());
		confirm.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		idle();
		assertTrue(video.isPlaying());
		playTo(10000);
		complete();
		// After completion the skip button moves on to the HTML end card.
		screen.getTellalinSkipButton().performClick();
		WebView endCard = showEndCard();
		String[] once = {"impression", "start", "firstQuartile", "midpoint", "thirdQuartile", "progress", "complete", "gratification"};
		for (String event : once) assertEquals(event, 1, hits("/track/video-rewarded/" + event));
		this.<MraidCardFragment>current().layout.getImgViewReplay().performClick();
		// Replay starts a new intent, which is delivered to the same activity through newIntent.
		controller.newIntent(nextStarted());
		idle();
		prepare(10000);
		playTo(10000);
		complete();
		// The replay ends on a new end card web view, not the first one.
		assertNotSame(endCard, showEndCard());
		this.<MraidCardFragment>current().layout.getCloseRegion().performClick();
		assertTrue(activity.isFinishing());
		// The once-only trackers are not repeated by the replay; only replay itself is hit once.
		for (String event : once) assertEquals(event, 1, hits("/track/video-rewarded/" + event));
		assertEquals(1, hits("/track/video-rewarded/replay"));
		// The replay adds no delegate calls, and gratification with 10.0 comes before completion.
		assertEquals(List.of("videoAdDisplayed", "videoAdGratified 10.0", "videoAdCompleted", "videoAdClosed"), heard);
	}

	/** The HTML end card, fetched from its page, is loaded. */
	private WebView showEndCard() throws Exception {
		idle();
		WebView page = this.<MraidCardFragment>current().layout.getWebView();
		AdServerRule.await(() -> shadowOf(page).getWebViewClient() != null);
		assertTrue(shadowOf(page).getLastLoadDataWithBaseURL().data.contains("Placeholder end card"));
		shadowOf(page).getWebViewClient().onPageFinished(page, url("/creative/page.html"));
		return page;
	}

	@Test
	public void reportFromTheFeedbackPopupClosesTheAdAsASkip() throws Exception {
		// The stored ad id and feedback mode 1 make the info popup available during the video.
		RuntimeEnvironment.getApplication().getSharedPreferences("tellalin_storage", 0).edit()
				.putString("ad_id", "device-ad-id").putInt("feedback_mode", 1).commit();
		serve("Video", false, AdFormat.VIDEO);
		// With no cards, closing the video finishes the activity directly.
		campaign.cards.clear();
		cacheVideo();
		show();
		prepare(10000);
		playTo(3000);
		TellalinFeedbackWebView popup = this.<TellalinAdFragment>current().videoLayout.getTellalinInfoPopupView();
		assertEquals(View.GONE, popup.getVisibility());
		screen.getImgBtnTriggerInfoPopUp().performClick();
		assertEquals(View.VISIBLE, popup.getVisibility());
		assertFalse(video.isPlaying());
		Object form = shadowOf(popup).getJavascriptInterface("feedback");
		Method submit = form.getClass().getMethod("submit", String.class, String.class, String.class);
		submit.setAccessible(true);
		// The popup's form is submitted as message, reason and count, and the report carries the
		// playback position in seconds, here 3.0.
		submit.invoke(form, "too loud", "offensive", "1");
		idle();
		assertTrue(activity.isFinishing());
		assertEquals("/report?offerId=video&reason=offensive&message=too+loud&count=1&position=3.0", server.awaitHit("/report"));
		assertEquals(1, hits("/track/video/skip"));
		// The feedback report is delivered as a close followed by a skip, in that order.
		assertEquals(List.of("videoAdDisplayed", "videoAdClosed", "videoAdSkipped"), heard);
	}

	@Test
	public void videoMissingFromTheCacheStreamsAndItsPlaybackErrorClosesTheAdOnce() throws Exception {
		serve("Video", true, AdFormat.VIDEO);
		campaign.cards.clear();
		show();
		prepare(10000);
		// Nothing is cached, so the view plays the remote URL.
		assertEquals(campaign.campaignFormUrl, shadowOf(video).getVideoURIString());
		playTo(1000);
		shadowOf(video).getOnErrorListener().onError(player, MediaPlayer.MEDIA_ERROR_UNKNOWN, 0);
		idle();
		assertTrue(activity.isFinishing());
		// The playback error is tracked once and reported to the server's /error path with the
		// offer id.
		assertEquals(1, hits("/track/video-rewarded/playError"));
		server.awaitHit("/error?offerId=video-rewarded");
		// The video view's own error dialog, once confirmed, reports the completion.
		complete();
		// The completion after the error adds no further delegate call; the failure comes after
		// the close.
		assertEquals(List.of("videoAdDisplayed", "videoAdClosed", "videoAdFailedToShow Failed to play ad"), heard);
	}

	@Test
	public void confirmedSkipClosesTheAdAndLeavesItsVideoStopped() throws Exception {
		serve("Video", true, AdFormat.VIDEO);
		campaign.cards.clear();
		cacheVideo();
		show();
		prepare(10000);
		playTo(5000);
		screen.getTellalinSkipButton().performClick();
		((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
		assertTrue(activity.isFinishing());
		// The confirmed skip stops the video as well as finishing the activity.
		assertFalse(video.isPlaying());
	}

	@Test
	public void videoPlayedToItsEndStopsFollowingTheVolume() throws Exception {
		cacheVideo();
		show();
		prepare(10000);
		// While the video plays, an observer follows the system settings for volume changes; after
		// completion and destroy none is left.
		assertFalse(shadowOf(video.getContext().getContentResolver()).getContentObservers(Settings.System.CONTENT_URI).isEmpty());
		complete();
		controller.pause().stop().destroy();
		assertTrue(shadowOf(video.getContext().getContentResolver()).getContentObservers(Settings.System.CONTENT_URI).isEmpty());
	}

	@Test
	public void eachAdReportsItsOwnPlaybackStatusOnClose() throws Exception {
		// Each loop shows a fresh activity with a close tracker whose status macro the ad fills in
		// when it closes.
		campaign.viewabilityAction = "1";
		cacheVideo();
		for (int ad = 0; ad < 2; ad++) {
			Tracker close = new Tracker();
			close.url = url("/track/close?status=[VIDEO_PLAYBACK_STATUS]");
			campaign.trackers.put("close", new ArrayList<>(List.of(close)));
			show();
			prepare(10000);
			// The host's playback observer reports the first ad out of view.
			if (ad == 0) this.<TellalinAdFragment>current().adPresenter.onPlaybackStopped();
			complete();
		}
		assertEquals(2, hits("/track/close"));
		// One of the two close hits has an empty status, so the two ads' statuses differ.
		assertTrue(server.server.hits().contains("/track/close?status="));
	}

	@Test
	public void backSkipsOnlyFromTheSkipTimeAndANonRewardedSkipAsksNothing() throws Exception {
		serve("Video", false, AdFormat.VIDEO);
		cacheVideo();
		cacheImage(campaign.getCard(2));
		show();
		prepare(10000);
		playTo(2500);
		// At 2500 ms back does nothing, since this non-rewarded video's skip opens at 3000 ms.
		activity.onBackPressed();
		assertTrue(activity.current instanceof TellalinAdFragment);
		playTo(3000);
		activity.onBackPressed();
		// A non-rewarded skip shows no dialog and goes straight to the cached end card.
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
		idle();
		assertTrue(activity.current instanceof ImageCardFragment);
		assertEquals(1, hits("/track/video/skip"));
		assertEquals(List.of("videoAdDisplayed", "videoAdSkipped", "videoAdClosed"), heard);
	}

	@Test
	public void gesturePromptPausesTheVideoUntilTheGestureEnds() throws Exception {
		config = AdConfig.createWith("Gesture", false, AdFormat.VIDEO);
		// Caching through TellalinNetwork directly also downloads the gesture assets into the
		// cache directory, which the wait below checks for.
		TellalinNetwork tellalin = new TellalinNetwork();
		tellalin.initNetwork(server.context, network);
		tellalin.cacheAd(config, new Callbacks.WithSuccessAndFailure<Double, String>() {
			public void onSuccess(Double vc) {
				campaign = tellalin.campaigns.get(config);
			}

			public void onFailure(String reason) {
				fail(reason);
			}
		});
		String gestures = server.context.getCacheDir() + "/pkt_gestures/gestures_data/";
		AdServerRule.await(() -> campaign.offerId.equals("gesture") && new File(gestures + "gestures").exists());
		// The prompt's background sound gets media info, 500 ms long, so its player can prepare.
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(gestures + "bg_humm.mp3"), new ShadowMediaPlayer.MediaInfo(500, 0));
		show();
		prepare(10000);
		int controls = screen.getChildCount();
		playTo(1800);
		assertEquals(controls, screen.getChildCount());
		playTo(2500);
		// Between 1800 and 2500 ms the gesture prompt is added to the screen and pauses the video.
		assertEquals(controls + 1, screen.getChildCount());
		assertFalse(video.isPlaying());
		idleFor(7000);
		// Left without a gesture for 7000 ms, the prompt is removed, the video resumes and only
		// the failure tracker is hit.
		assertEquals(controls, screen.getChildCount());
		assertTrue(video.isPlaying());
		server.awaitHit("/track/gesture/failure");
		assertEquals(0, hits("/track/gesture/success"));
	}
}
