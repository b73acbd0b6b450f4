package com.tellalin.sdk.adnetworks;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

/**
 * One configured ad network, as the ad server describes it.
 */
public class AdNetworkInfo implements Serializable {
    public static final long serialVersionUID = 1L;
    public String name;
    public boolean isTellalinNetwork;
    /**
     * Server-supplied key/value data (for example "TestDeviceId", "amount", "screens_mapping_data").
     */
    public HashMap<String, Object> customData;

    public String getName() {
        return name;
    }

    public boolean isTellalinNetwork() {
        return isTellalinNetwork;
    }

    public Map<String, Object> getCustomData() {
        return customData;
    }
}
