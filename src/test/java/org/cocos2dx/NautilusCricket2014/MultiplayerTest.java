/*
 * Tests the real-time multiplayer flows of AzureManager: quick games, eliminator matches, friend
 * invitations, accepted and expired invitations, and sign-out. Each test calls AzureManager on the
 * GL thread, drives the other side through RealTimeMultiplayer under the ids "bob" and "carol",
 * and compares the drained record of native callbacks against lines built by state(). The setup
 * signs Alice in and drops the sign-in callbacks, so each test's first assert sees only its own
 * room events. Peer objects stand for the other players and keep what their listener heard, in
 * order.
 */
package org.cocos2dx.NautilusCricket2014;

import static org.cocos2dx.NautilusCricket2014.MobileServiceDefines.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.AlertDialog;
import android.content.DialogInterface;

import com.google.android.gms.games.multiplayer.realtime.RealTimeMultiplayer;
import com.google.android.gms.games.multiplayer.realtime.RealTimeMultiplayer.Room;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

public class MultiplayerTest extends GameTestBase {
	private static final String ALICE = "alice@gmail.com";

	/** Another player, online in the same multiplayer service. */
	static class Peer implements RealTimeMultiplayer.Listener {
		/**
		 * Events in arrival order, so a test can assert the exact sequence, such as joined,
		 * connected, then left.
		 */
		final List<String> heard = new ArrayList<String>();
		/**
		 * Holds only the latest invitation id.
		 */
		String invitation;

		Peer(String id) {
			RealTimeMultiplayer.register(id, this);
		}

		public void onRoomCreated(Room room) { heard.add("created"); }
		public void onJoinedRoom(Room room) { heard.add("joined"); }
		public void onPeerJoined(Room room, String playerId) { heard.add("joined by " + playerId); }
		public void onPeerLeft(Room room, String playerId) { heard.add("left by " + playerId); }
		public void onRoomConnected(Room room) { heard.add("connected"); }
		public void onInvitationReceived(String invitationId, String inviterId) { invitation = invitationId; }
	}

	private Peer bob;

	/**
	 * Builds one newline-ended line, so a sequence of callbacks is a plain concatenation;
	 * state(created_room, "r1") gives the nativeRoomStateChanged call with created_room and "r1"
	 * quoted.
	 */
	private static String state(int state, String data) {
		return "NautilusCricket2014.nativeRoomStateChanged(" + state + ", \"" + data + "\")\n";
	}

	@Before
	public void signIn() throws Exception {
		AccountManager.get(game).addAccountExplicitly(new Account(ALICE, "com.google"), null, null);
		onGlThread(() -> AzureManager.googleGPSSignIn("google"));
		idle();
		// The result is dropped so later asserts start after the sign-in callbacks.
		nativeCalls();
		bob = new Peer("bob");
	}

	@After
	public void peersGoOffline() {
		// Registering null takes the id offline, so a Peer from one test does not carry into the
		// next.
		RealTimeMultiplayer.register("bob", null);
		RealTimeMultiplayer.register("carol", null);
	}

	@Test
	public void quickGameMatchesAnOpponentThenStartsAndLeaves() throws Exception {
		// The match key is "quick:" plus both arguments, here "quick:3:true", and no one can start
		// until an opponent joins.
		onGlThread(() -> AzureManager.startQuickGame(3, true));
		String room = game.mRoom.roomId;
		assertEquals(state(creating_room, "quick:3:true") + state(created_room, room), nativeCalls());
		assertFalse(AzureManager.canStartgame());

		// Bob gets the waiting room only because his key equals Alice's.
		assertSame(game.mRoom, RealTimeMultiplayer.autoMatch("bob", "quick:3:true", 2));
		assertEquals(state(player_joined, "bob") + state(starting_game, room), nativeCalls());
		assertTrue(AzureManager.canStartgame());

		onGlThread(AzureManager::leaveRoomGoingAsyn);
		assertEquals(state(player_left_room, ALICE), nativeCalls());
		// Bob's listener sees Alice's departure after his own join and connection.
		assertEquals(List.of("joined", "connected", "left by " + ALICE), bob.heard);
		assertFalse(AzureManager.canStartgame());
	}

	@Test
	public void eliminatorMatchesOnlyTheSameTiles() throws Exception {
		onGlThread(() -> AzureManager.startEliminator(4));
		// "eliminator:5" differs from "eliminator:4", so Bob is not put in Alice's room.
		assertNotSame(game.mRoom, RealTimeMultiplayer.autoMatch("bob", "eliminator:5", 2));
		new Peer("carol");
		assertSame(game.mRoom, RealTimeMultiplayer.autoMatch("carol", "eliminator:4", 2));
		// endsWith, because the record still holds the creating and created lines from the start.
		assertTrue(nativeCalls().endsWith(state(player_joined, "carol") + state(starting_game, game.mRoom.roomId)));
	}

