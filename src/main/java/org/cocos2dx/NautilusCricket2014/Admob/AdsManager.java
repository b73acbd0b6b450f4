/*
 * Wraps the Google Mobile Ads SDK for the game activity and decides which ad unit plays at each
 * game moment. The constructor initializes the SDK and creates three interstitial units: a trigger
 * unit and two general ones, all loaded up front. Game code calls showInterstiatialAd with a
 * position constant; on the UI thread it checks that the unit for that position is loaded, then
 * either shows it through showAd or asks for a reload. Rewarded video is loaded by loadRewardedAd
 * and shown by showRewardedVideo, and the coin reward goes back to NautilusCricket2014.pInstance
 * when the ad closes. The flags rewardedAdAvailable, isTriggerAdAvailable and isTriggerAdsCall are
 * shared between SDK callbacks and the polling methods.
 */
package org.cocos2dx.NautilusCricket2014.Admob;

import android.app.Activity;
import android.util.Log;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;
import com.google.android.gms.ads.rewarded.RewardItem;
import com.google.android.gms.ads.rewarded.RewardedAd;
import com.google.android.gms.ads.rewarded.RewardedAdCallback;
import com.google.android.gms.ads.rewarded.RewardedAdLoadCallback;

import org.cocos2dx.NautilusCricket2014.NautilusCricket2014;

public class AdsManager {
    
    /**
     * Position codes passed in by game code. showAd maps each one to the trigger unit,
     * mInterstitialAds1 or mInterstitialAds2. Codes it does not list, such as LOGO, PAUSE, QUIZ or
     * GAME_EXIT, fall to its default branch and show nothing.
     */
    public static final int POSITION_INTERSTITIAL_LOGO = 0;
    public static final int POSITION_INTERSTITIAL_SQUAD_INTER = 1;
    public static final int POSITION_INTERSTITIAL_LOADING_PAGE = 2;
    public static final int POSITION_INTERSTITIAL_AUTO_PLAY = 3;
    public static final int POSITION_INTERSTITIAL_INNINGS_COMPLETED = 4;
    public static final int POSITION_INTERSTITIAL_AFTER_3_OVERS = 5;
    public static final int POSITION_INTERSTITIAL_AFTER_3_WICKETS = 6;
    public static final int POSITION_INTERSTITIAL_BACK_TO_MAIN_MENU = 7;
    public static final int POSITION_INTERSTITIAL_BACK_TO_MAIN_MENU_TOURNAMENT = 8;
    public static final int POSITION_INTERSTITIAL_PAUSE = 9;
    public static final int POSITION_INTERSTITIAL_SCORE_CARD = 10;
    public static final int POSITION_INTERSTITIAL_ENTER_TOURNAMENT = 11;
    public static final int POSITION_INTERSTITIAL_FIXTURES_ENTRY = 12;
    public static final int POSITION_INTERSTITIAL_STANDINGS_ENTRY = 13;
    public static final int POSITION_INTERSTITIAL_QUIZ = 14;
    public static final int POSITION_INTERSTITIAL_MAINMENU = 15;
    public static final int POSITION_INTERSTITIAL_EARN_COINS = 16;
    public static final int POSITION_INTERSTITIAL_AFTER_3_BOUNDARIES = 17;
    public static final int POSITION_INTERSTITIAL_GAME_EXIT = 18;
    public static final int POSITION_INTERSTITIAL_OFFER_WALL = 19;
    public static final int POSITION_INTERSTITIAL_CHALLENGE_MODE = 20;
    public static final int POSITION_INTERSTITIAL_TRIGGER_AD = 21;
    public static final int POSITION_INTERSTITIAL_AFTER_MAIN_MENU = 23;
    public static final int POSITION_INTERSTITIAL_EVERY_OVERS = 24;
    public static final int POSITION_INTERSTITIAL_EVERY_WICKET = 25;    
    public static final int POSITION_INTERSTITIAL_EVERY_3RPLAY_QUIZ = 26;
    public static final int POSITION_INTERSTITIAL_KIT_BAG = 27;
    public static final int POSITION_INTERSTITIAL_AUCTION = 28;
    public static final int POSITION_INTERSTITIAL_MATCH_SETTING = 29;
    public static final int POSITION_INTERSTITIAL_MILESTONE = 30;
    public static final int POSITION_INTERSTITIAL_AUCTION_FINALISE_SQUAD = 31;
    public static final int POSITION_INTERSTITIAL_AUCTION_BETWEEN_POOL = 32;
    public static final int POSITION_INTERSTITIAL_BACK_TO_TOURNAMENT_MENU = 33;
    public static final int POSITION_INTERSTITIAL_BACK_TO_BATTLE_HOME = 34;
    public static final int POSITION_INTERSTITIAL_AUCTION_SKIP_POOL = 35;

