/*
 * Loads in-game ad assets for a named category through the public Iga API and checks what the
 * delegate receives. A successful load brings a ready event with a JSON map from asset type to
 * offer id, local file path and extra fields such as height, icon path or click URL. A failed load
 * brings a failure text. sendTracker is also checked to hit the asset's success or failure tracker
 * path.
 */
package com.tellalin.sdk.iga;

import static org.junit.Assert.*;

import com.tellalin.SdkTestBase;
import com.tellalin.TellalinAds;
import com.tellalin.sdk.AdServerRule;

import java.io.File;

import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;

public class IgaAssetLoaderTest extends SdkTestBase {
	@Rule
	public final AdServerRule rule = new AdServerRule();

	@Test
	public void theFourAssetsOfACategoryLoadAndTheirTrackersFire() throws Exception {
		networks(admob(), TELLALIN);
		TellalinAds.Iga.IgaDelegate delegate = recorder(TellalinAds.Iga.IgaDelegate.class);
		TellalinAds.Iga.loadAssets("Stadium", delegate);
		AdServerRule.await(() -> !events.isEmpty());
		String event = events();
		assertTrue(event, event.startsWith("igaAssetsReady(Stadium, {"));
		// The event is recorded as name(category, json), so the JSON runs from the first brace to
		// the end, less the closing parenthesis dropped by length - 1.
		JSONObject assets = new JSONObject(event.substring(event.indexOf('{'), event.length() - 1));
		assertEquals(4, assets.length());
		for (String type : new String[] {"FU", "BANNER", "HOARDING", "COLLECTIBLE"}) {
			JSONObject asset = assets.getJSONObject(type);
			assertEquals("iga-" + type.toLowerCase(), asset.getString("offerId"));
			assertTrue(new File(asset.getString("path")).exists());
		}
		assertEquals(512, assets.getJSONObject("HOARDING").getInt("height"));
		assertTrue(new File(assets.getJSONObject("BANNER").getString("iconPath")).exists());
		assertEquals(rule.server.url() + "/click/iga-fu", assets.getJSONObject("FU").getString("igaFUClickUrl"));

		// A first argument of 1 hits the asset's success tracker and 0 hits its failure tracker.
		TellalinAds.Iga.sendTracker(1, "BANNER");
		rule.awaitHit("/track/iga-banner/success");
		TellalinAds.Iga.sendTracker(0, "FU");
		rule.awaitHit("/track/iga-fu/failure");

		// A category with no assets produces igaAssetsFailed with the fixed message checked below.
		TellalinAds.Iga.loadAssets("Nowhere", delegate);
		AdServerRule.await(() -> !events.isEmpty());
		assertEquals("igaAssetsFailed(Nowhere, assets are not downloaded!)", events());
	}

	@Test
	public void anAssetWhoseIconFailsToDownloadStillReports() throws Exception {
		networks(TELLALIN);
		TellalinAds.Iga.loadAssets("Pavilion", recorder(TellalinAds.Iga.IgaDelegate.class));
		AdServerRule.await(() -> !events.isEmpty());
		String event = events();
		assertTrue(event, event.startsWith("igaAssetsReady(Pavilion, {"));
		// Only the BANNER path is checked, because the point is that the ready event still arrives
		// although this asset's icon download fails.
		JSONObject banner = new JSONObject(event.substring(event.indexOf('{'), event.length() - 1)).getJSONObject("BANNER");
		assertTrue(new File(banner.getString("path")).exists());
	}
}
