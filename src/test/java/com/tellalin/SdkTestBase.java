package com.tellalin;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.google.android.gms.ads.reward.RewardItem;
import com.tellalin.sdk.AdManager;
import com.tellalin.sdk.AdServerRule;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

/** Starts the SDK afresh in a host activity and records what reaches the publisher's delegates and AdMob's listeners. */
@RunWith(RobolectricTestRunner.class)
public abstract class SdkTestBase {
	protected Activity activity;
	protected final List<String> events = new ArrayList<>();
	/** The other arguments of the recorded calls. */
	protected final List<Object> received = new ArrayList<>();

	@Before
	public void startSdk() {
		activity = Robolectric.buildActivity(Activity.class).setup().get();
		AdManager manager = AdManager.getInstance();
		manager.networks = null;
		manager.loadingNetworks = false;
		manager.pending.clear();
		manager.delegateHelper.delegates.clear();
		TellalinAds.getDataAccessConsent().isGDPRApplicable = false;
		TellalinAds.setTellalinConfig("app", "key", activity);
		ShadowLog.clear();
	}

	/** The measurement queue, shared by the process, ends idle: the next test's looper would not run its tasks. */
	@After
	public void drainMeasurement() throws Exception {
		AdServerRule.awaitMeasurementIdle();
	}

	/** The SDK's own network, which gets its campaigns from the ad server. */
	protected static final String TELLALIN = "{\"name\": \"Tellalin\", \"isTellalinNetwork\": true}";

	/** The AdMob network with its custom data: a test device, the VC amount, and the rewarded video mapped to ad unit "unit-rv". */
	protected static String admob() throws JSONException {
		String mapping = new JSONObject().put("AdMob_Rewarded_Video", new JSONObject().put("network_screen", "unit-rv").toString()).toString();
		JSONObject data = new JSONObject().put("TestDeviceId", "dev-1").put("amount", " 2.5 ").put("screens_mapping_data", mapping);
		return new JSONObject().put("name", "AdMob").put("className", "com.tellalin.AdMob.TellalinIntAdMobNetwork").put("customData", data).toString();
	}

	/** Sets up the networks as the network configuration from the ad server lists them. */
	protected static void networks(String... entries) {
		AdManager.getInstance().initNetworks("{\"networks\": [" + String.join(",", entries) + "]}");
	}

	protected static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Runs what is posted, then takes the recorded calls, one a line. */
	protected String events() {
		idle();
		String taken = String.join("\n", events);
		events.clear();
		return taken;
	}

	/** Records each call as "method(args)"; an adapter argument is left out. */
	protected <T> T recorder(Class<T> type) {
		return type.cast(Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[] {type}, (proxy, method, args) -> {
			if (method.getDeclaringClass() == Object.class) {
				return method.getName().equals("equals") ? proxy == args[0] : method.getName().equals("hashCode") ? 0 : "recorder";
			}
			List<String> shown = new ArrayList<>();
			for (Object arg : args == null ? new Object[0] : args) {
				if (arg instanceof RewardItem) {
					shown.add(((RewardItem) arg).getAmount() + " " + ((RewardItem) arg).getType());
				} else if (arg == null || arg instanceof String || arg instanceof Number || arg instanceof Boolean || arg instanceof Enum) {
					shown.add(String.valueOf(arg));
				} else {
					received.add(arg);
				}
			}
			events.add(method.getName() + "(" + String.join(", ", shown) + ")");
			return null;
		}));
	}
}
