/*
 * Requests campaigns from the test ad server through AdServerRule and checks how responses are
 * parsed into AdCampaign objects. The checks cover offer, media URL, timings, reward, replay mode,
 * macro values, cards and their trackers, progress offsets, extra actions, interstitial creative
 * and measurement vendors. A rewarded video comes back as a MacroCampaign, while a plain one does
 * not. It also checks that the security key and third-party user id go out in the campaign query,
 * and that an unknown screen or an empty server address is answered with an error string instead
 * of a campaign.
 */
package com.tellalin.sdk.net;

import static org.junit.Assert.*;

import com.tellalin.sdk.AdConfig;
import com.tellalin.sdk.AdManager;
import com.tellalin.sdk.AdServerRule;
import com.tellalin.sdk.adnetworks.AdFormat;
import com.tellalin.sdk.models.adcampaign.AdCampaign;
import com.tellalin.sdk.models.adcampaign.MacroCampaign;
import com.tellalin.sdk.utils.TellalinStorage;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CampaignRequestTest {
    @Rule
    public final AdServerRule rule = new AdServerRule();

    @Test
    public void campaignForScreenAndFormatComesBackWithCardsTrackersAndCreatives() throws Exception {
        AdCampaign rewarded = rule.campaign("Video", true, AdFormat.VIDEO);
        String server = rule.server.url();
        assertEquals("video-rewarded", rewarded.getOfferId());
        assertEquals(server + "/creative/video.mp4", rewarded.getCampaignFormUrl());
        assertEquals(5, rewarded.getSkip());
        assertEquals(8, rewarded.getGratificationTime());
        // vc is compared as a floating value with a delta of 0, so it must be exactly 10.
        assertEquals(10, rewarded.getVc(), 0);
        assertEquals(AdCampaign.ReplayMode.REPLAY_MODE_END_CARD, rewarded.getReplayMode());
        assertEquals("cricket", ((MacroCampaign) rewarded).getMacroValues().get("APPID"));
        // getCard takes a card number: card 1 carries an image resource URL, and card 2 carries
        // its own trackers keyed by event name.
        assertEquals(1, rewarded.getCard(1).getCardType());
        assertEquals(server + "/creative/card.png", rewarded.getCard(1).getResourceUrl());
        assertEquals(2, rewarded.getCard(2).getContentType());
        assertEquals(50, rewarded.getCard(2).getPrefetchThreshold());
        assertEquals(server + "/track/video-rewarded/endCardClose", rewarded.getCard(2).getTrackers().get("endCardClose").get(0).getUrl());
        // Tracker offsets are Integers: progress carries 3000, and complete carries none, which
        // comes back as null.
        assertEquals(Integer.valueOf(3000), rewarded.getTrackers().get("progress").get(0).getOffset());
        assertNull(rewarded.getTrackers().get("complete").get(0).getOffset());

        AdCampaign plain = rule.campaign("Video", false, AdFormat.VIDEO);
        assertFalse(plain instanceof MacroCampaign);
        // The plain campaign has no card 1, and getCard answers null instead of throwing.
        assertNull(plain.getCard(1));
        assertEquals(server + "/click/video-action", plain.getVideoExtraActions().get(0).getClickUrl());

        AdCampaign interstitial = rule.campaign("Interstitial", false, AdFormat.INTERSTITIAL);
        assertTrue(interstitial.getInterstitialCreative(rule.context).contains("Placeholder interstitial"));
        assertEquals("placeholder-vendor", interstitial.getMeasurementProviderModelList().get(0).getVendorKey());
        assertTrue(interstitial.getVideoExtraActions().isEmpty());

        AdConfig hoarding = AdConfig.createWith("Stadium", false, AdFormat.BRANDING);
        // A branding request has igaType set to choose the in-game asset, and request returns
        // Object, so the result is cast.
        hoarding.igaType = "HOARDING";
        assertEquals("iga-hoarding", ((AdCampaign) rule.request(hoarding)).getOfferId());
    }

    @Test
    public void requestCarriesTheSecurityKeyAndThirdPartyUserId() throws Exception {
        AdManager.getInstance().securityKey = "key-1";
        AdManager.getInstance().thirdPartyUserId = "user-1";
        rule.campaign("Video", true, AdFormat.VIDEO);
        // Both parameters must appear next to each other, in this order and with an ampersand on
        // each side, inside the query of the recorded /campaign hit.
        assertTrue(rule.awaitHit("/campaign").contains("&securityKey=key-1&thirdPartyUserId=user-1&"));
    }

    @Test
    public void unknownScreenOrNoServerAddressIsAFailure() throws Exception {
        Object answer = rule.request(AdConfig.createWith("Nowhere", false, AdFormat.VIDEO));
        // A failed request returns its error as a String, here carrying the HTTP 404 status.
        assertTrue(answer.toString(), answer instanceof String && answer.toString().contains("HTTP 404"));

        TellalinStorage.getStore(rule.context).setServerUrl("");
        answer = rule.request(AdConfig.createWith("Video", true, AdFormat.VIDEO));
        assertTrue(answer.toString(), answer.toString().endsWith("no ad server address set"));
    }
}
