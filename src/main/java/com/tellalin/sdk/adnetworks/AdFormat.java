/*
 * Ad kinds a config requests; TellalinNetwork refuses only BANNER.
 */
package com.tellalin.sdk.adnetworks;

public enum AdFormat {
    VIDEO, INTERSTITIAL, BANNER, BRANDING
}
