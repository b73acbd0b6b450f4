/*
 * Tests AzureManager's static calls as the native game makes them, comparing the callback text
 * each call sends to the native side. callback formats an expected line from code, data, message
 * and id. leaderboard first feeds the top-score set, which must send nothing, then the player set,
 * which sends the merged result; rows strips the success prefix and returns the merged rows. Other
 * tests cover the version lock and versions, SMS sending, and sign-in routing and user names, with
 * user writing the login flag and user type straight into AzureManager's static fields.
 */
package org.cocos2dx.NautilusCricket2014;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Context;
import android.net.ConnectivityManager;
import android.telephony.SmsManager;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowSmsManager;
import org.robolectric.shadows.ShadowToast;

public class AzureManagerTest extends GameTestBase {
	private static String callback(int code, String data, String message, String id) {
		// Matches the text that Cocos2dxGLSurfaceView.takeCalls returns: string arguments in
		// quotes and one trailing newline per call.
		return "AzureManager.callback(" + code + ", \"" + data + "\", \"" + message + "\", \"" + id + "\")\n";
	}

	/** Hands the leaderboard both its result sets and returns what reached the native side. */
	private String leaderboard(String topScores, String playerScores) throws Exception {
		// The boolean says which set is given: with false the top scores are held, and the true
		// call brings the player's rows and triggers the callback.
		AzureManager.handleGoogleLeaderBoardResult(new JSONArray(topScores), false, "Sam", "lb");
		assertEquals("", nativeCalls());
		AzureManager.handleGoogleLeaderBoardResult(new JSONArray(playerScores), true, "Sam", "lb");
		return nativeCalls();
	}

	private static String rows(String calls) throws Exception {
		String prefix = "AzureManager.callback(" + MobileServiceDefines.kEventFetchGoogleLeaderboardSuccess + ", \"Sam\", \"";
		assertTrue(calls, calls.startsWith(prefix));
		// Cuts out the JSON between the success prefix and the closing id argument and returns the
		// array under its key; a wrong code fails the startsWith check and a wrong shape fails the
		// parse.
		return new JSONObject(calls.substring(prefix.length(), calls.lastIndexOf("\", \"lb\")"))).getJSONArray("VodafoneULeaderboardData").toString();
	}

	@Test
	public void leaderboardMergeMarksThePlayerAmongTheTopScores() throws Exception {
		// Player b is already among the top scores, so no row is added and b is flagged isUser.
		assertEquals("[{\"id\":\"a\"},{\"id\":\"b\",\"isUser\":true}]", rows(leaderboard("[{\"id\":\"a\"},{\"id\":\"b\"}]", "[{\"id\":\"b\"}]")));
	}

