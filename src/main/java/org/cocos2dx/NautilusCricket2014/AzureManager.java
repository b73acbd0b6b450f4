/*
 * Static bridge between the native game layer and the Android activity: native code calls these
 * static methods, and results go back through handleCallBack and handleCallBackUserEconomy, which
 * queue the native callbacks onto the GL render thread. All state is static and shared. initialize
 * must run first to set mActivity, context and mGLSurfaceView, and setWritablePath must run before
 * any file helper, because every save-file path is m_sWritablePath plus a bare name. The file
 * helpers copy the preferences XML to and from the writable path, zip a fixed list of save files
 * for upload, unzip downloaded archives and purge the same save files. The login fields select
 * which display name getUserName returns and which sign-in route signInExistingUser takes.
 */
package org.cocos2dx.NautilusCricket2014;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.opengl.GLSurfaceView;
import android.telephony.SmsManager;
import android.util.Log;
import android.widget.Toast;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Random;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Every member is static and no instance state exists, so the class acts as one global per process
 * that all callers share.
 */
public class AzureManager {
	
	/**
	 * Callback id kept for the Facebook sign-in route; signInExistingUser stores it before calling
	 * fbLogin.
	 */
	public static String fbcallBackId;
	/**
	 * Callback id kept for the Google sign-in route; it is written synchronously by
	 * signInExistingUser and again later on the UI thread by googleGPSSignIn.
	 */
	public static String googlecallBackId;
	
	
	/**
	 * Set by initialize; used for runOnUiThread, system services and the casts to
	 * NautilusCricket2014, so calls made before initialize fail.
	 */
	public static Activity mActivity;
	
	/**
	 * Set by initialize; used for preferences, package info, broadcast receivers and toasts.
	 */
	public static Context context;
	
	/**
	 * Set by initialize; every native callback is queued through it, so it must be non-null before
	 * any handleCallBack.
	 */
	public static GLSurfaceView mGLSurfaceView;
	/**
	 * Prefix joined directly to file names with no separator added, so it must end in a separator
	 * or files land beside the directory instead of inside it.
	 */
	public static String m_sWritablePath;
	public static final String TAG = "AzureManager";
	public static final String azureStorageConnectionString = "DefaultEndpointsProtocol=https;AccountName=examplestorage;AccountKey=<AZURE_STORAGE_ACCOUNT_KEY>";
	
	/**
	 * Display names per login type, read only by getUserName; empty until assigned.
	 */
	public static String m_sGoogleName = "";
	public static String m_sGuestName = "";
	public static JSONObject mCurrentUserData;
	/**
	 * Returned as is by getUserUniqueId; "na" until replaced.
	 */
	public static String m_sUserGuid = "na";
	public static String m_sUserName = "";
	
	/**
	 * -1 means no login type; any other value is compared against the MobileServiceDefines login
	 * constants in getUserName and signInExistingUser.
	 */
	public static int m_tAzureUserType = -1;
	public static int m_tUserEntityId = -1;
	/**
	 * Sent as the data argument whenever a leaderboard fetch is reported as failed.
	 */
	public static final String m_sServerErrorMessage = "Unable to communicate with server, please check your network connection and try again.";
	
	/**
	 * Request codes are consecutive: READ_CONTACTS 381, MULTIPLE 382, STORAGE 383, LOCATION 384,
	 * PHONE 385, so inserting one shifts every code after it.
	 */
	public static final int PERMISSIONS_REQUEST_READ_CONTACTS = 381;
	public static final int PERMISSIONS_REQUEST_MULTIPLE = PERMISSIONS_REQUEST_READ_CONTACTS + 1;
	public static final int PERMISSIONS_REQUEST_STORAGE = PERMISSIONS_REQUEST_MULTIPLE + 1;
	public static final int PERMISSIONS_REQUEST_LOCATION = PERMISSIONS_REQUEST_STORAGE + 1;
	public static final int PERMISSIONS_REQUEST_PHONE = PERMISSIONS_REQUEST_LOCATION + 1;
	
    public static final int REQUEST_CODE_PICK_ACCOUNT = 1000;
    public static final String GOOGLE_ID_TOKEN_SCOPE = "oauth2:https://www.googleapis.com/auth/plus.login";
    /**
     * Read by isUserLoggedIn and by both branches of signInExistingUser.
     */
    public static boolean m_bIsUserLoggedIn = false;
    public static List<JSONObject> fbInvitableFriends = new ArrayList<JSONObject>();
    /**
     * Stays "0.0" unless initialize manages to read the package versionName.
     */
    public static String m_sAppVersionOfPackage = "0.0";
	/**
	 * Starts true, but initialize turns it off, so logs appear only after a later
	 * enableLogging(true).
	 */
	public static boolean mEnableLogs = true;
	public static int GOOGLE_LEADERBOARD_RESULT_CODE = 9999;
	
	public static String PREFS_VIDEO_ADS_CONFIG = "VIDEO_ADS_CONFIG";

	/**
	 * Preference file read and written by the version-check getters and setter.
	 */
	public static final String SHARED_PREF_FILE = "PREFS_RC14FLAGSHIP_PRODUCTION";
	public static final String USERLOGGEDIN = "USERLOGGEDIN_RC14FLAGSHIP";
	public static final String TOKENPREF = "TKN_RC14FLAGSHIP";
	public static final String USERIDPREF = "UID_RC14FLAGSHIP";

	public static final String FB_ID = "FB_ID_RC14FLAGSHIP";
	public static final String FB_NAME = "FB_NAME_RC14FLAGSHIP";
	public static final String FB_EMAIL = "FB_EMAIL_RC14FLAGSHIP";

	public static final String GOOGLE_ID = "GOOGLE_ID_RC14FLAGSHIP";
	public static final String GOOGLE_NAME = "GOOGLE_NAME_RC14FLAGSHIP";
	public static final String GOOGLE_EMAIL = "GOOGLE_EMAIL_RC14FLAGSHIP";

	public static final String GUEST_NAME = "GUEST_NAME_RC14FLAGSHIP";

	public static final String CURRENT_USER_DATA = "CURRENT_USER_DATA";
	public static final String USER_TYPE = "USER_TYPE_RC14FLAGSHIP";

	public static final String USER_NAME = "USER_NAME_RC14FLAGSHIP";
	public static final String USER_ENTITY_ID = "USER_ENTITY_ID_RC14FLAGSHIP";
	public static final String USER_GUID = "USER_GUID_RC14FLAGSHIP";
	
	/**
	 * Bare file names that are resolved against the writable path; FB_USER_FRIENDS_DATA_FILE is
	 * the target of cacheFacebookFriends.
	 */
	public static final String FB_USER_DATA_FILE = "FBUserData.dat";
	public static final String GOOGLE_USER_DATA_FILE = "GoogleUserdata.dat";
	public static final String FB_USER_INVITABLE_FRIENDS_FILE = "FBUserInvitableFriendsData.dat";
	public static final String FB_USER_FRIENDS_DATA_FILE = "FBUserFriendsData.dat";
	
