/*
 * Holds integer codes shared across the app in three separate sets: event codes numbered 0 to 188
 * that report when an operation starts, succeeds or fails, login-type codes 0 to 4, and room and
 * connection states 0 to 9. The sets reuse the same small numbers, so a value such as 2 means
 * login success, a login type or an invited player, depending on which set the receiver reads it
 * against. Any class can use the codes by name or inherit them by implementing the interface.
 */
package org.cocos2dx.NautilusCricket2014;

/**
 * Only constants are declared, each implicitly public, static and final, so an implementing class
 * gains names and no methods.
 */
public interface MobileServiceDefines {
	/**
	 * Within the event set each value from 0 to 188 appears exactly once, so a new event code
	 * should take 189 or above to keep every existing code's meaning unchanged.
	 */
	public static final int kEventRegistrationSuccessful = 0;
	public static final int kEventRegistrationFailed = 1;
	public static final int kEventLoginSuccessful = 2;
	public static final int kEventLoginFailed = 3;

	/**
	 * Profile fetch and the provider logins follow the same pattern as the codes above, with
	 * success on the even value and failure on the next odd one: 4 and 5, 6 and 7, 8 and 9.
	 */
	public static final int kEventFetchUserDetailsSuccessful = 4;
	public static final int kEventFetchUserDetailsFailed = 5;
	public static final int kEventFBLoginSuccessful = 6;
	public static final int kEventFBLoginFailed = 7;
	public static final int kEventGoogleLoginSuccessful = 8;
	public static final int kEventGoogleLoginFailed = 9;
    
	/**
	 * The batch request outcomes are the pair 10 and 11.
	 */
	public static final int kEventFBRequestBatchCompleted = 10;
	public static final int kEventFBRequestBatchFailed = 11;
    
	/**
	 * Configuration fetch is a success and failure pair; the update check pairs its success, 14,
	 * with a cancellation, 15, and has no failed code.
	 */
	public static final int kEventGlobalConfigurationFetchSuccess = 12;
	public static final int kEventGlobalConfigurationFetchFailed = 13;
	public static final int kEventGameUpdateCheckSuccess = 14;
	public static final int kEventUpdateCancelled = 15;
    
	/**
	 * From here many operations use a triple of consecutive values (Initiated, then Success, then
	 * Failed), e.g. 17, 18 and 19 for the quiz blob download; 16 stands alone.
	 */
	public static final int kEventCheckGameFiles = 16;
	public static final int kEventDownloadQuizBlobInitiated = 17;
	public static final int kEventDownloadQuizBlobSuccess = 18;
	public static final int kEventDownloadQuizBlobFailed = 19;
	public static final int kEventDownloadOfflineAdsBlobInitiated = 20;
	public static final int kEventDownloadOfflineAdsBlobSuccess = 21;
	public static final int kEventDownloadOfflineAdsBlobFailed = 22;
	/**
	 * Leaderboard stats update and fetch take the pairs 23 and 24, and 25 and 26.
	 */
	public static final int kEventUpdateLeaderBoardStatsSuccess = 23;
	public static final int kEventUpdateLeaderBoardStatsFailed = 24;
	public static final int kEventFetchLeaderBoardStatsSuccess = 25;
	public static final int kEventFetchLeaderBoardStatsFailed = 26;
    
	/**
	 * Search and random-friend fetches add a third outcome, SuccessWithNoResult, so a receiver can
	 * tell an empty result apart from a failure; here it comes after the failed code (27, 28, 29
	 * and 30, 31, 32).
	 */
	public static final int kEventFetchFriendSearchSuccess = 27;
	public static final int kEventFetchFriendSearchFailed = 28;
	public static final int kEventFetchFriendSearchSuccessWithNoResult = 29;
	public static final int kEventFetchRandomFriendsSuccess = 30;
	public static final int kEventFetchRandomFriendsFailed = 31;
	public static final int kEventRandomFriendsSuccessWithNoResult = 32;
    
