package com.tellalin.sdk.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The SDK's persistent settings. Missing texts are "" and missing modes 0, which means "follow the
 * player configuration".
 */
public class TellalinStorage {
    private final SharedPreferences preferences;

    private TellalinStorage(Context context) {
        preferences = context.getSharedPreferences("tellalin_storage", Context.MODE_PRIVATE);
    }

    public static TellalinStorage getStore(Context context) {
        return new TellalinStorage(context);
    }

    private String text(String key) {
        return preferences.getString(key, "");
    }

    public void setGestureDataTimestamp(long timestamp) {
        preferences.edit().putLong("gesture_data_timestamp", timestamp).apply();
    }

    /**
     * Base URL of the ad server (scheme, host and port, such as "http://localhost:8080"); "" until
     * set, and then every request to the server fails.
     */
    public String getServerUrl() {
        return text("server_url");
    }

    public void setServerUrl(String url) {
        preferences.edit().putString("server_url", url).apply();
    }

    public String getAdId() {
        return text("ad_id");
    }

    /**
     * 1 shows the feedback button, -1 hides it.
     */
    public int getFeedbackMode() {
        return preferences.getInt("feedback_mode", 0);
    }

    /**
     * -1 never asks before a skip, 1 asks until the reward time is reached.
     */
    public int getSkipConfirmMode() {
        return preferences.getInt("skip_confirm_mode", 0);
    }

    /**
     * -1 hides the mute button, 1 shows it.
     */
    public int getMuteButtonMode() {
        return preferences.getInt("mute_button_mode", 0);
    }

    public String getSkipMessage() {
        return text("skip_message");
    }

    public String getSkipConfirmMessage() {
        return text("skip_confirm_message");
    }

    public String getSkipConfirmYesLabel() {
        return text("skip_confirm_yes_label");
    }

    public String getSkipConfirmNoLabel() {
        return text("skip_confirm_no_label");
    }

    public String getSkipTimerMessage() {
        return text("skip_timer_message");
    }

    public String getIncentiveMessage() {
        return text("incentive_message");
    }

    public String getNetworkMessage() {
        return text("network_message");
    }

    public String getBrandingImageUrl() {
        return text("branding_image_url");
    }
}