	public static String _ackVUId = "";
	public static String _ackVUCallBackId = "";
	
	public static boolean bOpenFBSessionForSharing = false;
	public static String _fbMessage = "";
	public static List<String> mIdsToRemove = new ArrayList<String>();
	
	// Number of leaderboard result callbacks received so far (player scores and top scores)
	public static int methodCalls = 0;
	/**
	 * Holds whichever leaderboard half arrives first until its partner arrives; both are reset to
	 * null after each pair and whenever the device is offline.
	 */
	public static JSONArray jsonArrayTopScores = null;
	public static JSONArray jsonArrayPlayerScores = null;
	
	/**
	 * Implemented in the native library; in this class it is invoked only from the runnable queued
	 * by handleCallBack, so it always runs on the GL thread.
	 */
	public native static void callback(int responseCode, String data, String message, String callBackId);
	/**
	 * Native counterpart reached only through handleCallBackUserEconomy on the GL thread.
	 */
	public native static void callBackUserEconomyUpdation(int responseCode, String data, String message, int amount);
	
	public native static void callbackLeaderBoardResults(int responseCode, String sRank, int nUserRank, int nTotalUsers, int nScore, String sCallBackId, String sLeaderBoardName, String sExtraData1, String sExtraData2, String sExtraData3, boolean isFinal);
	
	/**
	 * Stores the three platform references, turns logging off and reads this package's
	 * versionName; a NameNotFoundException is printed and the version stays at its last value.
	 */
	public static void initialize(Context context, GLSurfaceView glsurfaceView, Activity mActivity, String sAppId, 
			String sAppKey )
	{
		
		AzureManager.mGLSurfaceView = glsurfaceView;
		AzureManager.mActivity=mActivity;
		AzureManager.context=context;
		// Logging is switched off on every initialize, which also overrides an earlier
		// enableLogging(true).
		enableLogging(false);
		
		try
		{
			// The package name is fixed here, so the lookup succeeds only when the app is
			// installed under exactly this name.
			m_sAppVersionOfPackage = context.getPackageManager().getPackageInfo("org.cocos2dx.NautilusCricket2014", 0).versionName;
		}
		catch (PackageManager.NameNotFoundException e) 
		{
			e.printStackTrace();
		}
		
		loadAuthInfo();
		
	}

	
	public static void loadAuthInfo() 
	{
		
	}
	
	/**
	 * Copies the live Cocos2dxPrefsFile.xml from the app's shared_prefs directory to the writable
	 * path, byte for byte, replacing any earlier copy; overWriteUserPersistentFiles does the
	 * reverse.
	 */
	public static void copySharedPrefsFilesToWritablePath() {
		try
		{
			// Android keeps SharedPreferences XML files under dataDir/shared_prefs, so this is the
			// live preference file that the game engine uses.
			String prefsDir = new File(context.getApplicationInfo().dataDir,"shared_prefs").getAbsolutePath();
			
			String prefsFilePath = prefsDir + "/Cocos2dxPrefsFile.xml";
			
			File file = new File(prefsFilePath);
			
			// A missing source file only logs and returns, which leaves any previous copy at the
			// writable path untouched.
			if(!file.exists())
			{
				AzureManager.showDebuglog(TAG, "[copySharedPrefsFilesToWritablePath] File doesn't exist");
				return;
			}
			
			// The buffer is sized to the whole file, so the copy is written in a single write.
			int size = (int)file.length();
			byte[] bytes = new byte[size];
			
			FileInputStream in = new FileInputStream(file);
			in.read(bytes);
			in.close();
			
			String targetFile = AzureManager.getWritablePath() + "Cocos2dxPrefsFile.xml";
			
			BufferedOutputStream out = new BufferedOutputStream(new FileOutputStream(targetFile));
			out.write(bytes);
			
			out.flush();
			out.close();
			
			AzureManager.showDebuglog(TAG, "[copySharedPrefsFilesToWritablePath] Successfully copied files!");
		}
		catch(Exception exception)
		{
			// All failures end here and are only logged, so the caller cannot tell whether the
			// copy was made.
			AzureManager.showDebuglog(TAG, "[copySharedPrefsFilesToWritablePath] Got exception! " + exception);
		}
	}
	
	/**
	 * Restores the copy at the writable path over the live shared_prefs file, the reverse of
	 * copySharedPrefsFilesToWritablePath.
	 */
	public static void overWriteUserPersistentFiles() 
	{
		AzureManager.showDebuglog(TAG, "overWriteUserPersistentFiles");
	
		try
		{
			String prefsDir = new File(context.getApplicationInfo().dataDir,"shared_prefs").getAbsolutePath();
			
			String prefsFilePath = prefsDir + "/Cocos2dxPrefsFile.xml";
			
			String pathToRecover=AzureManager.getWritablePath() + "Cocos2dxPrefsFile.xml";
		
			// Unlike the copy direction there is no exists check; a missing backup makes
			// FileInputStream throw FileNotFoundException, which lands in the catch and leaves the
			// live file unchanged.
			File file = new File(pathToRecover);
		
			int size = (int)file.length();
			byte[] bytes = new byte[size];
			
			FileInputStream in = new FileInputStream(file);
			in.read(bytes);
			in.close();
			
			// Opening the output truncates the live preference file before the new bytes are
			// written.
			BufferedOutputStream out = new BufferedOutputStream(new FileOutputStream(prefsFilePath));
			out.write(bytes);
			
			out.flush();
			out.close();
		}
		catch(Exception exception)
		{
			exception.printStackTrace();
			AzureManager.showDebuglog(TAG, "[overWriteUserPersistentFiles] Exception: " + exception);
		}
	}
	
