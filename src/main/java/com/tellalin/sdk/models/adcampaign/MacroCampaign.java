package com.tellalin.sdk.models.adcampaign;

import java.util.HashMap;
import java.util.Map;

/**
 * A campaign with extra macro values to put into its tracker URLs.
 */
public class MacroCampaign extends AdCampaign {
    public HashMap<String, String> macroValues = new HashMap<>();

    public Map<String, String> getMacroValues() {
        return macroValues;
    }
}