	/**
	 * Each friendship request action (pending, accepted, declined, blocked) has an Initiated,
	 * Success, Failed triple, covering 33 to 44 in steps of three.
	 */
	public static final int kEventFriendShipRequestPendingInitiated = 33;
	public static final int kEventFriendShipRequestPendingSuccess = 34;
	public static final int kEventFriendShipRequestPendingFailed = 35;
    
	public static final int kEventFriendShipRequestAcceptedInitiated = 36;
	public static final int kEventFriendShipRequestAcceptedSuccess = 37;
	public static final int kEventFriendShipRequestAcceptedFailed = 38;
    
	public static final int kEventFriendShipRequestDeclinedInitiated = 39;
	public static final int kEventFriendShipRequestDeclinedSuccess = 40;
	public static final int kEventFriendShipRequestDeclinedFailed = 41;
    
	public static final int kEventFriendShipRequestBlockedInitiated = 42;
	public static final int kEventFriendShipRequestBlockedSuccess = 43;
	public static final int kEventFriendShipRequestBlockedFailed = 44;
    
	/**
	 * The friends list fetch has three outcomes: 45 success, 46 failed and 47 success with nothing
	 * returned.
	 */
	public static final int kEventFetchUserFriendsRequestSuccess = 45;
	public static final int kEventFetchUserFriendsRequestFailed = 46;
	public static final int kEventFetchUserFriendsRequestSuccessWithNoResult = 47;
    
	/**
	 * Gift help and gift send each use a triple: 48 to 50 and 51 to 53.
	 */
	public static final int kEventGiftTypeHelpInitiated = 48;
	public static final int kEventGiftTypeHelpSuccess = 49;
	public static final int kEventGiftTypeHelpFailed = 50;
	public static final int kEventGiftTypeSendInitiated = 51;
	public static final int kEventGiftTypeSendSuccess = 52;
	public static final int kEventGiftTypeSendFailed = 53;
    
	/**
	 * The gifts fetch has three outcomes (54 to 56), and the acknowledgement a plain pair (57 and
	 * 58).
	 */
	public static final int kEventFetchUserGiftsSuccess = 54;
	public static final int kEventFetchUserGiftsFailed = 55;
	public static final int kEventFetchUserGiftsSuccessWithNoResult = 56;
	public static final int kEventAcknowledgeUserGiftsSuccess = 57;
	public static final int kEventAcknowledgeUserGiftsFailed = 58;
    
	/**
	 * Challenge mode update and fetch are pairs, and two sync triples, 63 to 65 and 68 to 70, sit
	 * around the revision update pair 66 and 67.
	 */
	public static final int kEventChallengeModeDataUpdateSuccess = 59;
	public static final int kEventChallengeModeDataUpdateFailed = 60;
	public static final int kEventChallengeModeDataFetchSuccess = 61;
	public static final int kEventChallengeModeDataFetchFailed = 62;
	public static final int kEventUserFilesSyncInitiated = 63;
	public static final int kEventUserFilesSyncSuccess = 64;
	public static final int kEventUserFilesSyncFailed = 65;
	public static final int kEventUserDataRevisionUpdatationSuccess = 66;
	public static final int kEventUserDataRevisionUpdatationFailed = 67;
	public static final int kEventUserGameFilesSyncInitiated = 68;
	public static final int kEventUserGameFilesSyncSuccess = 69;
	public static final int kEventUserGameFilesSyncFailed = 70;
	/**
	 * In both leaderboard fetches the no-result code sits between success and failure (71, 72, 73
	 * and 74, 75, 76), unlike the friend search, where it follows failure.
	 */
	public static final int kEventFetchChallengeModeLeaderBoardDataSuccess = 71;
	public static final int kEventFetchChallengeModeLeaderBoardDataSuccessWithNoResult = 72;
	public static final int kEventFetchChallengeModeLeaderBoardDataFailed = 73;
	public static final int kEventFetchLeaderBoardDataSuccess = 74;
	public static final int kEventFetchLeaderBoardDataSuccessWithNoResult = 75;
	public static final int kEventFetchLeaderBoardDataFailed = 76;
	/**
	 * Guest sign-in results are 77 and 78.
	 */
	public static final int kEventGuestSignInSuccess = 77;
	public static final int kEventGuestSignInFailed = 78;
    