	/**
	 * Deletes every save file under the writable path and logs each delete result; a file that is
	 * already missing just logs false. The names mirror the upload list in
	 * uploadPersistentFilestoServer, plus UserDefaultConfigFile.dat, which is deleted but not
	 * uploaded.
	 */
	public static void purgeGameDataAtPersistentPath () {
		showDebuglog(TAG, "File Deleted Cocos2dxPrefsFile: " + deleteFile("Cocos2dxPrefsFile.xml"));
		
		showDebuglog(TAG, "File Deleted UserDefaultConfigFile: " + deleteFile("UserDefaultConfigFile.dat"));
		showDebuglog(TAG, "File Deleted levelStatFile: " + deleteFile("levelStatFile"));
		showDebuglog(TAG, "File Deleted levelSaveFile: " + deleteFile("levelSaveFile"));
		
		showDebuglog(TAG, "File Deleted CLT20SaveFile: " + deleteFile("CLT20SaveFile"));
		showDebuglog(TAG, "File Deleted ENGT20SaveFile: " + deleteFile("ENGT20SaveFile"));
		showDebuglog(TAG, "File Deleted AusT20SaveFile: " + deleteFile("AusT20SaveFile"));
		
		showDebuglog(TAG, "File Deleted ramslamSavedData: " + deleteFile("ramslamSavedData"));
		showDebuglog(TAG, "File Deleted carribeanSavedData: " + deleteFile("carribeanSavedData"));
		showDebuglog(TAG, "File Deleted t20RoadToWorldCupSavedData: " + deleteFile("t20RoadToWorldCupSavedData"));
		showDebuglog(TAG, "File Deleted TrmntFreeSaveFile: " + deleteFile("TrmntFreeSaveFile"));
		showDebuglog(TAG, "File Deleted TrmntMstrSaveFile: " + deleteFile("TrmntMstrSaveFile"));
		showDebuglog(TAG, "File Deleted TrmntKOSaveFile: " + deleteFile("TrmntKOSaveFile"));
		
		showDebuglog(TAG, "File Deleted rcpl_challenge_starsAndScoreForYear_File: " + deleteFile("rcpl_challenge_starsAndScoreForYear_File"));
		showDebuglog(TAG, "File Deleted realTourModeRMS: " + deleteFile("realTourModeRMS"));
		
		showDebuglog(TAG, "File Deleted PSLSaveFile: " + deleteFile("PSLSaveFile"));
		showDebuglog(TAG, "File Deleted BPLSaveFile: " + deleteFile("BPLSaveFile"));
		showDebuglog(TAG, "File Deleted levelSaveFile_challenge_of_day: " + deleteFile("levelSaveFile_challenge_of_day"));
		showDebuglog(TAG, "File Deleted levelStatFile_challenge_of_day: " + deleteFile("levelStatFile_challenge_of_day"));
		
		showDebuglog(TAG, "File Deleted TourModeStatsConfigFile: " + deleteFile("TourModeStatsConfigFile.dat"));
		showDebuglog(TAG, "File Deleted VodafoneU_datafile: " + deleteFile("VodafoneU_datafile"));
		showDebuglog(TAG, "File Deleted ProfileDataDictionary.dat: " + deleteFile("ProfileDataDictionary.dat"));
		
		// Covers 2008 through 2015 inclusive, so 8 years times 2 files gives 16 deletions, whose
		// results are not logged.
		for (int i = 2008 ; i <= 2015 ; i++ ) {
			
			deleteFile("levelSaveFile_" + i);
			deleteFile("levelStatFile_" + i);
		}
		
		deleteFile("RoadToRCPLSaveFile_default");
		// Covers 2008 through 2016 inclusive: 9 files plus the default one removed just above.
		for (int j = 2008; j <= 2016; j++) {
			deleteFile("RoadToRCPLSaveFile_" + j);
		}
		
		showDebuglog(TAG, "File Deleted BPLSaveFile: " + deleteFile("RoadToRCPLSaveFile_auction"));
	}
	
	/**
	 * Only flips the flag that showDebuglog checks; Log.d is not affected anywhere else.
	 */
	public static void enableLogging(boolean bSet)
	{
		mEnableLogs = bSet;
	}
	
	/**
	 * Every debug message in this class goes through here, so turning logging off silences all of
	 * them at once.
	 */
	public static void showDebuglog(String sTAG, String sMessage)
	{
		if(mEnableLogs)
			Log.d(sTAG, sMessage);
	}
	
	
	public static boolean isUserLoggedIn()
	{
		return m_bIsUserLoggedIn;
	}
	
	
	public static void acknowledgeUserGifts(String sItemId, String sColName)
	{
		
	}
	
		
	public static void acknowledgeVodafoneUGift(String sGiftId, String sCallBackId)
	{
		
	}
	
	public static void acknowledgeContestUserGifts(String sGiftId, String sCallBackId)
	{
		
	}
	
	
	public static void deleteUserGifts(String sItemId, String sColName)
	{
		
	}
	
	
	public static void submitEvent(String eventName)
	{
		
	}
	
	
	public static void fetchUserInformationAndLogin(String sCallBackId)
	{
		
	}
	
	/**
	 * Picks the name source by login type. For custom logins every "custom:" substring is removed,
	 * so "custom:sam" gives "sam". Facebook reads the FacebookUser singleton, and any unmatched
	 * type, including -1, falls back to m_sUserName unchanged.
	 */
	public static String getUserName()
	{
		if(m_tAzureUserType == MobileServiceDefines.kUserCustomLogin)
		{
			return m_sUserName.replace("custom:", "");
		}
		else if (m_tAzureUserType == MobileServiceDefines.kUserFacebookLogin) {
			return FacebookUser.getInstance().getFullName();
		}
		else if (m_tAzureUserType == MobileServiceDefines.kUserGoogleLogin) {
			return m_sGoogleName;
		}
		else if (m_tAzureUserType == MobileServiceDefines.kUserGuestLogin) {
			return m_sGuestName;
		}

		return m_sUserName;
	}
	
	public static String getUserUniqueId()
	{
		return m_sUserGuid;
	}
	
	
	public static void recalculateGlobalRanksChallengeModes(String tournamentName, int userEntityId)
	{
		
	}
	
	public static void UpdateUserIAPData(String purchasedItems)
	{
		
	}
	
	
	public static void UpdateUserEconomy(String updateItem)
	{
		
	}
	
	
	public static void fetchChallengeModeLeaderboardData(int userEntityId, int pageNumber, String sCallBackId)
	{
		
	}
	
	public static void fetchChallengeModeLeaderboardData2(String tournamentName, int userEntityId, int pageNumber, boolean bExtraDataAndGlobalPosition)
	{
		
	}
	
	public static void fetchUserRankChallengeMode(String tournamentName, int userEntityId)
	{
		
	}
	
	public static void FetchUserRankRCPLChallengeModeLB(String sTournamentName, int userEntityId)
	{
		
	}
	
	public static void UpdateRCPLChallengeLeaderBoard(int startsEarned, int score, String scoreKey)
	{
		
	}
	

	public static void fetchLeaderboardData(String leaderboardTableName, int sortOrder, int pageNumber, boolean bExtraDataAndGlobalPosition)
	{
		
	}
	
	public static void UpdateKazoolinkLeaderboard(String updateItem, int score )
	{
		
	}
	
	public static void UpdateUserDataRevision(int userEntityId, String callBackId )
	{
		
	}
	
	
	public static void UpdateUserLoginGiftStatus(int userEntityId, String callBackId )
	{
		
	}
	
	
	public static void fetchPreviousGameEventLeaderBoard(int pageNumber, boolean bGetUserExtraData)
	{
		
	}
	
	public static void fetchGameEventLeaderBoard(int pageNumber, boolean bGetUserExtraData)
	{
		
	}
	
	
	public static void FetchUserStats(String profileDataDictionary)
	{
		
	}
	
