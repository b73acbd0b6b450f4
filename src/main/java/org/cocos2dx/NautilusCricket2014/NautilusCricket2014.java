package org.cocos2dx.NautilusCricket2014;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Looper;
import android.os.MessageQueue;

import com.google.android.gms.games.GamesSignIn;
import com.google.android.gms.games.multiplayer.realtime.RealTimeMultiplayer;

import java.io.File;
import java.util.List;

import org.cocos2dx.NautilusCricket2014.Admob.AdsManager;
import org.cocos2dx.lib.Cocos2dxGLSurfaceView;

/**
 * The game's main activity: loads the game's native library, shows the engine's GL view and sets
 * going the Java side the native game calls into. Native calls run on the GL renderer thread.
 */
public class NautilusCricket2014 extends Activity implements MobileServiceDefines, RealTimeMultiplayer.Listener {

	public static NautilusCricket2014 pInstance;
	/**
	 * Set by AzureManager.googleGPSSignIn; the main looper's idle handler then signs in and answers
	 * AzureManager.googlecallBackId.
	 */
	public static boolean bGoogleSignInInitiated = false;

	public Cocos2dxGLSurfaceView mGLSurfaceView;
	public AdsManager mAdsManager;
	/** The signed-in Play Games player, null while signed out. */
	public String mPlayerId;
	public RealTimeMultiplayer.Room mRoom;

	static {
		System.loadLibrary("game");
	}

	private static native void nativeEarningAdFinish(int coins);

	/** Room states are MobileServiceDefines' creating_room to invite_expired. */
	private static native void nativeRoomStateChanged(int state, String data);

	public static NautilusCricket2014 getInstance() {
		return pInstance;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		pInstance = this;
		mGLSurfaceView = new Cocos2dxGLSurfaceView(this);
		setContentView(mGLSurfaceView);

		NativeUtils.sharedInstance().configure(this);
		AzureManager.initialize(this, mGLSurfaceView, this, "", "");
		AzureManager.setWritablePath(getFilesDir().getAbsolutePath() + File.separator);
		AppRater.app_launched(this);

		mAdsManager = new AdsManager(this);
		mAdsManager.loadRewardedAd();

		Looper.myQueue().addIdleHandler(new MessageQueue.IdleHandler() {
			public boolean queueIdle() {
				if (pInstance != NautilusCricket2014.this) {
					return false;
				}
				if (bGoogleSignInInitiated) {
					bGoogleSignInInitiated = false;
					signInGoogle();
				}
				return true;
			}
		});
	}

	private void signInGoogle() {
		String player = GamesSignIn.signIn(this);
		if (player == null) {
			AzureManager.handleCallBack(kEventGoogleLoginFailed, "", "", AzureManager.googlecallBackId);
			return;
		}
		mPlayerId = player;
		AzureManager.m_sGoogleName = player;
		RealTimeMultiplayer.register(player, this);
		AzureManager.handleCallBack(kEventGoogleLoginSuccessful, player, "", AzureManager.googlecallBackId);
	}

	public boolean isInternetConnected() {
		return AzureManager.isNetworkAvailable();
	}

	/** Builds installed by the Amazon Appstore rate the game there. */
	public boolean isAmazonBuild() {
		return "com.amazon.venezia".equals(getPackageManager().getInstallerPackageName(getPackageName()));
	}

	public void toastMsgWithLongDuration(String message) {
		AzureManager.showToast(message);
	}

	/** Hands the coins an ad earned to the game. */
	public void earningAdFinish(final int coins) {
		mGLSurfaceView.queueEvent(new Runnable() {
			public void run() {
				nativeEarningAdFinish(coins);
			}
		});
	}

	private void roomState(final int state, final String data) {
		mGLSurfaceView.queueEvent(new Runnable() {
			public void run() {
				nativeRoomStateChanged(state, data);
			}
		});
	}

	public void startQuickGame(int nMatchCount, boolean bIsNewEmpireMode) {
		createRoom("quick:" + nMatchCount + ":" + bIsNewEmpireMode, null);
	}

	public void startQuickGameTournament(int nTilesSelected) {
		createRoom("eliminator:" + nTilesSelected, null);
	}

	/** Auto-matches one opponent for the game type, or invites the friend when type is null. */
	private void createRoom(String type, String friend) {
		leaveCurrentRoom();
		roomState(creating_room, type != null ? type : friend);
		mRoom = mPlayerId == null ? null
				: type != null ? RealTimeMultiplayer.autoMatch(mPlayerId, type, 2) : RealTimeMultiplayer.invite(mPlayerId, friend);
		if (mRoom == null) {
			roomState(connection_failed, "");
		}
	}

	public boolean canStartGame() {
		return mRoom != null && mRoom.isConnected();
	}

	/** Lets the player pick one of the players online to invite. */
	public void showSelectFriendUI() {
		runOnUiThread(new Runnable() {
			public void run() {
				final List<String> friends = RealTimeMultiplayer.onlinePlayers();
				friends.remove(mPlayerId);
				new AlertDialog.Builder(NautilusCricket2014.this)
						.setTitle("Invite a friend")
						.setItems(friends.toArray(new String[0]), new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
								createRoom(null, friends.get(which));
							}
						})
						.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
								roomState(cancelled_player_selection, "");
							}
						})
						.setCancelable(false)
						.show();
			}
		});
	}

	/** Signing out leaves the room and the players online; the message is shown as it is. */
	public void onSignInStateChanged(boolean isSignedIn, String message) {
		if (!isSignedIn && mPlayerId != null) {
			leaveCurrentRoom();
			RealTimeMultiplayer.register(mPlayerId, null);
			mPlayerId = null;
		}
		if (message != null && message.length() > 0) {
			toastMsgWithLongDuration(message);
		}
	}

	public void acceptInvitation(String invitationId) {
		RealTimeMultiplayer.Room room = mPlayerId == null ? null : RealTimeMultiplayer.accept(mPlayerId, invitationId);
		if (room == null) {
			roomState(invite_expired, invitationId);
		} else {
			mRoom = room;
		}
	}

	public void leaveCurrentRoom() {
		if (mRoom != null) {
			RealTimeMultiplayer.leave(mPlayerId, mRoom);
			mRoom = null;
			roomState(player_left_room, mPlayerId);
		}
	}

	public void onRoomCreated(RealTimeMultiplayer.Room room) {
		roomState(created_room, room.roomId);
		for (String friend : room.invited) {
			roomState(player_invited, friend);
		}
	}

	public void onJoinedRoom(RealTimeMultiplayer.Room room) {
		roomState(connection_established, room.roomId);
	}

	public void onPeerJoined(RealTimeMultiplayer.Room room, String playerId) {
		roomState(player_joined, playerId);
	}

	public void onPeerLeft(RealTimeMultiplayer.Room room, String playerId) {
		roomState(player_left_room, playerId);
	}

	public void onRoomConnected(RealTimeMultiplayer.Room room) {
		roomState(starting_game, room.roomId);
	}

	/** The game hears of the invitation as player_invited with its id, to pass to acceptInvitation. */
	public void onInvitationReceived(String invitationId, String inviterId) {
		roomState(player_invited, invitationId);
	}
}