    // Reward Ad Video
    public static final String REWARD_AD_UNIT_ID = "ca-app-pub-XXXXXXXXXXXXXXXX/REWARDED_AD_UNIT_ID";
    public static String TAG = "AdsManager";

    /**
     * Activity passed to every ad object and used for every runOnUiThread hop in this class.
     */
    public Activity pInstance;
    public InterstitialAd mInterstitialAds1 = null;
    public InterstitialAd mInterstitialAds2 = null;
    /**
     * Interstitial whose close can grant coins when isTriggerAdsCall is set. showAd routes most
     * positions to this unit.
     */
    public InterstitialAd mInterstitialTriggerAd = null;

    // Rewarded Ad
    public RewardedAd mRewardedVideoAd;
    public boolean mIsRewardedVideoLoading;
    /**
     * Set through setTriggerAdCall and read when the trigger ad closes. When it is true at that
     * moment, the player gets 50 coins and the flag is reset.
     */
    public boolean isTriggerAdsCall = false;

    // Vungle placement IDs for rewarded and interstitial ads.
    public String[] vungleAdUnitNames = { "VUNGLE_REWARD-PLACEMENT_ID",
        "VUNGLE_INTER-PLACEMENT_ID" };
    /**
     * Cached result of an earlier load check, so callers on other threads get an answer without
     * waiting for the UI thread. It is set by onRewardedAdLoaded or isIncentAdAvailable and
     * cleared just before the ad is shown.
     */
    public boolean rewardedAdAvailable = false;
    /**
     * Same caching role for the trigger unit. It is set by onAdLoaded or isTriggerAdAvailable and
     * cleared by showAdsMileStone just before showing.
     */
    public boolean isTriggerAdAvailable = false;

    /**
     * Keeps the activity, then starts SDK initialization with a listener that does nothing. The
     * interstitial loads are requested straight away rather than from the completion callback.
     */
    public AdsManager(Activity curActivity ){
        pInstance = curActivity;
        MobileAds.initialize(pInstance, new OnInitializationCompleteListener() {
                @Override
            public void onInitializationComplete(InitializationStatus initializationStatus) {
            }
        });
        loadInterstitialAd();
    }

    /** Called when leaving the activity */
    public void onPause() {
    }

    /** Called when returning to the activity */
    public void onResume() {
    }

    /** Called before the activity is destroyed */
    public void onDestroy() {
    }

    /**
     * Creates the three interstitial units and their close listeners and requests every unit that
     * is idle. The null checks make repeated calls keep the existing units.
     */
    private void loadInterstitialAd() {
        if(mInterstitialTriggerAd == null){
            mInterstitialTriggerAd = new InterstitialAd(pInstance);
            mInterstitialTriggerAd.setAdUnitId("ca-app-pub-XXXXXXXXXXXXXXXX/TRIGGER_AD_UNIT_ID");
            mInterstitialTriggerAd.setAdListener(new AdListener() {
                    @Override
                    public void onAdLoaded() {
                        // Marks the trigger ad as ready so the polling method can report it
                        // without touching the SDK.
                        isTriggerAdAvailable = true;
                    }
                    @Override
                    public void onAdClosed() {
                        // The flag is cleared before the reward is paid, so a later close with no
                        // new setTriggerAdCall(true) grants nothing. For example, after
                        // setTriggerAdCall(true) and a shown ad, closing it toasts "50 coins" and
                        // calls earningAdFinish(50).
                        if(isTrigerAdCall()) {
                            setTriggerAdCall(false);
                            int rewardAmount = 50;
                            NautilusCricket2014.pInstance.toastMsgWithLongDuration("Congratulation, you have been rewarded with " + rewardAmount + " coins !");
                            NautilusCricket2014.pInstance.earningAdFinish(rewardAmount);
                        }
                        // A shown interstitial is no longer loaded, so this reload refills it. It
                        // also tops up the other two units if they are idle.
                        requestNewInterstitial();
                    }
                });
        }
        // The two general units only need a close listener that reloads them. Their readiness is
        // checked directly with isLoaded rather than through a cached flag.
        if(mInterstitialAds1 == null){
            mInterstitialAds1 = new InterstitialAd(pInstance);
            mInterstitialAds1.setAdUnitId("ca-app-pub-XXXXXXXXXXXXXXXX/INTERSTITIAL_1_AD_UNIT_ID");
            mInterstitialAds1.setAdListener(new AdListener() {
                    @Override
                    public void onAdClosed() {
                        requestNewInterstitial();
                    }
                });
        }

        if(mInterstitialAds2 == null){
            mInterstitialAds2 = new InterstitialAd(pInstance);
            mInterstitialAds2.setAdUnitId("ca-app-pub-XXXXXXXXXXXXXXXX/INTERSTITIAL_2_AD_UNIT_ID");
            mInterstitialAds2.setAdListener(new AdListener() {
                    @Override
                    public void onAdClosed() {
                        requestNewInterstitial();
                    }
                });
        }
        // Starts the first load of each unit that was just created.
        requestNewInterstitial();
    }