	public static void FetchUserAllStats(String statType)
	{
		
	}
	
	public static void FetchBattleModeCountryStats(String sCountryCode)
	{
		
	}
	
	
	public static void UpdateBattleModeCountryStats(String playerCountryCode, String opponentCountryCode, boolean bWin)
	{
		
	}
	
	public static void FetchPlayerAnimationDLCData(String sVersion, boolean isBeforeLogin)
	{
		
	}
	
	public static void createAsynchronousBattle(String currentUserEntityId, int opponentEntityId, String battleData, String opponentName, String message, String callBackId)
	{
		
	}
	
	public static void fetchAsynchronousBattles(String currentUserEntityId, String callBackId)
	{
		
	}
	
	public static void fetchRCPLLeaderBoardTime(String sCallBackId)
	{
		
	}
	
	public static void fetchRandomFriends(int nCount, String callBackId)
	{
		
	}

	
	public static void scheduleGoogleLeaderboard()
	{		
		
	}
	
	
	public static void logout()
	{
		
	}
	
	public static void guestSignIn(String userName)
	{
		
	}

	
	
	public static void customLogin(String _email, String _password, String callBackId)
	{
		
	}
	
	
	public static void updateGooglePlayerId() 
	{
		
	}
	
	public static void updateGooglePlayerId(String sPlayerId, boolean bUpdate) {
		
		
	}
	
	
	public static void updateChallengeModeData(String sPackedScoreData, String callBackId)
	{
		
	}
	
	/**
	 * An empty arrayName writes data's JSON as it is. Otherwise the object is wrapped in a
	 * one-element array under an unquoted key: "Scores" with {"a":1} gives {Scores: [{"a":1}] }.
	 * Any existing file is overwritten, not appended to.
	 */
	public static void writeToFile(String fileName,String arrayName, JSONObject data )
	{
		String sContents = "";
		String filePath = getWritablePath() + fileName;
		FileWriter file = null;
		
		try {
			if("".equals(arrayName))
			{
				// A null data throws NullPointerException here, which the IOException catch does
				// not handle, so it reaches the caller.
				sContents += data.toString();
			}
			else
			{
				sContents += "{";
				// Because "".equals(null) is false, a null arrayName takes this branch and is
				// written as the text "null".
				sContents += arrayName + ": [";
				sContents += data.toString();
				sContents += "] }";
			}
			file = new FileWriter(filePath);
	        file.write(sContents);
			} 
		catch (IOException e) 
		{
			showDebuglog(TAG, "[writeToFile] Error while writing file: " + fileName);
			e.printStackTrace();
		}
		
		finally 
		{
	      try 
	      {
	         // file is still null when the FileWriter constructor failed; in every other case the
	         // writer is flushed and closed even after a failed write.
	         if (file != null)
	        	 {
	        	 file.flush();
	        	 file.close();
	        	 }
	      } 
		  catch (IOException ex)
	      {
	         ex.printStackTrace();
	      }
		}	
		
	}
	
	public static void registerUserGifts(String currentUserEntityId, int giftTypeID, int itemCount, int confirm, int confirmDecide, String callBackId)
	{
		
	}
	
	public static void searchFriends(String searchText, String callBackId)
	{
		
	}
	

	public static void registerFriendRequests(String sUserEntityId, int nSelectedFriendEntityId, int pendingAction, String callBackId)
	{
	
	}

	
	public static void fetchUserFriends(int currentUserEntityId, String callBackId)
	{
		
	}
	
	public static void fetchUserGiftsAndFriendRequestsCount(String strUserEntityId)
	{
		
	}
	
	public static void fetchContestUserGifts(String userEnityId, boolean isCalledFromDownloadZip)
	{
		
	}
	
	
	public static void fetchUserGifts(String strUserEntityId)
	{
		
	}
	
	public static void fetchVodafoneUGifts(String currentUserEntityId, boolean isCalledFromDownloadZip)
	{
		
	}
	
	
	public static void fetchVodafoneUGoogleLeaderboard(String tableName, int startIndex, int endIndex, String callBackId)
	{

	}
	
	
	public static void submitScore2(String scoreKey, int scoreValue)
	{

	}
	
	public static void submitScore(String scoreKey, float scoreValue, int sortOrder, boolean cumulative, boolean reset )
	{
		
	}
	
	
	public static void submitGoogleLeaderboardScoreToServer(String scoreKey, int scoreValue, int sortOrder, String callBackId)
	{

	}
	
	public static boolean hasPublishPermission()
	{
		return false;
	}
	
	public static void facebookLogout()
	{
		
	}
	
	
	public static void downloadBlob(String blobName, String fileName, String zipFileName, int sortOrder, String callBackId, boolean cumulative)
	{
		
	}
	
	
	/**
	 * Dialogs must be built on the UI thread, so it is posted there and the method returns at
	 * once. Because the dialog is not cancelable, back and outside taps are ignored and it closes
	 * only through NEXT, which runs okListener.
	 */
	public static void showMessageOKCancel(final String message, final DialogInterface.OnClickListener okListener)
	{
		mActivity.runOnUiThread(new Runnable() 
				{
		        @Override
		        public void run()
		        {
		       	   new AlertDialog.Builder(mActivity, AlertDialog.THEME_DEVICE_DEFAULT_LIGHT)
		              .setMessage(message)
		              .setPositiveButton("NEXT",  okListener)
		              .setCancelable(false)
		              .create()
		              .show();
		        }
		    });
	}
	
	
	public static void getTokenAndLogin(String iDtoken)
	{
		
	}

	/**
	 * Does not sign in itself. It posts to the UI thread, which sets
	 * NautilusCricket2014.bGoogleSignInInitiated and stores the callback id, so both assignments
	 * happen after this method has returned.
	 */
	public static void googleGPSSignIn(final String callBackId)
	{
		mActivity.runOnUiThread(new Runnable() 
		{
	        @Override
	        public void run()
	        {
				System.out.println("gameServicesSignIn called");
				NautilusCricket2014.bGoogleSignInInitiated = true;
	    		googlecallBackId = callBackId;
	        }
		});
	}
	
