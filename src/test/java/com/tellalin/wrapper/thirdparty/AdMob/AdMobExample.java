/*
 * Runs the three AdMob adapters end to end against a local AdServer and prints each listener call
 * instead of asserting. listener builds a dynamic proxy that prints the interface, the method and
 * a short form of its arguments. run pumps the main looper and launches any TellalinAdActivity the
 * SDK starts, so that shows can complete. example points storage at the server URL, then for each
 * adapter requests, runs, shows and runs again; main runs the class through JUnit and exits with 0
 * on success and 1 otherwise.
 */
package com.tellalin.wrapper.thirdparty.AdMob;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;

import com.google.android.gms.ads.mediation.customevent.CustomEventInterstitialListener;
import com.google.android.gms.ads.mediation.customevent.CustomEventNativeListener;
import com.google.android.gms.ads.reward.RewardItem;
import com.google.android.gms.ads.reward.mediation.MediationRewardedVideoAdListener;
import com.tellalin.sdk.TellalinAdActivity;
import com.tellalin.sdk.utils.TellalinStorage;
import com.tellalin.stubs.AdServer;

import java.lang.reflect.Proxy;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Does the AdMob SDK's part for the three adapters against the stand-ins and prints what reaches AdMob's listeners. */
@RunWith(RobolectricTestRunner.class)
public class AdMobExample {
	public static void main(String[] args) {
		System.exit(JUnitCore.runClasses(AdMobExample.class).wasSuccessful() ? 0 : 1);
	}

	private static <T> T listener(Class<T> type) {
		// Integers print as they are, a RewardItem as amount and type, for example "1 coins", and
		// any other argument by its simple class name; every call returns null.
		return type.cast(Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[] {type}, (proxy, method, args) -> {
			StringBuilder shown = new StringBuilder();
			// A proxy receives null args for methods without parameters, so an empty array is used
			// in that case.
			for (Object arg : args != null ? args : new Object[0]) {
				shown.append(shown.length() > 0 ? ", " : "").append(arg instanceof Integer ? arg : arg instanceof RewardItem
						? ((RewardItem) arg).getAmount() + " " + ((RewardItem) arg).getType() : arg.getClass().getSimpleName());
			}
			System.out.println(type.getSimpleName() + "." + method.getName() + "(" + shown + ")");
			return null;
		}));
	}

	/** Runs the main looper for a while, as Android would, starting the ad screens the SDK asks for. */
	private static void run(Activity activity) throws InterruptedException {
		// Up to 100 passes with a 20 ms sleep after each, about two seconds in all, which gives
		// background requests time to return between looper idles.
		for (int i = 0; i < 100; i++, Thread.sleep(20)) {
			shadowOf(Looper.getMainLooper()).idle();
			Intent started = shadowOf(activity).getNextStartedActivity();
			if (started != null) {
				System.out.println("Ad screen started: " + started.getComponent().getShortClassName());
				// Robolectric only records started activities, so the ad activity is built and set
				// up from the intent here to actually show the ad.
				Robolectric.buildActivity(TellalinAdActivity.class, started).setup();
			}
		}
	}

	@Test
	public void example() throws Exception {
		AdServer server = AdServer.start();
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		// The stored server URL must point at the local server before any adapter runs.
		TellalinStorage.getStore(activity).setServerUrl(server.url());
		// Shared JSON prefix left open after TELLALIN_SCREEN_NAME; each adapter appends its own
		// screen name and closing brace.
		String parameter = "{\"TELLALIN_APP_ID\": \"cricket\", \"TELLALIN_SEC_KEY\": \"key\", \"TELLALIN_DEBUG\": false, \"TELLALIN_SCREEN_NAME\": ";

		TellalinCustomRewardedVideo video = new TellalinCustomRewardedVideo();
		Bundle serverParameters = new Bundle();
		serverParameters.putString("parameter", parameter + "\"Video\", \"TELLALIN_REWARD_NAME\": \"coins\"}");
		video.initialize(activity, null, null, listener(MediationRewardedVideoAdListener.class), serverParameters, null);
		run(activity);
		video.showVideo();
		run(activity);

		TellalinCustomInterstitial interstitial = new TellalinCustomInterstitial();
		interstitial.requestInterstitialAd(activity, listener(CustomEventInterstitialListener.class), parameter + "\"Pause\"}", null, null);
		run(activity);
		interstitial.showInterstitial();
		run(activity);

		new TellalinCustomNative().requestNativeAd(activity, listener(CustomEventNativeListener.class), parameter + "\"Native\"}", () -> false, null);
		run(activity);
		server.stop();
	}
}
