/*
 * Checks the game's startup state: the GL view placed in the content area and shared with
 * AzureManager, the app version, the writable path and the launch count. It also checks that
 * CanceledActivity shows its response text and closes on Finish, and tests how FacebookUser keeps
 * the user and friends across logout and clearUserData.
 */
package org.cocos2dx.NautilusCricket2014;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.view.ViewGroup;
import android.widget.TextView;

import org.cocos2dx.lib.Cocos2dxGLSurfaceView;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;

public class StartTest extends GameTestBase {
	@Test
	public void gameStartsWithItsGlViewAndCountsTheLaunch() {
		ViewGroup content = game.findViewById(android.R.id.content);
		assertTrue(content.getChildAt(0) instanceof Cocos2dxGLSurfaceView);
		assertSame(game, NautilusCricket2014.getInstance());
		// AzureManager must hold the same view that was placed in the content area.
		assertSame(content.getChildAt(0), AzureManager.mGLSurfaceView);
		assertEquals("1.0", AzureManager.getAppVersionPackage());
		assertEquals(game.getFilesDir().getAbsolutePath() + "/", AzureManager.getWritablePath());
		// One launch is counted in the "apprater" preferences.
		assertEquals(1, game.getSharedPreferences("apprater", Context.MODE_PRIVATE).getLong("launch_count", 0));
	}

	@Test
	public void canceledActivityShowsItsResponseAndFinishCloses() {
		CanceledActivity activity = Robolectric.buildActivity(CanceledActivity.class,
				new Intent().putExtra("RESPONSE", "Payment cancelled")).setup().get();
		ViewGroup content = activity.findViewById(android.R.id.content);
		assertNotNull(find(content, "Payment cancelled"));
		find(content, "Finish").performClick();
		assertTrue(activity.isFinishing());
	}

	@Test
	public void facebookUserHoldsTheUserAndFriends() throws Exception {
		FacebookUser user = FacebookUser.getInstance();
		user.setLoggedIn(true);
		user.setCurrentFBUser(new JSONObject("{\"name\":\"Sam\"}"));
		// Three friends, two sharing id "1": getFriend(2) gives the third, and the list of strings
		// has two entries.
		user.setFriends(new JSONArray("[{\"id\":\"1\"},{\"id\":\"1\"},{\"id\":\"2\"}]"));
		user.setInvitableFriends(new JSONArray("[{\"id\":\"3\"}]"));
		assertEquals("Sam", user.getFullName());
		assertEquals("2", user.getFriend(2).getString("id"));
		assertEquals(2, user.getFriendsAsArrayListOfStrings().size());

		// Index 3 is past the end, so null.
		assertNull(user.getFriend(3));
		// Logging out clears the name and friends but keeps the invitable friends.
		user.setLoggedIn(false);
		assertEquals("", user.getFullName());
		assertNull(user.getFriends());
		assertTrue(user.getFriendsAsArrayListOfStrings().isEmpty());
		assertEquals(1, user.getInvitableFriends().length());
		user.clearUserData();
		// clearUserData drops the single instance, so the next call makes a new one.
		assertNotSame(user, FacebookUser.getInstance());
	}
}
