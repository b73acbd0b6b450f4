/*
 * Checks that an end card's tracker requests reach the rule's local ad server with their macros
 * filled in, and that a replayed campaign sends none of the card's own trackers.
 */
package com.tellalin.sdk.net;

import static org.junit.Assert.*;

import com.tellalin.sdk.AdConfig;
import com.tellalin.sdk.AdServerRule;
import com.tellalin.sdk.adnetworks.AdFormat;
import com.tellalin.sdk.adnetworks.AdNetworkInfo;
import com.tellalin.sdk.enums.TellalinEvents;
import com.tellalin.sdk.models.adcampaign.AdCampaign;
import com.tellalin.sdk.userinterface.card.ImageCard;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class TrackerRequestTest {
    @Rule
    public final AdServerRule rule = new AdServerRule();

    /**
     * Builds an end card for the campaign, listed under the network info's name and given a config
     * made from the same "Video", true, VIDEO arguments the tests use to request the campaign.
     */
    private ImageCard endCard(AdCampaign campaign) {
        AdNetworkInfo info = new AdNetworkInfo();
        info.name = "Tellalin";
        return new ImageCard(rule.context, false, null, campaign, info, AdConfig.createWith("Video", true, AdFormat.VIDEO));
    }

    @Test
    public void trackersFireWithTheirMacrosFilledInAndReachTheServer() throws Exception {
        AdCampaign campaign = rule.campaign("Video", true, AdFormat.VIDEO);
        ImageCard card = endCard(campaign);
        // The at= time expected in the hit below depends on this remaining time, so a change to
        // one needs a change to the other.
        card.remainingMillis = 4000;
        card.dispatchEvent(TellalinEvents.VIDEO_EVENT_END_CARD_VIEW);
        assertEquals("/track/video-rewarded/endCardView?asset=" + campaign.getCampaignFormUrl() + "&at=00:00:06.000&app=cricket",
                rule.awaitHit("/track/video-rewarded/endCardView"));
    }

    @Test
    public void replaysFireNoCardTrackers() throws Exception {
        AdCampaign campaign = rule.campaign("Video", true, AdFormat.VIDEO);
        campaign.isReplay = true;
        endCard(campaign).dispatchEvent(TellalinEvents.VIDEO_EVENT_END_CARD_CLOSE);
        // The close event should send nothing for a replay, so after this tracker's hit arrives
        // and a 100 ms pause lets any later hits land, a card tracker would push the count above
        // two.
        new TrackerRequest(rule.context, rule.server.url() + "/track/last", campaign.getOfferId()).execute();
        rule.awaitHit("/track/last");
        Thread.sleep(100);
        assertEquals(2, rule.server.hits().size());
    }
}