	/**
	 * The order of checks matters. An auto sign-in for a user who is not logged in and is not type
	 * 3 always goes down the Google path first. After that, a logged-in type 0 gets
	 * kEventLoginSuccessful, type 1 goes to fbLogin and type 2 goes to postGGPSSignin. Everything
	 * else, including a logged-in type 3, gets kEventLoginFailed.
	 */
	public static void signInExistingUser(String callBackId, boolean bAutoSignIn)
	{
		if(bAutoSignIn && !m_bIsUserLoggedIn && m_tAzureUserType != MobileServiceDefines.kUserGuestLogin)
		{
			// Stored synchronously because googleGPSSignIn sets the id only later, on the UI
			// thread.
			googlecallBackId = callBackId;
			googleGPSSignIn(callBackId);
			return;
		}
		
		// A logged-in user whose type is still -1 skips every branch and reaches the failure
		// callback below.
		if(m_bIsUserLoggedIn && m_tAzureUserType != -1)
		{
			if(m_tAzureUserType == MobileServiceDefines.kUserCustomLogin)
			{
				handleCallBack(MobileServiceDefines.kEventLoginSuccessful, "", "", callBackId);
				return;
			}
			else if(m_tAzureUserType == MobileServiceDefines.kUserFacebookLogin)
			{
				// Kept so the asynchronous Facebook result can later be reported against this
				// callback id.
				fbcallBackId = callBackId;
				fbLogin(callBackId);
				return;
			}
			else if(m_tAzureUserType == MobileServiceDefines.kUserGoogleLogin)
			{
				// Same for the Google route: postGGPSSignin's result is tied to the stored id.
				googlecallBackId = callBackId;
				postGGPSSignin(callBackId);
				return;
			}
		}
		
		handleCallBack(MobileServiceDefines.kEventLoginFailed, "", "", callBackId);
	}
	
	public static void postGGPSSignin(String callBackId)
	{		
		
	}
	
	public static void googleLogin(String sAuthToken)
	{
		
	}
	
	public static void googleLogout()
	{
		
	}
	
	public static void pickUserAccount()
	{
		
	}

	public static void loginToGoogleAzureUsingToken(String token, GoogleUserProfileModel currentGoogleUser)
	{
		
		
	}
	
	
	public static void postFacebookLogin(JSONObject jsonObject, String callBackId)
	{
		
	}
	
	
	public static void fbLogin(String callBackId)
	{
		
	}

	
	/**
	 * These delegates cast mActivity to NautilusCricket2014, so initialize must have been given
	 * that activity or a ClassCastException is thrown.
	 */
	public static void startEliminator(int nTilesSelected)
	{
		((NautilusCricket2014)mActivity).startQuickGameTournament(nTilesSelected);
	}
	
	public static void startQuickGame(int nMatchCount, boolean bIsNewEmpireMode)
	{
		((NautilusCricket2014)mActivity).startQuickGame(nMatchCount, bIsNewEmpireMode);
	}
	
	public static void fetchGameEvents(String sVersion, boolean isBeforeLogin)
	{
		
	}
	
	
	public static void participateUserToEvent(String currentUserEntityId, boolean isActive)
	{
		
	}
	
	
	public static void fetchGlobalConfiguration(String appId, boolean isActive)
	{
		
	}
	
	/**
	 * Reduces each friend to url, id, name, first_name and last_name, and writes
	 * {"FriendsData":[...]} to FB_USER_FRIENDS_DATA_FILE, replacing the old file. A null or empty
	 * list writes nothing and keeps the previous cache.
	 */
	public static void cacheFacebookFriends(JSONArray friendsList)
	{
		try
		{
			if(friendsList != null)
			{
				int count = friendsList.length();
				
				if(count == 0)
				{
					AzureManager.showDebuglog(TAG, "[cacheFacebookFriends] Friends Count is zero!");
				}
				else
				{
					JSONArray friendsData = new JSONArray();
					
					for(int i=0; i<count; i++)
					{
						// The file is written only after the loop, so one friend lacking a field
						// throws JSONException into the outer catch and nothing at all is written.
						JSONObject eachFriend = friendsList.getJSONObject(i);
						JSONObject cachedFriend = new JSONObject();
						// Expects the nesting picture, then data, then url, as in
						// {"picture":{"data":{"url":...}}}; any other shape fails the cast or the
						// get.
						JSONObject pictureData = (JSONObject) eachFriend.get("picture");
						JSONObject picture = (JSONObject) pictureData.get("data");
						Object pictureURL = picture.get("url");							

						cachedFriend.put("url", pictureURL);
						cachedFriend.put("id", eachFriend.getString("id"));
						cachedFriend.put("name", eachFriend.getString("name"));
						cachedFriend.put("first_name", eachFriend.getString("first_name"));
						cachedFriend.put("last_name", eachFriend.getString("last_name"));
						
						friendsData.put(cachedFriend);
					}
					
					JSONObject dataToWrite = new JSONObject();
					dataToWrite.put("FriendsData", friendsData);
					
					String filePath = getWritablePath() + AzureManager.FB_USER_FRIENDS_DATA_FILE;
					FileWriter file = null;
					
					try
					{
						file = new FileWriter(filePath);
						file.write(dataToWrite.toString());					
					} 
					catch (IOException e) 
					{
						showDebuglog(TAG, "[cacheFacebookFriends] Error while writing file: " + FB_USER_FRIENDS_DATA_FILE);
						e.printStackTrace();
					}
					finally 
					{
						// file is null only if the FileWriter constructor threw; otherwise it is
						// flushed and closed whether or not the write succeeded.
						if (file != null)
						{
							try
							{
								file.flush();
								file.close();
							} 
							catch (IOException e) 
							{			         
								e.printStackTrace();
							}
						}
					}	
				}
			}
		}
		catch(Exception exception)
		{
			exception.printStackTrace();
		}
	}
	
	public static boolean canStartgame()
	{
		return ((NautilusCricket2014)mActivity).canStartGame();
	}

	public static void selectFriendMultiplayer()
	{
		((NautilusCricket2014)mActivity).showSelectFriendUI();
	}

	public static void sendMessage(String message,boolean isSignedIn)
	{
		((NautilusCricket2014)mActivity).onSignInStateChanged(isSignedIn,message);
	}

	public static void acceptInviation(String invitationId)
	{
		((NautilusCricket2014)mActivity).acceptInvitation(invitationId);
	}
	
	/**
	 * Posts to the UI thread, so it can be called from the GL thread, including from the SMS
	 * receivers below; it uses the stored context with LENGTH_LONG.
	 */
	public static void showToast(final String message){
		mActivity.runOnUiThread(new Runnable() 
		{
	        @Override
	        public void run()
	        {
	       	   Toast.makeText(context, message, Toast.LENGTH_LONG).show();
	        }
	    });
	}

	public static void sendFacebookGameRequests()
	{
		
	}
	
	public static void submitScoreToGoogleLeaderboard()
	{
		
	}
	
	
	public static void leaveRoomGoingAsyn()
	{
		((NautilusCricket2014)mActivity).leaveCurrentRoom();
	}
	

	public static void fetchBattleInvitations(String currentUserEntityId)
	{
		
	}
	
	public static void registerNewUser(String userName, String Password, String sEmailId, String sPhoneNumber, String callBackId)
	{
		
	}
	