	/**
	 * Coin update, image download and login gift status are three success and failure pairs, 79 to
	 * 84.
	 */
	public static final int kEventCoinUpdationSuccess = 79;
	public static final int kEventCoinUpdationFailed = 80;
	public static final int kEventUserImageDownloadSuccess = 81;
	public static final int kEventUserImageDownloadFailed = 82;
	public static final int kEventUpdateUserLoginGiftStatusSuccess = 83;
	public static final int kEventUpdateUserLoginGiftStatusFailed = 84;
    
	/* Challenge mode blob download */
	public static final int kEventChallengeModeBlobDownloadInitiated = 85;
	public static final int kEventChallengeModeBlobDownloadSuccess = 86;
	public static final int kEventChallengeModeBlobDownloadFailed = 87;
    
	/**
	 * The DLC data fetch pair 88 and 89 comes before the animation download triple 90 to 92.
	 */
	public static final int kEventFetchPlayerAnimationDLCDataSuccess = 88;
	public static final int kEventFetchPlayerAnimationDLCDataFailed = 89;
	public static final int kEventDownloadPlayerAnimInitiated = 90;
	public static final int kEventDownloadPlayerAnimSuccess = 91;
	public static final int kEventDownloadPlayerAnimFailed = 92;
    
	/**
	 * Gift deletion is the pair 93 and 94.
	 */
	public static final int kEventDeleteUserGiftsSuccess = 93;
	public static final int kEventDeleteUserGiftsFailed = 94;
    
	/**
	 * The video ads download is a triple, 95 to 97.
	 */
	public static final int kEventDownloadVideoAdsInitiated = 95;
	public static final int kEventDownloadVideoAdsSuccess = 96;
	public static final int kEventDownloadVideoAdsFailed = 97;
    
	/**
	 * The count fetch is the pair 98 and 99, and participation is 100 and 101 below.
	 */
	public static final int kEventFetchGiftAndFriendRequestCountSuccess = 98;
	public static final int kEventFetchGiftAndFriendRequestCountFailed = 99;
    
	public static final int kEventUserParticipationSuccess = 100;
	public static final int kEventUserParticipationFailed = 101;
    
	/**
	 * The events fetch puts success, no-result and failure at 102, 103 and 104, the same order as
	 * the leaderboard fetches; the squads blob triple 105 to 107 follows.
	 */
	public static final int kEventFetchEventsSuccess = 102;
	public static final int kEventFetchEventsSuccessWithNoResult = 103;
	public static final int kEventFetchEventsFailed = 104;
	public static final int kEventSquadsBlobDownloadInitiated = 105;
	public static final int kEventSquadsBlobDownloadSuccess = 106;
	public static final int kEventSquadsBlobDownloadFailed = 107;
    
	/**
	 * The coin balancing blob download is the triple 108 to 110.
	 */
	public static final int kEventCoinBalancingBlobDownloadInitiated = 108;
	public static final int kEventCoinBalancingBlobDownloadSuccess = 109;
	public static final int kEventCoinBalancingBlobDownloadFailed = 110;
    
	/**
	 * Current and previous contest leaderboard fetches are two pairs, 111 to 114.
	 */
	public static final int kEventFetchContestLeaderBoardDataSuccess = 111;
	public static final int kEventFetchContestLeaderBoardDataFailed = 112;
	public static final int kEventFetchPreviousContestLeaderBoardDataSuccess = 113;
	public static final int kEventFetchPreviousContestLeaderBoardDataFailed = 114;

	/**
	 * Contest gifts mirror the user gift codes: fetch with three outcomes (115 to 117), then the
	 * acknowledgement pair 118 and 119.
	 */
	public static final int kEventFetchContestUserGiftsSuccess = 115;
	public static final int kEventFetchContestUserGiftsFailed = 116;
	public static final int kEventFetchContestUserGiftsSuccessWithNoResult = 117;
	public static final int kEventAcknowledgeContestUserGiftsSuccess = 118;
	public static final int kEventAcknowledgeContestUserGiftsFailed = 119;
    
