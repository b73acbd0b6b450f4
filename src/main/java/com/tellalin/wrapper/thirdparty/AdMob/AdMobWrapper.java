package com.tellalin.wrapper.thirdparty.AdMob;

import android.content.Context;

import com.tellalin.TellalinAds;

/**
 * What the AdMob adapters share.
 */
public class AdMobWrapper {
    /**
     * Whether GDPR applies, from the adapter's server parameter TELLALIN_GDPR_APPLICABLE.
     */
    public static boolean gdprApplicable = false;

    /**
     * The adapter may run only when the SDK is bundled.
     */
    public static boolean canInitialize() {
        try {
            Class.forName("com.tellalin.TellalinAds");
            return true;
        } catch (Throwable t) {
            return false;
        }
    }

    /**
     * The adapter is built together with this SDK, so the versions always match.
     */
    public static boolean isAdapterVersionMatching() {
        return true;
    }

    /**
     * Applies the adapter's GDPR setting before each request.
     */
    public static void prepareRequest(Context context) {
        TellalinAds.getDataAccessConsent().isGDPRApplicable = gdprApplicable;
    }
}
