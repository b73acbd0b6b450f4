/*
 * Holds one verification vendor entry as CampaignRequest parses it: each field is the answer's
 * text for that key, or null when the key is missing or JSON null.
 */
package com.tellalin.sdk.measurement;

import java.io.Serializable;

/**
 * A viewability verification vendor of a campaign.
 */
public class MeasurementProvider implements Serializable {
    public static final long serialVersionUID = 1L;
    public String vendorKey;
    public String resourceUrl;
    public String verificationParameters;

    public String getVendorKey() {
        return vendorKey;
    }

    public String getResourceUrl() {
        return resourceUrl;
    }

    public String getVerificationParameters() {
        return verificationParameters;
    }
}
