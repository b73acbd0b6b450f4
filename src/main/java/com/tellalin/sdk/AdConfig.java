/*
 * Describes one ad request as a value object. createWith fills the placement name, reward flag and
 * format, and callers set size, iga type and player kinds afterwards. equals and hashCode cover
 * the same eight fields, so equal configs match in hashed collections. cloneConfig gives a
 * field-by-field copy.
 */
package com.tellalin.sdk;

import com.tellalin.sdk.adnetworks.AdFormat;
import com.tellalin.sdk.enums.OutStreamVideoType;
import com.tellalin.sdk.pokktnativead.TellalinNativeAdType;

import java.io.Serializable;
import java.util.Objects;

/**
 * One ad request: placement, format, reward, container size and the kind of player. Configs are
 * compared by value.
 */
public class AdConfig implements Serializable, Cloneable {
    public static final long serialVersionUID = 1L;
    /**
     * Defaults to an empty string rather than null, though createWith can still store null.
     */
    public String screenName = "";
    public AdFormat adFormat;
    public boolean isRewarded;
    public int sWidth;
    public int sHeight;
    public String igaType;
    public OutStreamVideoType outStreamVideoType = OutStreamVideoType.NONE;
    /**
     * NONE stays in place unless a caller sets a type, as NativeAd.requestNativeAd does for native
     * requests.
     */
    public TellalinNativeAdType tellalinNativeAdType = TellalinNativeAdType.NONE;

    public static AdConfig createWith(String screenName, boolean isRewarded, AdFormat adFormat) {
        AdConfig config = new AdConfig();
        config.screenName = screenName;
        config.isRewarded = isRewarded;
        config.adFormat = adFormat;
        return config;
    }

    public AdConfig cloneConfig() {
        try {
            // Object.clone copies each field, so the copy shares the String and enum values; those
            // are immutable, so edits to one config never change the other.
            return (AdConfig) super.clone();
        } catch (CloneNotSupportedException e) {
            // This cannot happen because the class implements Cloneable; wrapping it unchecked
            // spares callers a try block.
            throw new IllegalStateException(e);
        }
    }

    public String toStringForLog() {
        return "[screen: " + screenName + ", format: " + adFormat + ", rewarded: " + isRewarded + ", size: " + sWidth
                + "x" + sHeight + ", iga: " + igaType + ", outstream: " + outStreamVideoType + ", native: "
                + tellalinNativeAdType + "]";
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof AdConfig)) return false;
        AdConfig c = (AdConfig) o;
        // Enums are compared with ==, and strings through Objects.equals so that two null screen
        // names or iga types match.
        return isRewarded == c.isRewarded && sWidth == c.sWidth && sHeight == c.sHeight && adFormat == c.adFormat
                && Objects.equals(screenName, c.screenName) && Objects.equals(igaType, c.igaType)
                && outStreamVideoType == c.outStreamVideoType && tellalinNativeAdType == c.tellalinNativeAdType;
    }

    @Override
    public int hashCode() {
        // Hashes exactly the fields equals compares, so equal configs always get equal hashes.
        return Objects.hash(screenName, adFormat, isRewarded, sWidth, sHeight, igaType, outStreamVideoType, tellalinNativeAdType);
    }
}
