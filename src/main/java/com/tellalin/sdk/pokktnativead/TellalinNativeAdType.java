package com.tellalin.sdk.pokktnativead;

import androidx.annotation.Keep;

import com.tellalin.sdk.adnetworks.AdFormat;

/**
 * Types of native ads.
 */
@Keep
public enum TellalinNativeAdType {
    NONE(0),
    VIDEO(1),
    DISPLAY(2);

    public final int value;

    TellalinNativeAdType(int value) {
        this.value = value;
    }

    /**
     * DISPLAY maps to the interstitial format, every other type to video.
     */
    public AdFormat getAdFormat() {
        // This compares the numeric value, so only DISPLAY maps to INTERSTITIAL. NONE falls
        // through to VIDEO.
        if (value == 2) {
            return AdFormat.INTERSTITIAL;
        }
        return AdFormat.VIDEO;
    }

    /**
     * Numeric value of the type.
     */
    public int getValue() {
        return this.value;
    }
}
