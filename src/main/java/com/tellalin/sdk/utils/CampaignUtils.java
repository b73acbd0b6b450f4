package com.tellalin.sdk.utils;

import com.tellalin.sdk.models.adcampaign.AdCampaign;

public class CampaignUtils {
    public static boolean hasCard(AdCampaign campaign, int cardType) {
        return campaign != null && campaign.getCard(cardType) != null;
    }

    /**
     * True when the campaign's mode flags include the given flag.
     */
    public static boolean hasMode(AdCampaign campaign, int flag) {
        return campaign != null && (campaign.mode & flag) != 0;
    }
}
