/*
 * Downloads campaign assets from the test server with three downloaders and checks both the
 * callbacks and the cache. Every callback appends to answers: progress as Doubles, failures as
 * strings, and results as a File, Bitmap or HTML string. last() waits for a new entry that is not
 * progress. The first test caches the video and compares its bytes with the served file, then
 * fetches the end-card image and page twice each, with hit counts showing the second fetch never
 * reaches the server. The second test checks that a missing file ends in failure and leaves
 * nothing behind.
 */
package com.tellalin.sdk.net;

import static com.tellalin.sdk.AdServerRule.await;
import static org.junit.Assert.*;

import android.graphics.Bitmap;

import com.tellalin.sdk.AdServerRule;
import com.tellalin.sdk.adnetworks.AdFormat;
import com.tellalin.sdk.models.adcampaign.AdCampaign;
import com.tellalin.sdk.utils.CacheUtils;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class DownloadTest {
    @Rule
    public final AdServerRule rule = new AdServerRule();
    private final List<Object> answers = new ArrayList<>();

    private AssetDownloader.DownloadCallback downloadCallback() {
        return new AssetDownloader.DownloadCallback() {
            @Override
            public void onProgress(double progress) {
                answers.add(progress);
            }

            @Override
            public void onFailure(Object error) {
                answers.add("failed: " + error);
            }

            @Override
            public void onSuccess(Object filePath) {
                answers.add(new File((String) filePath));
            }
        };
    }

    private Object last() throws Exception {
        int size = answers.size();
        // Counting from the size before the wait means an earlier answer is never returned, and
        // skipping Doubles makes the wait end only on a success or failure entry.
        await(() -> answers.size() > size && !(answers.get(answers.size() - 1) instanceof Double));
        return answers.get(answers.size() - 1);
    }

    private long hits(String path) {
        // Counts only hits whose path equals the argument exactly.
        return rule.server.hits().stream().filter(path::equals).count();
    }

    @Test
    public void mediaAndPagesAreDownloadedIntoTheCacheAndFoundThereAgain() throws Exception {
        AdCampaign campaign = rule.campaign("Video", true, AdFormat.VIDEO);
        String video = campaign.getCampaignFormUrl(), dir = CacheUtils.getCacheDirectory();
        assertFalse(CacheUtils.isCached(rule.context, video, "Tellalin", dir));
        // The file is named after the campaign's local video path, so the download lands where
        // isCached looks for it.
        String name = new File(campaign.getVideoUrl(rule.context, "Tellalin")).getName();
        new AssetDownloader(rule.context, video, name, dir, downloadCallback()).execute();
        File file = (File) last();
        // The entry just before the File is the final progress report, which must be exactly
        // 100.0.
        assertEquals(100.0, answers.get(answers.size() - 2));
        assertTrue(CacheUtils.isCached(rule.context, video, "Tellalin", dir));
        // The served video file is read from stubs/adserver relative to the working directory.
        assertArrayEquals(Files.readAllBytes(new File("stubs/adserver/creative/video.mp4").toPath()), Files.readAllBytes(file.toPath()));

        // Two rounds: the first fetches from the server, and the second must be answered without a
        // new request, as the hit counts of 1 below require.
        for (int i = 0; i < 2; i++) {
            new ImageDownloader(rule.context, campaign.getCard(1).getResourceUrl(), new ImageDownloader.ImageDownloadListener() {
                @Override
                public void onSuccess(Object bitmap) {
                    answers.add(bitmap);
                }

                @Override
                public void onFailure(String message) {
                    answers.add(message);
                }
            }).execute();
            // The served card image is 64 pixels wide.
            assertEquals(64, ((Bitmap) last()).getWidth());
            new HtmlPrefetcher(rule.context, campaign.getCard(2).getResourceUrl(), new HtmlPrefetcher.HtmlPrefetchListener() {
                @Override
                public void onSuccess(Object html) {
                    answers.add(html);
                }

                @Override
                public void onFailure(Object error) {
                    answers.add(error);
                }
            }).execute();
            String html = (String) last();
            // The prefetched page must contain the end-card heading followed by a link that is
            // absolute, built on the test server's address.
            assertTrue(html, html.contains("Placeholder end card</h2><a href=\"" + rule.server.url() + "/click/end-card\""));
        }
        assertEquals(1, hits("/creative/card.png"));
        assertEquals(1, hits("/creative/page.html"));
    }

    @Test
    public void missingMediaIsAFailureAndLeavesNoFile() throws Exception {
        String dir = CacheUtils.getCacheDirectory();
        new AssetDownloader(rule.context, rule.server.url() + "/creative/missing.mp4", "missing.mp4", dir, downloadCallback()).execute();
        String error = (String) last();
        assertTrue(error, error.startsWith("failed: HTTP 404"));
        // After a 404 neither the final name nor its .part file may remain in the cache directory.
        assertFalse(new File(dir, "missing.mp4").exists() || new File(dir, "missing.mp4.part").exists());
    }
}