    /**
     * The SDK calls are posted to the UI thread. A unit that is already loaded or still loading is
     * skipped, so repeated calls never stack requests. For example, if Ads1 is loaded and Ads2 is
     * loading, only the trigger unit is requested, and only if it is idle.
     */
    private void requestNewInterstitial() {
        pInstance.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (!mInterstitialTriggerAd.isLoaded() && !mInterstitialTriggerAd.isLoading()) {
                        mInterstitialTriggerAd.loadAd(new AdRequest.Builder().build());
                    }
                    if (!mInterstitialAds1.isLoaded() && !mInterstitialAds1.isLoading()) {
                        mInterstitialAds1.loadAd(new AdRequest.Builder().build());
                    }
                    if (!mInterstitialAds2.isLoaded() && !mInterstitialAds2.isLoading()) {
                        mInterstitialAds2.loadAd(new AdRequest.Builder().build());
                    }
                }
            });
    }


    /**
     * When called off the UI thread, the check runs later and this call returns the value from an
     * earlier check. A loaded rewarded ad sets the flag and showing it clears it.
     */
    public boolean isIncentAdAvailable() {
        pInstance.runOnUiThread(new Runnable() {
                @Override
                public void run() {  
                    // Once the flag is true, isLoaded is not queried again until showRewardedVideo
                    // clears it. A null ad, meaning loadRewardedAd was never called, leaves the
                    // flag false.
                    if(!rewardedAdAvailable && mRewardedVideoAd != null) {
                        rewardedAdAvailable = mRewardedVideoAd.isLoaded();
                    }
                }
            });
        return rewardedAdAvailable;
    }

    /**
     * Read by the trigger unit's close listener to decide whether to pay coins.
     */
    public boolean isTrigerAdCall() {
        return isTriggerAdsCall;
    }

    /**
     * Same pattern as isIncentAdAvailable: the returned flag may come from an earlier UI-thread
     * check; a loaded trigger ad sets it and showing it clears it.
     */
    public boolean isTriggerAdAvailable() {
        pInstance.runOnUiThread(new Runnable() {
                @Override
                public void run() {  
                    // Skips the SDK check while the flag is already true. It stays true until
                    // showAdsMileStone clears it.
                    if(mInterstitialTriggerAd != null) {
                        if(!isTriggerAdAvailable) {
                            isTriggerAdAvailable = mInterstitialTriggerAd.isLoaded();
                        }
                    }
                }
            });
        return isTriggerAdAvailable;
    }

    /**
     * Must be called before showRewardedVideo can play anything; nothing else in this class starts
     * the first rewarded load.
     */
    public void loadRewardedAd() {
        pInstance.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // A loaded ad is kept, so extra calls do not throw away a ready video. In any
                    // other case a new RewardedAd object is created and requested.
                    if (mRewardedVideoAd == null || mRewardedVideoAd.isLoaded() == false) {
                        mRewardedVideoAd = new RewardedAd(pInstance,REWARD_AD_UNIT_ID );
                        RewardedAdLoadCallback adLoadCallback = new RewardedAdLoadCallback() {                            
                                @Override
                                public void onRewardedAdLoaded() {
                                    // Ad successfully loaded.
                                    rewardedAdAvailable = true;
                                }
                                // On failure rewardedAdAvailable keeps its value and no retry is
                                // scheduled; the next loadRewardedAd call tries again.
                                @Override
                                public void onRewardedAdFailedToLoad(int errorCode) {
                                    // Ad failed to load.
                                }
                            };
                        // The request is built with a test device id, and the load callback above
                        // sets the availability flag when the ad arrives.
                        mRewardedVideoAd.loadAd(new AdRequest.Builder().addTestDevice("TEST_DEVICE_ID").build(),adLoadCallback);                        
                    }
                }
            });
    }

    /**
     * Game code sets this to true before showing a trigger ad that should pay coins.
     */
    public void setTriggerAdCall(boolean isTriggerCall) {
        isTriggerAdsCall = isTriggerCall;
    }

    /**
     * Called from showAd, which showInterstiatialAd runs on the UI thread. The flag is cleared
     * before show so that polling reports the ad as used. If the unit is not loaded, nothing
     * happens and no reload is requested here.
     */
    public void showAdsMileStone() {
        if(mInterstitialTriggerAd.isLoaded()) {
            isTriggerAdAvailable = false;
            mInterstitialTriggerAd.show();
            return;
        }
        return;
    }

    /**
     * Maps a position straight to a show call. It does not check the UI thread itself, so callers
     * outside showInterstiatialAd are responsible for that. EARN_COINS appears here under the
     * trigger unit, while showInterstiatialAd sends EARN_COINS to the rewarded video instead.
     */
    public void showAd(int position) {
        switch (position) {
            case POSITION_INTERSTITIAL_SQUAD_INTER: 
            case POSITION_INTERSTITIAL_LOADING_PAGE: 
            case POSITION_INTERSTITIAL_AUTO_PLAY: 
            case POSITION_INTERSTITIAL_INNINGS_COMPLETED:
            case POSITION_INTERSTITIAL_AFTER_3_WICKETS: 
            case POSITION_INTERSTITIAL_ENTER_TOURNAMENT: 
            case POSITION_INTERSTITIAL_FIXTURES_ENTRY: 
            case POSITION_INTERSTITIAL_STANDINGS_ENTRY:    
            case POSITION_INTERSTITIAL_SCORE_CARD: 
            case POSITION_INTERSTITIAL_BACK_TO_MAIN_MENU_TOURNAMENT: 
            case POSITION_INTERSTITIAL_AFTER_3_BOUNDARIES:
            case POSITION_INTERSTITIAL_EARN_COINS:
            case POSITION_INTERSTITIAL_EVERY_OVERS:
            case POSITION_INTERSTITIAL_EVERY_WICKET:
            case POSITION_INTERSTITIAL_TRIGGER_AD:
            case POSITION_INTERSTITIAL_KIT_BAG:
            case POSITION_INTERSTITIAL_AUCTION:
            case POSITION_INTERSTITIAL_MATCH_SETTING:
            case POSITION_INTERSTITIAL_MILESTONE:
            case POSITION_INTERSTITIAL_AUCTION_FINALISE_SQUAD:
                showAdsMileStone();
                break;
            // Only AFTER_3_OVERS uses the first general unit.
            case POSITION_INTERSTITIAL_AFTER_3_OVERS:
                showInterstitialAds1();
                break;
            case POSITION_INTERSTITIAL_BACK_TO_MAIN_MENU:
            case POSITION_INTERSTITIAL_BACK_TO_TOURNAMENT_MENU: 
            case POSITION_INTERSTITIAL_BACK_TO_BATTLE_HOME: 
            case POSITION_INTERSTITIAL_AUCTION_BETWEEN_POOL:
            case POSITION_INTERSTITIAL_AUCTION_SKIP_POOL:
                showInterstitialAds2();
                break;
            default:
                break;
        }
    }

    /**
     * Entry point for game code. Only eight positions are handled: EARN_COINS, AFTER_3_OVERS,
     * MILESTONE and the five back-to-menu or auction positions. Any other code does nothing, not
     * even a reload. A handled position whose unit is not ready shows nothing this time and
     * triggers requestNewInterstitial so a later call can succeed.
     */
    public void showInterstiatialAd(final int position) { 
        Log.d(TAG, "showInterstiatialAd");
        pInstance.runOnUiThread(new Runnable() {
                @Override
                public void run() {                                    
                    if(POSITION_INTERSTITIAL_EARN_COINS == position) 
                    {
                        // Plays the rewarded video, not an interstitial. If no rewarded ad is
                        // loaded, nothing plays and no load is started.
                        showRewardedVideo();
                    }
                    else if(position == POSITION_INTERSTITIAL_AFTER_3_OVERS)
                    {
                        if(mInterstitialAds1.isLoaded()) {
                            Log.d(TAG, "Actually showInterstiatialAd");
                            showAd(position);
                        }
                        else {
                            requestNewInterstitial();
                        }
                    } 
                    else if(position == POSITION_INTERSTITIAL_MILESTONE) 
                    {
                        // For example, position 30 with a loaded trigger unit goes through
                        // showAd(30) to showAdsMileStone, which shows the ad. Its close listener
                        // then pays coins if isTriggerAdsCall was set.
                        if(mInterstitialTriggerAd != null && mInterstitialTriggerAd.isLoaded()) {
                            Log.d(TAG, "Actually showInterstiatialAd");
                            showAd(position);
                        }
                        else {
                            requestNewInterstitial();
                        }
                    }
                    else if(position == POSITION_INTERSTITIAL_BACK_TO_MAIN_MENU
                        || position == POSITION_INTERSTITIAL_BACK_TO_TOURNAMENT_MENU
                        || position == POSITION_INTERSTITIAL_BACK_TO_BATTLE_HOME
                        || position == POSITION_INTERSTITIAL_AUCTION_BETWEEN_POOL
                        || position == POSITION_INTERSTITIAL_AUCTION_SKIP_POOL)
                    {
                        // For example, position 7 with a loaded Ads2 goes through showAd(7) to
                        // showInterstitialAds2.
                        if(mInterstitialAds2.isLoaded()) {
                            Log.d(TAG, "Actually showInterstiatialAd");
                            showAd(position);
                        }
                        else {
                            requestNewInterstitial();
                        }
                    }
                }
            });
    }

    /**
     * Shows the first general unit only if it is loaded. The close listener set in
     * loadInterstitialAd reloads it afterwards.
     */
    public void showInterstitialAds1(){
        if(mInterstitialAds1.isLoaded()) {
            mInterstitialAds1.show();
            return;
        }
        return;                                
    }

    /**
     * Same as showInterstitialAds1, but for the unit used by the back-to-menu and auction
     * positions.
     */
    public void showInterstitialAds2(){
        if(mInterstitialAds2.isLoaded()) {
            mInterstitialAds2.show();
            return;
        }
        return;                                
    }

    /**
     * Runs on the UI thread and plays the video only when one is loaded. Without a loaded ad it
     * returns silently and does not call loadRewardedAd.
     */
    public void showRewardedVideo() {
        pInstance.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (mRewardedVideoAd != null && mRewardedVideoAd.isLoaded()) {
                        RewardedAdCallback adCallback = new RewardedAdCallback() {                                
                                // Each show builds a fresh callback, so the amount starts at 0 for
                                // every viewing. It is only set if onUserEarnedReward fires before
                                // the ad closes.
                                int rewardAmount = 0;
                                @Override
                                public void onUserEarnedReward(RewardItem reward) {
                                    rewardAmount = reward.getAmount();
                                }
                                @Override
                                public void onRewardedAdClosed() {
                                    // Check the internet connection.  
                                    if(NautilusCricket2014.pInstance.isInternetConnected()){
                                        // The earned reward (0 if none was earned) is reported and
                                        // the next rewarded ad is loaded only while a connection is
                                        // present. When offline, neither happens, and
                                        // mRewardedVideoAd keeps the ad that was already shown.
                                        NautilusCricket2014.pInstance.earningAdFinish(rewardAmount);
                                        loadRewardedAd();
                                    }
                                }
                                @Override
                                public void onRewardedAdOpened() {
                                }
                                @Override
                                public void onRewardedAdFailedToShow(int errorCode) {
                                }
                            };
                        // The flag is cleared before showing so that isIncentAdAvailable returns
                        // false while this ad plays. It becomes true again only when
                        // onRewardedAdLoaded fires for the next load.
                        rewardedAdAvailable = false;
                        mRewardedVideoAd.show(pInstance, adCallback);
                    }                    
                }
            });
    }
}