	@Test
	public void leaderboardAppendsAnOutsidePlayerReportsEmptyBadAndOfflineResults() throws Exception {
		// An outside player is appended without a flag, an empty set on either side keeps the
		// other one, two empty sets report no result, and a row without an id fails as a server
		// error.
		assertEquals("[{\"id\":\"a\"},{\"id\":\"c\"}]", rows(leaderboard("[{\"id\":\"a\"}]", "[{\"id\":\"c\"}]")));
		assertEquals("[{\"id\":\"a\"}]", rows(leaderboard("[{\"id\":\"a\"}]", "[]")));
		assertEquals("[{\"id\":\"c\"}]", rows(leaderboard("[]", "[{\"id\":\"c\"}]")));
		assertEquals(callback(MobileServiceDefines.kEventFetchGoogleLeaderboardWithNoResult, "Currently, this data is unavailable. Please try again later", "", "lb"), leaderboard("[]", "[]"));
		assertEquals(callback(MobileServiceDefines.kEventFetchGoogleLeaderboardFailed, AzureManager.m_sServerErrorMessage, "", "lb"), leaderboard("[{\"rank\":1}]", "[{\"id\":\"c\"}]"));

		// Offline, the second half of the request fails without going out, and methodCalls is
		// still 0 afterwards.
		AzureManager.handleGoogleLeaderBoardResult(new JSONArray("[]"), false, "Sam", "lb");
		shadowOf((ConnectivityManager) game.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		AzureManager.handleGoogleLeaderBoardResult(new JSONArray("[]"), true, "Sam", "lb");
		assertEquals(callback(MobileServiceDefines.kEventFetchGoogleLeaderboardFailed, AzureManager.m_sServerErrorMessage, "", "lb"), nativeCalls());
		assertEquals(0, AzureManager.methodCalls);
	}

	@Test
	public void versionCheckLockAndVersions() throws Exception {
		assertFalse(AzureManager.getLockGameForVersionCheck());
		AzureManager.setLockGameForVersionCheck("lock", true);
		assertTrue(AzureManager.getLockGameForVersionCheck());
		// The server version reads -1 until AppVersionOnServer is stored in SHARED_PREF_FILE; the
		// package version is 1.0 here.
		assertEquals("-1", AzureManager.getAppVersionServer());
		game.getSharedPreferences(AzureManager.SHARED_PREF_FILE, Context.MODE_PRIVATE).edit().putString("AppVersionOnServer", "2.0").commit();
		assertEquals("2.0", AzureManager.getAppVersionServer());
		assertEquals("1.0", AzureManager.getAppVersionPackage());
		AzureManager.onUpdateCancelled("update");
		assertEquals(callback(MobileServiceDefines.kEventUpdateCancelled, "", "", "update"), nativeCalls());
	}

	@Test
	public void smsGoesToTheSmsManagerAndItsDeliveryIsToasted() throws Exception {
		// A send with a destination reports success at once, and firing its delivery intent as
		// done here leads to the could-not-be-delivered toast.
		AzureManager.sendSMS("5556", "SUBSCRIBE", "sms");
		assertEquals(callback(MobileServiceDefines.kEventSMSSendingSuccess, "", "", "sms"), nativeCalls());
		ShadowSmsManager.TextSmsParams sent = shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams();
		assertEquals("5556", sent.getDestinationAddress());
		assertEquals("SUBSCRIBE", sent.getText());
		sent.getDeliveryIntent().send();
		idle();
		assertEquals("SMS to Vodafone could not be delivered.", ShadowToast.getTextOfLatestToast());

		// An empty destination reports that sending failed.
		AzureManager.sendSMS("", "SUBSCRIBE", "sms");
		assertEquals(callback(MobileServiceDefines.kEventSMSSendingFailed, "", "", "sms"), nativeCalls());
	}

	private void user(boolean loggedIn, int type) {
		AzureManager.m_bIsUserLoggedIn = loggedIn;
		AzureManager.m_tAzureUserType = type;
	}

	@Test
	public void autoSignInSignsInWithGoogleAndNamesTheUser() throws Exception {
		// With a Google account in the AccountManager, auto sign-in on the GL thread logs in with
		// it and sends the account name.
		AccountManager.get(game).addAccountExplicitly(new Account("alice@gmail.com", "com.google"), null, null);
		user(false, -1);
		onGlThread(() -> AzureManager.signInExistingUser("login", true));
		idle();
		assertEquals(callback(MobileServiceDefines.kEventGoogleLoginSuccessful, "alice@gmail.com", "", "login"), nativeCalls());
		// Sets the logged-in Google state that sign-in leaves, so getUserName returns the account
		// name.
		user(true, MobileServiceDefines.kUserGoogleLogin);
		assertEquals("alice@gmail.com", AzureManager.getUserName());
	}

	@Test
	public void signInRoutesEachUserTypeAndNamesIt() throws Exception {
		// No Google account exists in this test, so sign-in reports a failed Google login.
		user(false, -1);
		onGlThread(() -> AzureManager.googleGPSSignIn("google"));
		idle();
		assertEquals(callback(MobileServiceDefines.kEventGoogleLoginFailed, "", "", "google"), nativeCalls());

		// For the custom and guest types, signInExistingUser answers at once from the logged-in
		// flag.
		user(true, MobileServiceDefines.kUserCustomLogin);
		AzureManager.signInExistingUser("custom", true);
		assertEquals(callback(MobileServiceDefines.kEventLoginSuccessful, "", "", "custom"), nativeCalls());
		user(false, MobileServiceDefines.kUserGuestLogin);
		AzureManager.signInExistingUser("guest", true);
		assertEquals(callback(MobileServiceDefines.kEventLoginFailed, "", "", "guest"), nativeCalls());
		// With the flag false, Facebook and Google users get no callback yet, and their ids are
		// stored for later replies.
		user(true, MobileServiceDefines.kUserFacebookLogin);
		AzureManager.signInExistingUser("fb", false);
		user(true, MobileServiceDefines.kUserGoogleLogin);
		AzureManager.signInExistingUser("gp", false);
		idle();
		assertEquals("", nativeCalls());
		assertEquals("fb", AzureManager.fbcallBackId);
		assertEquals("gp", AzureManager.googlecallBackId);

		// Type t picks names[t + 1]: -1 gives the raw user name, 0 the part after custom:, 1 the
		// Facebook name, 2 the Google name and 3 the guest name.
		AzureManager.m_sUserName = "custom:Sam";
		AzureManager.m_sGuestName = "Guest 7";
		FacebookUser.getInstance().setCurrentFBUser(new JSONObject("{\"name\":\"Fay\"}"));
		String[] names = { "custom:Sam", "Sam", "Fay", AzureManager.m_sGoogleName, "Guest 7" };
		for (int type = -1; type <= 3; type++) {
			user(true, type);
			assertEquals(names[type + 1], AzureManager.getUserName());
		}
	}
}
