/*
 * Drives the measurement hub against open-measurement ad sessions and watches what a session
 * publishes into its page. AdPage overrides evaluateJavascript to keep only the argument of each
 * omidBridge.publish call. publish() runs a step, waits for a given number of new publications,
 * then idles the main looper and returns only the new ones. The first test follows one session
 * through start, pause, resume with a moved view, finish and a second registration. The second
 * checks that the WebView a session holds for a plain video view stays reachable while that
 * session lives.
 */
package com.tellalin.sdk.measurement;

import static com.tellalin.sdk.AdServerRule.await;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.os.Looper;
import android.view.View;
import android.webkit.ValueCallback;
import android.webkit.WebView;

import com.iab.omid.library.tellalin.adsession.AdSession;
import com.iab.omid.library.tellalin.b.AdSessionRegistry;
import com.iab.omid.library.tellalin.publisher.AdSessionStatePublisher;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.lang.ref.WeakReference;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class AdSdkHubTest {
    /**
     * An ad page that keeps what the session publishes into it.
     */
    static class AdPage extends WebView {
        /**
         * Publications are written by whatever thread evaluates the script and read by the polling
         * test thread, so the list is synchronised.
         */
        final List<String> published = Collections.synchronizedList(new ArrayList<>());

        AdPage(Context context) {
            super(context);
        }

        @Override
        public void evaluateJavascript(String script, ValueCallback<String> resultCallback) {
            // 38 is the length of the prefix window.omidBridge&&omidBridge.publish( and the
            // closing parenthesis is cut off, leaving only the published argument. super is never
            // called, so no script actually runs.
            if (script.startsWith("window.omidBridge&&omidBridge.publish(")) published.add(script.substring(38, script.length() - 1));
        }
    }

    /**
     * What the step has the queue publish, once count publications have come and the queue is idle.
     */
    private List<String> publish(AdPage page, Runnable step, int count) throws Exception {
        int size = page.published.size();
        step.run();
        await(() -> page.published.size() >= size + count);
        // The short sleep and the looper idle let further publications from the same step land, so
        // the returned list can hold more than count and callers assert its exact size.
        Thread.sleep(50);
        shadowOf(Looper.getMainLooper()).idle();
        return new ArrayList<>(page.published.subList(size, page.published.size()));
    }

    @Test
    public void sessionPublishesItsChangedStatesThroughTheQueueAndEndingClearsIt() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        AdPage page = new AdPage(activity);
        activity.setContentView(page);
        shadowOf(Looper.getMainLooper()).idle();
        AdSdkHub hub = AdSdkHub.getInstance();

        List<String> start = publish(page, () -> hub.startDefaultTracking(page, null), 2);
        assertEquals(2, start.size());
        // The first publication is the state of a page not yet laid out: zero x and size, not
        // visible, any digits for y, and no obstructions.
        assertTrue(start.get(0), start.get(0).matches("\\{\"x\":0,\"y\":\\d+,\"width\":0,\"height\":0,\"visible\":false,\"friendlyObstructions\":\\[]}"));
        assertTrue(start.get(1), start.get(1).startsWith("{\"type\":\"sessionStart\""));

        List<String> pause = publish(page, () -> hub.sendEvent("pause", null), 1);
        assertEquals(1, pause.size());
        assertTrue(pause.get(0), pause.get(0).startsWith("{\"type\":\"pause\""));

        // Moving the page 25 px changes its state, so resume publishes the new geometry, x of 25,
        // before the event, while the earlier pause, with nothing changed, published only the
        // event.
        page.setTranslationX(25);
        List<String> resume = publish(page, () -> hub.sendEvent("resume", null), 2);
        assertEquals(2, resume.size());
        assertTrue(resume.get(0), resume.get(0).startsWith("{\"x\":25,"));
        assertTrue(resume.get(1), resume.get(1).startsWith("{\"type\":\"resume\""));

        List<String> finish = publish(page, hub::finishSession, 1);
        assertEquals(1, finish.size());
        assertTrue(finish.get(0), finish.get(0).startsWith("{\"type\":\"sessionFinish\""));
        // Finishing removes the session from the registry.
        assertTrue(AdSessionRegistry.getInstance().getAdSessions().isEmpty());

        // Registering the page again after finish publishes one state equal to the one sent on
        // resume, since the page has not moved since, and the closing finish ends that session
        // too.
        assertEquals(resume.subList(0, 1), publish(page, () -> hub.registerAdViews(page, null), 1));
        publish(page, hub::finishSession, 1);
    }

    @Test
    public void pageMadeForAVideoViewIsKeptWhileItsSessionLives() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        View video = new View(activity);
        activity.setContentView(video);
        shadowOf(Looper.getMainLooper()).idle();
        AdSdkHub hub = AdSdkHub.getInstance();
        hub.registerAdView(video, null, null);
        List<AdSession> sessions = new ArrayList<>(AdSessionRegistry.getInstance().getAdSessions());
        AdSession session = sessions.get(sessions.size() - 1);
        // The publisher keeps its WebView only through a WeakReference in the private field
        // webView, read here by reflection. The reference must still resolve after System.gc(), so
        // the page stays strongly reachable elsewhere while the session is open.
        Field field = AdSessionStatePublisher.class.getDeclaredField("webView");
        field.setAccessible(true);
        WeakReference<?> held = (WeakReference<?>) field.get(session.getAdSessionStatePublisher());
        System.gc();
        WebView page = (WebView) held.get();
        assertNotNull(page);
        hub.sendEvent("pause", null);
        // getLastEvaluatedJavascript can be null before any script has run, and String.valueOf
        // turns that into text so contains cannot throw.
        await(() -> String.valueOf(shadowOf(page).getLastEvaluatedJavascript()).contains("{\"type\":\"pause\""));
        hub.finishSession();
        await(() -> !AdSessionRegistry.getInstance().getAdSessions().contains(session));
    }
}