	@Test
	public void friendSelectionInvitesThePickedPlayerOrIsCancelled() throws Exception {
		onGlThread(AzureManager::selectFriendMultiplayer);
		idle();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		// Bob is the only other player online.
		assertArrayEquals(new CharSequence[] { "bob" }, shadowOf(dialog).getItems());
		shadowOf(dialog).clickOnItem(0);
		String room = game.mRoom.roomId;
		// For a friend room the creating line carries the friend's id instead of a match key.
		assertEquals(state(creating_room, "bob") + state(created_room, room) + state(player_invited, "bob"), nativeCalls());
		assertEquals(room, bob.invitation);
		RealTimeMultiplayer.accept("bob", room);
		assertEquals(state(player_joined, "bob") + state(starting_game, room), nativeCalls());

		onGlThread(AzureManager::selectFriendMultiplayer);
		idle();
		// The second picker is dismissed with its negative button, which reports a cancel with
		// empty data.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		idle();
		assertEquals(state(cancelled_player_selection, ""), nativeCalls());
	}

	@Test
	public void invitationIsAcceptedUntilItsRoomIsLeft() throws Exception {
		String room = RealTimeMultiplayer.invite("bob", ALICE).roomId;
		// An incoming invitation is reported with its room id.
		assertEquals(state(player_invited, room), nativeCalls());
		onGlThread(() -> AzureManager.acceptInviation(room));
		assertEquals(state(connection_established, room) + state(starting_game, room), nativeCalls());
		assertEquals(List.of("created", "joined by " + ALICE, "connected"), bob.heard);

		RealTimeMultiplayer.leave("bob", game.mRoom);
		assertEquals(state(player_left_room, "bob"), nativeCalls());
		// Bob leaves this room before Alice answers, so its invitation is still reported but
		// accepting it ends in invite_expired.
		Room expired = RealTimeMultiplayer.invite("bob", ALICE);
		RealTimeMultiplayer.leave("bob", expired);
		onGlThread(() -> AzureManager.acceptInviation(expired.roomId));
		assertEquals(state(player_invited, expired.roomId) + state(invite_expired, expired.roomId), nativeCalls());
	}

	@Test
	public void aFailedAcceptKeepsTheRoomAndANewGameLeavesIt() throws Exception {
		onGlThread(() -> AzureManager.startQuickGame(3, true));
		Room waiting = game.mRoom;
		// "room-0" is not a room Alice was invited to; the failed accept must leave her waiting
		// room in place.
		onGlThread(() -> AzureManager.acceptInviation("room-0"));
		assertSame(waiting, game.mRoom);
		nativeCalls();
		onGlThread(() -> AzureManager.startEliminator(4));
		// A new game first leaves the waiting room, reported as Alice leaving, then creates its
		// own.
		assertEquals(state(player_left_room, ALICE) + state(creating_room, "eliminator:4") + state(created_room, game.mRoom.roomId), nativeCalls());
		// The old quick room no longer matches Bob's quick key.
		assertNotSame(waiting, RealTimeMultiplayer.autoMatch("bob", "quick:3:true", 2));
	}

	@Test
	public void aRelaunchedGameSignsInItself() throws Exception {
		game.finish();
		// The account added in setup is still present, so the new launch signs in as Alice.
		NautilusCricket2014 relaunched = launch();
		onGlThread(() -> AzureManager.googleGPSSignIn("google"));
		idle();
		assertEquals(ALICE, relaunched.mPlayerId);
	}

	@Test
	public void signingOutLeavesTheRoomAndStopsMultiplayer() throws Exception {
		onGlThread(() -> AzureManager.startQuickGame(1, false));
		nativeCalls();
		// This message is expected to show as a toast and take Alice offline, leaving only Bob
		// listed.
		onGlThread(() -> AzureManager.sendMessage("Signed out of Google Play", false));
		idle();
		assertEquals("Signed out of Google Play", ShadowToast.getTextOfLatestToast());
		assertEquals(List.of("bob"), RealTimeMultiplayer.onlinePlayers());
		onGlThread(() -> AzureManager.startQuickGame(1, false));
		// The new quick game is rejected with connection_failed and empty data.
		assertEquals(state(player_left_room, ALICE) + state(creating_room, "quick:1:false") + state(connection_failed, ""), nativeCalls());
	}
}
