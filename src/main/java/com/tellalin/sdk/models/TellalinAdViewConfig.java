/*
 * Holds the publisher's player settings as public fields with getters. Only audio and the default
 * skip time have setters; every other setting is changed by writing its field. Audio, skipping,
 * muting and skip confirmation start enabled, feedback collection starts off, and the default skip
 * time starts at 0.
 */
package com.tellalin.sdk.models;

/**
 * The publisher's player settings. Empty texts make the player use its own defaults.
 */
public class TellalinAdViewConfig {
    public boolean audioEnabled = true;
    public int defaultSkipTime;
    public boolean shouldAllowSkip = true;
    public boolean shouldAllowMute = true;
    public boolean shouldSkipConfirm = true;
    public boolean shouldCollectFeedback;
    /**
     * The texts start as empty strings rather than null, so callers can test isEmpty() without a
     * null check first.
     */
    public String skipConfirmMessage = "";
    public String skipConfirmYesLabel = "";
    public String skipConfirmNoLabel = "";
    public String skipTimerMessage = "";
    public String incentiveMessage = "";

    public boolean isAudioEnabled() {
        return audioEnabled;
    }

    public void setAudioEnabled(boolean audioEnabled) {
        this.audioEnabled = audioEnabled;
    }

    public int getDefaultSkipTime() {
        return defaultSkipTime;
    }

    public void setDefaultSkipTime(int defaultSkipTime) {
        this.defaultSkipTime = defaultSkipTime;
    }

    public boolean getShouldAllowSkip() {
        return shouldAllowSkip;
    }

    public boolean getShouldAllowMute() {
        return shouldAllowMute;
    }

    public boolean getShouldSkipConfirm() {
        return shouldSkipConfirm;
    }

    public boolean getShouldCollectFeedback() {
        return shouldCollectFeedback;
    }

    public String getSkipConfirmMessage() {
        return skipConfirmMessage;
    }

    public String getSkipConfirmYesLabel() {
        return skipConfirmYesLabel;
    }

    public String getSkipConfirmNoLabel() {
        return skipConfirmNoLabel;
    }

    public String getSkipTimerMessage() {
        return skipTimerMessage;
    }

    public String getIncentiveMessage() {
        return incentiveMessage;
    }
}
