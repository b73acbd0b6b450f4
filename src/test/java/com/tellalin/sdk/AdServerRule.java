package com.tellalin.sdk;

import static org.junit.Assert.assertNotNull;

import android.content.Context;

import com.iab.omid.library.tellalin.walking.a.TaskQueue;
import com.tellalin.sdk.adnetworks.AdFormat;
import com.tellalin.sdk.measurement.AdSdkHub;
import com.tellalin.sdk.models.adcampaign.AdCampaign;
import com.tellalin.sdk.net.CampaignRequest;
import com.tellalin.sdk.utils.TellalinStorage;
import com.tellalin.stubs.AdServer;

import org.junit.rules.ExternalResource;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.lang.reflect.Field;
import java.util.concurrent.Callable;

/**
 * Starts the ad server stand-in on loopback for a test and points the SDK's server address at it.
 */
public class AdServerRule extends ExternalResource {
    public AdServer server;
    public Context context;

    @Override
    protected void before() throws Throwable {
        server = AdServer.start();
        context = RuntimeEnvironment.getApplication();
        AdManager.getInstance().context = context;
        TellalinStorage.getStore(context).setServerUrl(server.url());
    }

    @Override
    protected void after() {
        server.stop();
    }

    /**
     * Runs the main looper's posted work until the condition holds; fails after five seconds.
     */
    public static void await(Callable<Boolean> condition) throws Exception {
        for (long end = System.currentTimeMillis() + 5000; !condition.call(); Thread.sleep(5)) {
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out");
            ShadowLooper.idleMainLooper();
        }
    }

    /**
     * Waits until the measurement queue, shared by the process, is idle.
     */
    public static void awaitMeasurementIdle() throws Exception {
        Field field = AdSdkHub.class.getDeclaredField("queue");
        field.setAccessible(true);
        TaskQueue queue = (TaskQueue) field.get(AdSdkHub.getInstance());
        await(() -> queue.running == null);
    }

    /**
     * Waits for any path of the server's hits to start with the given text; returns the hit.
     */
    public String awaitHit(String prefix) throws Exception {
        String[] hit = new String[1];
        await(() -> {
            for (String h : server.hits()) if (h.startsWith(prefix)) hit[0] = h;
            return hit[0] != null;
        });
        return hit[0];
    }

    /**
     * The campaign the server answers for the screen and format, or the failure message.
     */
    public Object request(AdConfig config) throws Exception {
        Object[] answer = new Object[1];
        new CampaignRequest(context, null, config, new CampaignRequest.CampaignCallback() {
            @Override
            public void onSuccess(Object campaign) {
                answer[0] = campaign;
            }

            @Override
            public void onFailure(String reason) {
                answer[0] = reason;
            }
        }).execute();
        await(() -> answer[0] != null);
        return answer[0];
    }

    public AdCampaign campaign(String screenName, boolean isRewarded, AdFormat format) throws Exception {
        Object answer = request(AdConfig.createWith(screenName, isRewarded, format));
        assertNotNull(answer);
        if (!(answer instanceof AdCampaign)) throw new AssertionError(answer);
        return (AdCampaign) answer;
    }
}
