/*
 * Checks the gesture controller against gesture data downloaded from the test server. Before each
 * test it builds a host activity with a FrameLayout parent and installs a listener that writes
 * each callback into heard. It also registers media info for the background sound, then has the
 * controller download and unpack a gestures zip, waiting until the gestures file exists and the
 * zip is gone. Tests then initialise with the campaign's gesture info and start a gesture with a
 * time limit. They feed synthetic strokes into the overlay the controller places in the parent and
 * compare the callback sequence and the tracker hits.
 */
package com.tellalin.sdk.gesture;

import static com.tellalin.sdk.AdServerRule.await;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.gesture.GestureOverlayView;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.tellalin.sdk.AdServerRule;
import com.tellalin.sdk.adnetworks.AdFormat;
import com.tellalin.sdk.models.adcampaign.AdCampaign;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class GestureControllerTest {
    /**
     * Six points along y = 200 from x = 40 to 440 make a straight horizontal stroke, which the
     * tests expect to match the gesture named line.
     */
    private static final float[][] LINE = {{40, 200}, {120, 200}, {200, 200}, {280, 200}, {360, 200}, {440, 200}};
    /**
     * Eleven points zigzag between y = 120 and 200 over the same x range, and the tests expect
     * them not to match line.
     */
    private static final float[][] ZIGZAG = {{40, 200}, {80, 160}, {120, 120}, {160, 160}, {200, 200}, {240, 160},
            {280, 120}, {320, 160}, {360, 200}, {400, 160}, {440, 120}};
    @Rule
    public final AdServerRule rule = new AdServerRule();
    private final List<String> heard = new ArrayList<>();
    private final GestureController controller = new GestureController();
    private FrameLayout parent;
    private Activity activity;
    private AdCampaign campaign;

    private void draw(float[][] points) {
        // The overlay is the second child of the parent's first child, so this cast fails if the
        // controller's view is absent or laid out differently.
        GestureOverlayView overlay = (GestureOverlayView) ((ViewGroup) parent.getChildAt(0)).getChildAt(1);
        long down = SystemClock.uptimeMillis();
        for (int i = 0; i < points.length; i++) {
            // DOWN on the first point, UP on the last and MOVE in between, spaced 20 ms apart, so
            // LINE spans 0 to 100 ms after down.
            int action = i == 0 ? MotionEvent.ACTION_DOWN : i == points.length - 1 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
            overlay.dispatchTouchEvent(MotionEvent.obtain(down, down + 20 * i, action, points[i][0], points[i][1], 0));
        }
        // 800 ms of looper time lets recognition and its callbacks run before the caller checks
        // anything.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(800));
    }

    @Before
    public void loadGestures() throws Exception {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        parent = new FrameLayout(activity);
        activity.setContentView(parent);
        controller.setParent(parent);
        controller.setListener(new GestureController.GestureListener() {
            public void onInitialised() {
                heard.add("initialised");
            }

            public void onInitFailed(String error) {
                heard.add("init failed");
            }

            public void onGestureStarted() {
                heard.add("started");
            }

            public void onGestureSucceeded(String gestureName) {
                heard.add("succeeded " + gestureName);
            }

            public void onGestureFailed(String gestureName) {
                heard.add("failed " + gestureName);
            }

            public void onGestureEnded() {
                heard.add("ended");
            }
        });
        String data = activity.getCacheDir() + "/pkt_gestures/gestures_data/";
        // Robolectric's MediaPlayer can only prepare sources it has media info for, so the
        // unpacked background sound is given a 500 ms duration and no preparation delay.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(data + "bg_humm.mp3"), new ShadowMediaPlayer.MediaInfo(500, 0));
        // Initialising with empty gesture info before any data is loaded triggers onInitFailed,
        // which is why every expected list starts with init failed.
        controller.initGestures(activity, "{}", "none");
        controller.loadGestureData(activity, rule.server.url() + "/creative/gestures.zip");
        // Download and unzip run in the background, so await polls until the gestures file appears
        // and the temporary zip has been deleted.
        await(() -> new File(data + "gestures").exists() && !new File(activity.getCacheDir(), "pkt_gestures_data.zip").exists());
        campaign = rule.campaign("Gesture", false, AdFormat.VIDEO);
    }

    @Test
    public void drawnStrokeIsMatchedAgainstTheDownloadedGesturesAndFiresItsTracker() throws Exception {
        controller.initGestures(activity, campaign.getGestureInfo(), campaign.getOfferId());
        controller.startGesture(1900);
        // isActive stays false after startGesture(1900), so the accepted limit lies above 1900,
        // and 2100 is accepted.
        assertFalse(controller.isActive());
        controller.startGesture(2100);
        draw(LINE);
        // awaitHit waits for the first hit under /track/gesture/, and it must be the success path.
        assertEquals("/track/gesture/success", rule.awaitHit("/track/gesture/"));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));

        // Initialising again starts a second round on the same downloaded data.
        controller.initGestures(activity, campaign.getGestureInfo(), campaign.getOfferId());
        controller.startGesture(2100);
        draw(ZIGZAG);
        assertEquals("/track/gesture/failure", rule.awaitHit("/track/gesture/failure"));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(List.of("init failed", "initialised", "started", "succeeded line", "ended",
                "initialised", "started", "failed line", "ended"), heard);
        // Once both rounds have ended, the controller's view has been removed from the parent.
        assertEquals(0, parent.getChildCount());
    }

    @Test
    public void strokeDrawnWhileTheResultShowsIsIgnored() throws Exception {
        controller.initGestures(activity, campaign.getGestureInfo(), campaign.getOfferId());
        controller.startGesture(2100);
        draw(LINE);
        // draw idles only 800 ms, so the zigzag arrives while the first result is still showing,
        // and it adds no started, succeeded or failed callback.
        draw(ZIGZAG);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(List.of("init failed", "initialised", "started", "succeeded line", "ended"), heard);
    }

    @Test
    public void gestureStartedWithoutAParentEndsWhenItsTimeRunsOut() throws Exception {
        controller.setParent(null);
        controller.initGestures(activity, campaign.getGestureInfo(), campaign.getOfferId());
        controller.startGesture(2100);
        // With no parent there is no overlay to draw on, so 8 seconds of looper time let the 2100
        // limit lapse and only ended follows started.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(8));
        assertEquals(List.of("init failed", "initialised", "started", "ended"), heard);
    }
}
