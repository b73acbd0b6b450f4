/*
 * Tests the rating prompt across launches, using the "apprater" preferences to back-date the first
 * launch and to read the launch count. rateDialogAfter moves the first launch three days back,
 * launches the game the given number of times and returns the dialog's content view, where find
 * locates buttons by their text. The tests check the store link chosen for each installer, the
 * statuses from getRatingStatus, and the native callback for remind-me-later.
 */
package org.cocos2dx.NautilusCricket2014;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.view.View;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

public class AppRaterTest extends GameTestBase {
	private static final String RATE = "Rate " + AppRater.APP_TITLE;

	private SharedPreferences prefs() {
		return game.getSharedPreferences("apprater", Context.MODE_PRIVATE);
	}

	/** Back-dates the first launch by three days, launches the game again and returns the rating dialog. */
	private View rateDialogAfter(int launches) {
		// 3 × 24 × 60 × 60 × 1000 = 259,200,000 ms; the 3L literal keeps the product in long
		// arithmetic.
		prefs().edit().putLong("date_firstlaunch", System.currentTimeMillis() - 3L * 24 * 60 * 60 * 1000).commit();
		for (int i = 0; i < launches; i++) {
			launch();
		}
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		return dialog.findViewById(android.R.id.content);
	}

	@Test
	public void rateButtonOpensTheStoreAfterThreeLaunchesAndTwoDays() {
		assertEquals("showRatingPopUp", AppRater.getRatingStatus(game));
		// Together with the launch before each test, two more launches make three.
		find(rateDialogAfter(2), RATE).performClick();
		assertEquals("market://details?id=org.cocos2dx.NautilusCricket2014",
				shadowOf(game).getNextStartedActivity().getDataString());
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		assertEquals("already_rated", AppRater.getRatingStatus(game));
		launch();
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
	}

	@Test
	public void remindMeLaterReachesTheNativeSideAndNoThanksStopsThePrompt() throws Exception {
		find(rateDialogAfter(2), "Remind me later").performClick();
		assertEquals("AppRater.onRemindMeLaterSelected()\n", nativeCalls());
		assertEquals("showRatingPopUp", AppRater.getRatingStatus(game));

		find(rateDialogAfter(1), "No, thanks").performClick();
		assertEquals("dontshowagain", AppRater.getRatingStatus(game));
		long launches = prefs().getLong("launch_count", 0);
		// After no thanks, a launch no longer raises launch_count.
		launch();
		assertEquals(launches, prefs().getLong("launch_count", 0));
	}


	@Test
	public void promptWaitsTwoDaysAndAmazonBuildsRateOnAmazon() {
		// Three launches within the first day still show no dialog, because the two-day wait has
		// not passed.
		launch();
		launch();
		assertEquals(3, prefs().getLong("launch_count", 0));
		assertNull(ShadowDialog.getLatestDialog());

		// Setting a different installer package switches the rate link to the one checked below.
		game.getPackageManager().setInstallerPackageName(game.getPackageName(), "com.amazon.venezia");
		find(rateDialogAfter(1), RATE).performClick();
		assertEquals("http://www.amazon.com/gp/mas/dl/android?p=[org.cocos2dx.NautilusCricket2014]&showAll=1.",
				shadowOf(game).getNextStartedActivity().getDataString());
	}

	@Test
	public void declinedPromptReturnsOnlyOnEveryThirdCount() {
		SharedPreferences.Editor editor = prefs().edit();
		// With dontshowagain set, the dialog is skipped at launch_count 1 and shown at 2.
		editor.putBoolean("dontshowagain", true).putLong("launch_count", 1).commit();
		AppRater.showRateDialog(game, editor);
		assertNull(ShadowDialog.getLatestDialog());
		editor.putLong("launch_count", 2).commit();
		AppRater.showRateDialog(game, editor);
		assertTrue(ShadowDialog.getLatestDialog().isShowing());
	}
}