	public static String getAppVersionPackage()
	{
		return m_sAppVersionOfPackage;
	}
	
	
	/**
	 * Returns "-1" when AppVersionOnServer has never been stored in SHARED_PREF_FILE.
	 */
	public static String getAppVersionServer()
	{
		SharedPreferences pref = context.getSharedPreferences(SHARED_PREF_FILE, Context.MODE_PRIVATE);
		return pref.getString("AppVersionOnServer", "-1");
	}
	
	
	public static void setLockGameForVersionCheck(String sKey, boolean bLock)
	{
		SharedPreferences pref = context.getSharedPreferences(SHARED_PREF_FILE, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = pref.edit();
		editor.putBoolean("LockGameForVersionCheck", bLock);
		// commit writes synchronously, so an immediate getLockGameForVersionCheck sees the new
		// value; its boolean result is ignored.
		editor.commit();
	}
	
	public static boolean getLockGameForVersionCheck()
	{
		SharedPreferences pref = context.getSharedPreferences(SHARED_PREF_FILE, Context.MODE_PRIVATE);
		// Defaults to false, so the game counts as unlocked until the flag has been set.
		return pref.getBoolean("LockGameForVersionCheck", false);
	}
	
	
	public static int randInt(int min, int max) 
	{
	    // Both ends are included: randInt(1, 6) calls nextInt(6), which gives 0..5, and adding 1
	    // yields 1..6. min equal to max always returns min, and max below min makes nextInt throw
	    // IllegalArgumentException.
	    Random rand = new Random(); 

	    // nextInt is exclusive of the top value, so add 1 to make it inclusive
		return rand.nextInt((max - min) + 1) + min;
	}
	
	
	/**
	 * kEventSMSSendingSuccess only means the message was handed to SmsManager without an exception,
	 * not that it was sent. Send and delivery results arrive later and are shown only as toasts.
	 * Any exception during setup or sending gives kEventSMSSendingFailed. Two new receivers are
	 * registered on every call; each unregisters itself on its first result.
	 */
	public static void sendSMS(String _number, String _message, final String callBackId) 
	{
		try
		{
			// The same action strings build the PendingIntents and the IntentFilters, which is how
			// each broadcast reaches its matching receiver.
			String SENT = "SMS_SENT";
			String DELIVERED = "SMS_DELIVERED";

			// Request code 0 with flags 0 means repeated calls get back the same PendingIntent for
			// the same action.
			PendingIntent sentPI = PendingIntent.getBroadcast(context, 0, new Intent(SENT), 0);
			PendingIntent deliveredPI = PendingIntent.getBroadcast(context, 0, new Intent(DELIVERED), 0);

			context.registerReceiver(new BroadcastReceiver()
			{
				@Override
				public void onReceive(Context arg0, Intent arg1) 
				{
					context.unregisterReceiver(this);
					// Result codes outside these cases produce no toast; the receiver is still
					// unregistered.
					switch (getResultCode())
					{
					case Activity.RESULT_OK:
						showToast("SMS to Vodafone was sent. Awaiting delivery status.");
						break;
					case SmsManager.RESULT_ERROR_GENERIC_FAILURE:
						showToast("SMS to Vodafone could not be sent. Error: Generic failure.");
						break;
					case SmsManager.RESULT_ERROR_NO_SERVICE:
						showToast("SMS to Vodafone could not be sent. Error: No service.");
						break;
					case SmsManager.RESULT_ERROR_NULL_PDU:
						showToast("SMS to Vodafone could not be sent. Error: Null PDU.");
						break;
					case SmsManager.RESULT_ERROR_RADIO_OFF:
						showToast("SMS to Vodafone could not be sent. Error: Radio off.");
						break;
					}
				}
			}, new IntentFilter(SENT));

			//---when the SMS has been delivered---
			context.registerReceiver(new BroadcastReceiver()
			{
				@Override
				public void onReceive(Context arg0, Intent arg1) 
				{
					context.unregisterReceiver(this);
					// Only RESULT_OK and RESULT_CANCELED are reported; any other delivery code is
					// ignored silently.
					switch (getResultCode()) 
					{
					case Activity.RESULT_OK:
						showToast("SMS to Vodafone was successfully delivered.");
						break;
					case Activity.RESULT_CANCELED:
						showToast("SMS to Vodafone could not be delivered.");
						break;
					}
				}
			}, new IntentFilter(DELIVERED));        

			// A null service-center address makes the platform use the default SMSC.
			SmsManager.getDefault().sendTextMessage(_number, null, _message, sentPI, deliveredPI);
			
			handleCallBack(MobileServiceDefines.kEventSMSSendingSuccess, "", "", callBackId);
		}
		catch(Exception exception)
		{
			exception.printStackTrace();
			handleCallBack(MobileServiceDefines.kEventSMSSendingFailed, "", "", callBackId);
		}
	}

	public static void unlockAchievement(String achievementId)
	{

	}
	
	public static void showAchievements()
	{
		
	}
	
	/**
	 * Extracts every entry to zipLocation plus the entry name, so zipLocation must end in a
	 * separator. It returns false on any IOException, keeping entries already written. On success
	 * it deletes m_sWritablePath plus zipFileName through deleteFile, which is the same archive
	 * only when zipLocation equals the writable path.
	 */
	public static boolean unzip(String zipLocation, String zipFileName) 
	{	
		showDebuglog(TAG, "Unzipping File Started for: " + zipFileName);
		int size;
		
		try 
		{
			ZipInputStream zis = null;
			FileInputStream fis = new FileInputStream(zipLocation + zipFileName);
			zis = new ZipInputStream(new BufferedInputStream(fis));
			ZipEntry ze;
			byte[] buffer = new byte[4096];
			// Resolved to canonical form once, so each entry is compared against a path without
			// "..", "." or symlink parts.
			File baseDir = new File(zipLocation).getCanonicalFile();
			
			while ((ze = zis.getNextEntry()) != null) 
			{
				String filename = ze.getName();
				File outFile = new File(zipLocation + filename);

				// With a base of /data/w, an entry "../x" resolves to /data/x and fails this
				// check; the thrown IOException aborts the whole extraction and returns false.
				if (!isInsideDirectory(baseDir, outFile))
				{
					throw new IOException("Zip entry is outside of the target directory: " + filename);
				}

				// Need to create directories if not exists, or
				// it will generate an Exception...
				if (ze.isDirectory()) 
				{
					outFile.mkdirs();
					continue;
				}

				// Existing files are overwritten. A file whose parent directory has no earlier
				// directory entry makes this constructor throw, which also returns false.
				FileOutputStream fout = new FileOutputStream(outFile);
					
				while ((size = zis.read(buffer)) != -1) 
				{
					fout.write(buffer, 0, size);
				}
									
				fout.close();  
				// Closing each entry moves the stream to the next one before getNextEntry.
				zis.closeEntry();
			}
			
			zis.close();
		} 
		catch (IOException e) 
		{
			e.printStackTrace();
			showDebuglog(TAG, "Unzipping File Failed for: " + zipFileName);
			return false;
		}
		
		showDebuglog(TAG, "File Deleted: " + zipFileName + "    HasDeleted" + deleteFile(zipFileName));
		showDebuglog(TAG, "Unzipping File Success for: " + zipFileName);
		return true;
	}
	
	/**
	 * Compares canonical paths. Adding a trailing separator keeps sibling names from matching:
	 * with a base of /data/app, the path /data/app2/x fails while /data/app/x passes. The equals
	 * case accepts an entry that resolves to the base itself.
	 */
	private static boolean isInsideDirectory(File baseDir, File target) throws IOException
	{
		String basePath = baseDir.getCanonicalPath();
		String targetPath = target.getCanonicalPath();
		String prefix = basePath.endsWith(File.separator) ? basePath : basePath + File.separator;
		return targetPath.equals(basePath) || targetPath.startsWith(prefix);
	}
	
	/**
	 * Resolves the name against m_sWritablePath; it returns false when the file is missing, is a
	 * non-empty directory or the delete throws.
	 */
	public static boolean deleteFile(String sFileName)
	{
		try
		{
			File file = new File(AzureManager.m_sWritablePath	+ sFileName);
			return file.delete();
		}
		catch(Exception e)
		{
			return false;
		}
	}
	
	
	/**
	 * Builds a flat archive in which each entry is named by the text after the last "/". Missing
	 * paths are skipped and the output is closed in finally even on error, so an empty or
	 * all-missing list still produces a valid archive with no entries.
	 */
	public static void zip(ArrayList<String> _files, String zipFileName) throws IOException 
	{
	  BufferedInputStream origin = null;
	  ZipOutputStream out = new ZipOutputStream(new BufferedOutputStream(new FileOutputStream(zipFileName)));
	  try 
	  {
	    byte data[] = new byte[4096];

	    for (int i = 0; i < _files.size(); i++)
	    {
	      if(new File(_files.get(i)).exists())	// Check if the file exists before placing into the zip stream.
	      {
	        FileInputStream fi = new FileInputStream(_files.get(i));
	        origin = new BufferedInputStream(fi, 4096);
	        try 
	        {
	          // For example, "/data/w/levelSaveFile_2010" becomes the entry "levelSaveFile_2010";
	          // two inputs with the same last segment would give duplicate entry names, which
	          // ZipOutputStream rejects with a ZipException.
	          ZipEntry entry = new ZipEntry(_files.get(i).substring(_files.get(i).lastIndexOf("/") + 1));
	          out.putNextEntry(entry);
	          int count;
	          while ((count = origin.read(data, 0, 4096)) != -1) 
	          {
	            out.write(data, 0, count);
	          }
	        }
	        finally 
	        {
	          origin.close();
	        }
	      }
	    }
	  } 
	  finally 
	  {
	    out.close();
	  }
	}

	
	/**
	 * Collects the save-file paths under the writable path and zips the ones that exist into a
	 * temporary archive. It then uploads that archive through uploadBlob under a matching blob
	 * name and passes sortOrder and callBackId straight through.
	 */
	public static void uploadPersistentFilestoServer(String values, String blobName, String containerName, int sortOrder, final String callBackId)
	{		
		ArrayList<String> _files = new ArrayList<String>();
		_files.add( m_sWritablePath	+ "Cocos2dxPrefsFile.xml");
		_files.add( m_sWritablePath	+ "levelStatFile");
		_files.add( m_sWritablePath	+ "levelSaveFile");
		_files.add( m_sWritablePath	+ "CLT20SaveFile");
		_files.add( m_sWritablePath	+ "ENGT20SaveFile");
		_files.add( m_sWritablePath	+ "AusT20SaveFile");
		_files.add( m_sWritablePath	+ "ramslamSavedData");
		_files.add( m_sWritablePath	+ "carribeanSavedData");
		_files.add( m_sWritablePath	+ "t20RoadToWorldCupSavedData");
		_files.add( m_sWritablePath + "TrmntFreeSaveFile");
		_files.add( m_sWritablePath + "TrmntMstrSaveFile");
		_files.add( m_sWritablePath + "TrmntKOSaveFile");
		_files.add( m_sWritablePath	+ "realTourModeRMS");
		_files.add( m_sWritablePath	+ "PSLSaveFile");
		
		_files.add( m_sWritablePath	+ "BPLSaveFile");
		_files.add( m_sWritablePath	+ "levelSaveFile_challenge_of_day");
		_files.add(	m_sWritablePath	+ "levelStatFile_challenge_of_day");
		_files.add( m_sWritablePath	+ "TourModeStatsConfigFile.dat");
		_files.add(	m_sWritablePath	+ "rcpl_challenge_starsAndScoreForYear_File");
		_files.add(m_sWritablePath	+ "VodafoneU_datafile");
		_files.add(m_sWritablePath	+ "ProfileDataDictionary.dat");
		
		// Covers the same 2008 to 2015 and 2008 to 2016 ranges as purgeGameDataAtPersistentPath,
		// so the uploaded set matches what a purge deletes.
		for (int i = 2008 ; i <= 2015 ; i++ ) {
			
			_files.add( m_sWritablePath	+ "levelSaveFile_" + i);
			_files.add( m_sWritablePath	+ "levelStatFile_" + i);
		}
		
		_files.add( m_sWritablePath	+ "RoadToRCPLSaveFile_default");
		for (int i = 2008; i <= 2016; i++) {
			_files.add( m_sWritablePath	+ "RoadToRCPLSaveFile_" + i);
		}
		
		_files.add( m_sWritablePath	+ "RoadToRCPLSaveFile_auction");

		// Every ".dat" in the name is replaced: "save.dat" becomes "save_temp.dat" under the
		// writable path, while a name without ".dat" is used unchanged.
		String zipFileName = blobName.replace(".dat", "_temp.dat");
		zipFileName = m_sWritablePath + zipFileName;
		
		try 
		{
			// A zip failure is only logged; uploadBlob is still called afterwards with the same
			// file name.
			zip(_files, zipFileName);
		}
		catch (Exception e)
		{
			e.printStackTrace();
			showDebuglog(TAG, "[uploadPersistentFilestoServer] exception: " + e);
		}
		
		// The blob name gets the same rename, so the remote name equals the local archive's file
		// name.
		blobName = blobName.replace(".dat", "_temp.dat");
		
		
		uploadBlob(containerName, zipFileName, blobName, sortOrder, callBackId);
	}
	
	
	public static void uploadBlob(String containerName, String fileName, String sTableName, int sortOrder, final String callBackId)
	{
		
	}

	
	/**
	 * Captures the four values and queues the native callback on the GL render thread, returning
	 * at once, so native code always receives results on the thread it renders on.
	 */
	public static void handleCallBack(final int responseCode, final String data, final String message, final String callBackId)
	{	 
		mGLSurfaceView.queueEvent(new Runnable()
		{
			public void run()
			{
				callback(responseCode, data, message, callBackId);
			}
		}) ;
	}
	
	/**
	 * Same GL-thread hand-off as handleCallBack, but for the economy callback with an int amount.
	 */
	public static void handleCallBackUserEconomy(final int responseCode, final String data, final String message, final int amount)
	{	 
		mGLSurfaceView.queueEvent(new Runnable()
		{
			public void run()
			{
				callBackUserEconomyUpdation(responseCode, data, message, amount);
			}
		}) ;
	}
	
	/**
	 * Merges two separate leaderboard results, one with currentPlayer true and one with it false,
	 * and reports only once the second has arrived. While offline it clears any half-finished pair
	 * and reports kEventFetchGoogleLeaderboardFailed right away.
	 */
	public static void handleGoogleLeaderBoardResult(JSONArray scores, boolean currentPlayer, String currentPlayerName, final String sCallBackId)
	{	 
		// Checked before counting, so an offline call never contributes half of a pair and any
		// stored half is dropped.
		if(!isNetworkAvailable())
		{
			methodCalls = 0;
			jsonArrayTopScores = null;
			jsonArrayPlayerScores = null;
			
			handleCallBack(MobileServiceDefines.kEventFetchGoogleLeaderboardFailed, m_sServerErrorMessage, "", sCallBackId);
			return;
		}
		
		// Counts both halves; a third call before the reset below cannot happen, because the reset
		// runs as soon as the count reaches 2.
		methodCalls++;
		
		if(currentPlayer)
			jsonArrayPlayerScores = scores;
		else
			jsonArrayTopScores = scores;
		
		// Wait until both the player scores and the top scores have arrived
		if(methodCalls >= 2)
		{	
			try 
			{
				if(jsonArrayPlayerScores.length() == 0 && jsonArrayTopScores.length() == 0)
				{
					handleCallBack(MobileServiceDefines.kEventFetchGoogleLeaderboardWithNoResult, "Currently, this data is unavailable. Please try again later", "", sCallBackId);
				}
				else if(jsonArrayPlayerScores.length() > 0 && jsonArrayTopScores.length() > 0)
				{
					// Only the first player entry is used. It is matched by "id": a match gets
					// isUser true in place, otherwise the player is appended at the end without
					// that flag, so top ids a, b, c plus player d give a, b, c, d.
					JSONObject player = jsonArrayPlayerScores.getJSONObject(0);
					
					boolean isPresent = false;
					for(int i = 0; i < jsonArrayTopScores.length(); i++)
					{
						JSONObject topScore = jsonArrayTopScores.getJSONObject(i);
						
						if(topScore.getString("id").equals(player.getString("id")))
						{
							isPresent = true;
							topScore.put("isUser", true);
							break;
						}
					}
					
					if(isPresent == false)
						jsonArrayTopScores.put(player);
					
					JSONObject returnJSONObject = new JSONObject();
					returnJSONObject.put("VodafoneULeaderboardData", jsonArrayTopScores);

					// On success the player name travels as the data argument and the JSON as the
					// message argument, whereas failures put the error text in data.
					handleCallBack(MobileServiceDefines.kEventFetchGoogleLeaderboardSuccess, currentPlayerName, returnJSONObject.toString(), sCallBackId);
				}
				else if(jsonArrayPlayerScores.length() == 0 && jsonArrayTopScores.length() > 0)
				{
					JSONObject returnJSONObject = new JSONObject();
					returnJSONObject.put("VodafoneULeaderboardData", jsonArrayTopScores);

					handleCallBack(MobileServiceDefines.kEventFetchGoogleLeaderboardSuccess, currentPlayerName, returnJSONObject.toString(), sCallBackId);
				}
				else if(jsonArrayPlayerScores.length() > 0 && jsonArrayTopScores.length() == 0)
				{
					JSONObject returnJSONObject = new JSONObject();
					returnJSONObject.put("VodafoneULeaderboardData", jsonArrayPlayerScores);

					handleCallBack(MobileServiceDefines.kEventFetchGoogleLeaderboardSuccess, currentPlayerName, returnJSONObject.toString(), sCallBackId);
				}
			} catch (Exception e) 
			{
				// Any JSON or null error inside the merge is reported as a fetch failure with the
				// server error text.
				handleCallBack(MobileServiceDefines.kEventFetchGoogleLeaderboardFailed, m_sServerErrorMessage, "", sCallBackId);
			}
			
			// Reset after every completed pair, including the exception path, so the next fetch
			// starts from zero.
			methodCalls = 0;
			jsonArrayTopScores = null;
			jsonArrayPlayerScores = null;
		}
	}
	
	public static String getCurrentDate()
	{
		String sCurrentDate = "";
		try
		{
			// Uses the device's default time zone and a 24-hour clock; returns "" if formatting
			// throws.
			SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			sCurrentDate = format.format(new Date());
		}
		catch(Exception e)
		{
			
		}
		
		return sCurrentDate;
	}
	
	public static int getCurrentUserType()
	{
		return m_tAzureUserType;
	}
	
	public static int getUserEntitiyId()
	{
		return m_tUserEntityId;
	}
	
	/**
	 * True only when an active network exists and reports both connected and available; a null
	 * NetworkInfo or any exception, such as mActivity not being set yet, gives false.
	 */
	public static boolean isNetworkAvailable() 
	{
		boolean returnVal = false;
		try
		{
			ConnectivityManager conMgr  = (ConnectivityManager)mActivity.getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo netInfo = conMgr.getActiveNetworkInfo();
			if (netInfo != null) 
			{
				if(netInfo.isConnected() && netInfo.isAvailable())
					returnVal = true;
				else
					returnVal = false;
			} 
			else
			{
				// There are no active networks.
				returnVal = false;
			}
			if(returnVal)
				return true;
			else 
			{
				// Only the offline result is logged.
				showDebuglog(TAG, "11111 isNetworkAvailable: " + returnVal);
				return false;
			}
		}
		catch(Exception e)
		{
			return false;
		}
	}
	
	public static String getWritablePath()
	{
		return m_sWritablePath;
	}
	
	public static void setWritablePath(String path)
	{
		// Must end in a separator, because the file helpers concatenate names directly onto this
		// value.
		m_sWritablePath = path;
	}
	
	public static void updateLeaderBoardStats(String data)
	{
		
	}

	public static void postOnFaceBookWallWithPhoto(String sMessage)
	{
		
	}
	
	public static void onUpdateCancelled(String callbackId)
	{
		// Reports kEventUpdateCancelled to native code for the given id through the GL-thread
		// callback.
		AzureManager.handleCallBack(MobileServiceDefines.kEventUpdateCancelled, "", "", callbackId);
	}
	
}