	/**
	 * Two more blob download triples follow: 120 to 122 and 123 to 125.
	 */
	public static final int kEventNotificationBlobDownloadInitiated = 120;
	public static final int kEventNotificationBlobDownloadSuccess = 121;
	public static final int kEventNotificationBlobDownloadFailed = 122;
    
	public static final int kEventChallengeModeLBBlobDownloadInitiated = 123;
	public static final int kEventChallengeModeLBBlobDownloadSuccess = 124;
	public static final int kEventChallengeModeLBBlobDownloadFailed = 125;
    
	/**
	 * User rank fetch and rank recalculation are the pairs 126 and 127, and 128 and 129.
	 */
	public static final int kEventFetchUserRankChallengeModeSuccess = 126;
	public static final int kEventFetchUserRankChallengeModeFailed = 127;
    
	public static final int kEventRecalculateRanksChallengeModeSuccess = 128;
	public static final int kEventRecalculateRanksChallengeModeFailed = 129;
    
	/**
	 * Here the order flips: Success is 131 and Failed is 130, so a receiver must compare against
	 * the names and not assume success holds the lower value.
	 */
	public static final int kEventRCPLChallengeModeLBUpdateSuccess = 131;
	public static final int kEventRCPLChallengeModeLBUpdateFailed = 130;
	/**
	 * An LB blob triple 132 to 134, a rank fetch pair 135 and 136, and a challenge blob triple 137
	 * to 139 follow in the usual order.
	 */
	public static final int kEventRCPLChallengeModeLBBlobDownloadInitiated = 132;
	public static final int kEventRCPLChallengeModeLBBlobDownloadSuccess = 133;
	public static final int kEventRCPLChallengeModeLBBlobDownloadFailed = 134;
	public static final int kEventFetchUserRankRCPLChallengeLBSuccess = 135;
	public static final int kEventFetchUserRankRCPLChallengeLBFailed = 136;
	public static final int kEventRCPLChallengeBlobDownloadInitiated = 137;
	public static final int kEventRCPLChallengeBlobDownloadSuccess = 138;
	public static final int kEventRCPLChallengeBlobDownloadFailed = 139;
    
	/**
	 * The pre-logout upload is the triple 140 to 142.
	 */
	public static final int kEventPreLogoutFileUploadInitiated = 140;
	public static final int kEventPreLogoutFileUploadSuccess = 141;
	public static final int kEventPreLogoutFileUploadFailed = 142;
    
	/**
	 * A blob download triple 143 to 145 is followed by two pairs, 146 and 147, and 148 and 149.
	 */
	public static final int kEventGlobalLeaderboardBlobDownloadInitiated = 143;
	public static final int kEventGlobalLeaderboardBlobDownloadSuccess = 144;
	public static final int kEventGlobalLeaderboardBlobDownloadFailed = 145;
	public static final int kEventFetchUserAllStatsSuccessful = 146;
	public static final int kEventFetchUserAllStatsFailed = 147;
	public static final int kEventRCPLLeaderBoardTimeSuccessful = 148;
	public static final int kEventRCPLLeaderBoardTimeFailed = 149;

	/**
	 * The in-house ads fetch is the pair 150 and 151.
	 */
	public static final int kEventFetchInhouseAdsSuccess = 150;
	public static final int kEventFetchInhouseAdsFailed = 151;
    
	/* COD data download */
	public static final int kEventCODBlobDownloadInitiated = 152;
	public static final int kEventCODBlobDownloadSuccess = 153;
	public static final int kEventCODBlobDownloadFailed = 154;
    
	/*Google leader board fetch*/
	public static final int kEventFetchGoogleLeaderboardSuccess = 156;
	/**
	 * Success takes 156 and Failed takes 155, the reverse of the usual order, with the no-result
	 * code after both at 157.
	 */
	public static final int kEventFetchGoogleLeaderboardFailed = 155;
	public static final int kEventFetchGoogleLeaderboardWithNoResult = 157;
	
