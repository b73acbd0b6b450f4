/*
 * Keeps the logged-in Facebook user's profile, friends lists, app id and last-friend-smashed
 * values in one process-wide instance reached through getInstance. Callers fill it through the
 * setters and read it through getters that return null or an empty value when nothing is stored.
 * setLoggedIn(false) drops only the profile and friends. clearUserData resets every field and also
 * discards the instance, so the next getInstance creates a fresh one.
 */
package org.cocos2dx.NautilusCricket2014;

import android.util.Log;

import java.util.HashSet;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * This class holds onto the user data from Facebook so that we may easily look
 * it up whenever we need to.
 * 
 */
public class FacebookUser {
  public static final String LOGGED_IN_KEY = "logged_in";
  public static final String CURRENT_FB_USER_KEY = "current_fb_user";
  public static final String FRIENDS_KEY = "friends";

  /**
   * Created lazily by getInstance and set back to null by clearUserData.
   */
  public static FacebookUser m_Instance = null;
  public JSONObject currentFBUser = null;
  public JSONArray friends = null;
  public JSONArray invitableFriends = null;
  public boolean loggedIn = false;
  public String fbAppID = null;
  public String lastFriendSmashedID = null;
  public String lastFriendSmashedName = null;
  public boolean hasDeniedFriendPermission = false;

  public static FacebookUser getInstance() {
    if (m_Instance == null) {
      m_Instance = new FacebookUser();
    }
    return m_Instance;
  }

  public void clearUserData() {
    loggedIn = false;
    fbAppID = null;
    currentFBUser = null;
    friends = null;
    invitableFriends = null;
    lastFriendSmashedID = null;
    lastFriendSmashedName = null;
    hasDeniedFriendPermission = false;
    // Code that still holds the old reference keeps the cleared object, while getInstance now
    // returns a new one.
    m_Instance = null;
  }

  public JSONObject getCurrentFBUser() {
    return this.currentFBUser;
  }

  public String getFBAppID() {
    return this.fbAppID;
  }

  /**
   * Returns null when there is no list, when n is at or past the end, or when getJSONObject
   * throws.
   */
  public JSONObject getFriend(final int n) {
    if ((this.friends == null) || (this.friends.length() <= n)) {
      return null;
    }
    try {
      return this.friends.getJSONObject(n);
    } catch (final JSONException err) {
      return null;
    }
  }

  public JSONArray getFriends() {
    return this.friends;
  }

  /**
   * Each friend is re-parsed and serialized into a HashSet, so identical strings collapse into one
   * and order is lost. An element that is not a JSON object ends the loop, and the strings
   * gathered so far are returned.
   */
  public Set<String> getFriendsAsArrayListOfStrings() {
    final Set<String> friendStrings = new HashSet<String>();
    try {
      for (int i = 0; (this.friends != null) && (i < this.friends.length()); i++) {
        final JSONObject jfriend = new JSONObject(
            this.friends.getJSONObject(i).toString());
        friendStrings.add(jfriend.toString());
      }
    } catch (final JSONException e) {
      Log.e("Facebook Error", e.toString());
    }
    return friendStrings;
  }

  /**
   * Returns an empty string when there is no user or no name key. A missing key makes getString
   * throw, and the catch handles it.
   */
  public String getFullName() {
    try {
      if ((this.currentFBUser != null)
          && (this.currentFBUser.getString("name") != null)) {
        return this.currentFBUser.getString("name");
      } else {
        return "";
      }
    } catch (final JSONException err) {
      return "";
    }
  }

  public JSONArray getInvitableFriends() {
    return this.invitableFriends;
  }

  public String getLastFriendSmashedID() {
    return this.lastFriendSmashedID;
  }

  public String getLastFriendSmashedName() {
    return this.lastFriendSmashedName;
  }

  public boolean isLoggedIn() {
    return this.loggedIn;
  }

  public boolean hasDeniedFriendPermission() {
    return this.hasDeniedFriendPermission;
  }

  public void setCurrentFBUser(final JSONObject currentFBUser) {
    this.currentFBUser = currentFBUser;
  }

  public void setFriends(final JSONArray friends) {
    this.friends = friends;
  }

  public void setInvitableFriends(final JSONArray friends) {
    this.invitableFriends = friends;
  }

  /**
   * Logging out clears the profile and friends only. It keeps invitableFriends, fbAppID and the
   * last-friend values; clearUserData resets those too.
   */
  public void setLoggedIn(final boolean loggedIn) {
    this.loggedIn = loggedIn;
    if (!loggedIn) {
      setCurrentFBUser(null);
      setFriends(null);
    }
  }

  public void setLastFriendSmashedID(final String value) {
    this.lastFriendSmashedID = value;
  }

  public void setLastFriendSmashedName(final String value) {
    this.lastFriendSmashedName = value;
  }

  public void setHasDeniedFriendPermission(final boolean denyStatus) {
    this.hasDeniedFriendPermission = denyStatus;
  }
  
  
  public static String getCurrentFbUserKey() {
      return  CURRENT_FB_USER_KEY;
    }

    public static String getFriendsKey() {
      return FRIENDS_KEY;
    }

    public static String getLoggedInKey() {
      return LOGGED_IN_KEY;
    }

    
  
  
}