	/* Gift fetch/acknowledge */
	public static final int kEventFetchVodafoneUGiftsSuccess = 158;
	/**
	 * The gift fetch has three outcomes in the usual order, 158 to 160, followed by the
	 * acknowledgement pair 161 and 162 and the SMS pair 163 and 164.
	 */
	public static final int kEventFetchVodafoneUGiftsFailed = 159;
	public static final int kEventFetchVodafoneUGiftsSuccessWithNoResult = 160;
	
	public static final int kEventAcknowledgeVodafoneUGiftSuccess = 161;
	public static final int kEventAcknowledgeVodafoneUGiftFailed = 162;
	
	public static final int kEventSMSSendingSuccess = 163;
	public static final int kEventSMSSendingFailed = 164;
	
    /**
     * Failed again holds the lower value: 165 is failed and 166 success, and the same holds for
     * the player id pair 167 and 168 below.
     */
    public static final int kEventVodafoneUGoogleLeaderboardSubmitSuccess = 166;
    public static final int kEventVodafoneUGoogleLeaderboardSubmitFailed = 165;
    
    public static final int kEventUpdateGooglePlayerIdSuccess = 168;
    public static final int kEventUpdateGooglePlayerIdFailed = 167;
    
    /* EULA accepted/decline */
    public static final int kEventVodafoneUEULAAccepted = 169;
    /**
     * Acceptance and decline are the two outcomes of one choice, 169 and 170.
     */
    public static final int kEventVodafoneUEULADeclined = 170;
    
    /* BattleBlob sync/fetch events */
    public static final int kEventCreateBattleSuccess = 171;
    /**
     * Battle creation and status update are pairs, 171 to 174.
     */
    public static final int kEventCreateBattleFailed = 172;
    
    public static final int kEventUpdateBattleStatusSuccess = 173;
    public static final int kEventUpdateBattleStatusFailed = 174;
    
    /**
     * The battles fetch uses success, no-result, failed at 175, 176, 177.
     */
    public static final int kEventFetchBattlesSuccess = 175;
    public static final int kEventFetchBattlesSuccessWithNoResult = 176;
    public static final int kEventFetchBattlesFailed = 177;
    
    /**
     * Leaderboard update and auction session update are the pairs 178 and 179, and 180 and 181.
     */
    public static final int kEventUpdateKazoolinkLeaderboardSuccess = 178;
    public static final int kEventUpdateKazoolinkLeaderboardFailed = 179;
    
    /* Auction Data sync/fetch events*/
    public static final int kEventUpdateAuctionSessionDataSuccess = 180;
    public static final int kEventUpdateAuctionSessionDataFailed = 181;
    
    /**
     * Sign-in results are 182 and 183.
     */
    public static final int kEventGameCenterSigninSuccessful = 182;
    public static final int kEventGameCenterSigninFailed = 183;
    
    /* Battle country stat sync/fetch events */
    public static final int kEventUpdateBattleCountryStatSuccess = 184;
    /**
     * The country stat update is a pair, 184 and 185, and its fetch has three outcomes, 186 to
     * 188.
     */
    public static final int kEventUpdateBattleCountryStatFailed = 185;
    
    public static final int kEventFetchBattleCountryStatSuccess = 186;
    public static final int kEventFetchBattleCountryStatWithNoResult = 187;
    public static final int kEventFetchBattleCountryStatFailed = 188;
      
	/**
	 * Login-type codes start again at 0; value 4 names a reward rather than a login type but
	 * shares the same numbering.
	 */
	public static final int kUserCustomLogin = 0;
	public static final int kUserFacebookLogin = 1;
	public static final int kUserGoogleLogin = 2;
	public static final int kUserGuestLogin = 3;
	public static final int kWelcomeReward = 4;

    /**
     * Room and connection states are numbered 0 to 9; like the login codes they overlap the event
     * values, so they only make sense where a receiver expects a state.
     */
    public static final int creating_room = 0;
    public static final int created_room = 1;
    public static final int player_invited = 2;
    public static final int player_joined = 3;
    public static final int connection_established = 4;
    public static final int starting_game = 5;
    public static final int player_left_room = 6;
    public static final int connection_failed  = 7;
    public static final int cancelled_player_selection = 8;  
    public static final int invite_expired = 9;
}
