package org.cocos2dx.NautilusCricket2014;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.cocos2dx.lib.Cocos2dxGLSurfaceView;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Starts the game as the launcher does and reads back what reached its native side. */
@RunWith(RobolectricTestRunner.class)
public abstract class GameTestBase {
	protected NautilusCricket2014 game;

	@Before
	public void startGame() throws Exception {
		game = launch();
		nativeCalls();
	}

	protected static NautilusCricket2014 launch() {
		NautilusCricket2014 activity = Robolectric.buildActivity(NautilusCricket2014.class).setup().get();
		idle();
		return activity;
	}

	protected static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Makes the call on the GL thread, as the native game does, and waits for it. */
	protected static void onGlThread(Runnable call) throws InterruptedException {
		CountDownLatch done = new CountDownLatch(1);
		AzureManager.mGLSurfaceView.queueEvent(() -> {
			call.run();
			done.countDown();
		});
		assertTrue(done.await(5, TimeUnit.SECONDS));
	}

	/** Waits for the events queued on the GL thread, then takes the native calls they made. */
	protected static String nativeCalls() throws InterruptedException {
		onGlThread(() -> {});
		return Cocos2dxGLSurfaceView.takeCalls();
	}

	/** The view showing this text under root, or null. */
	protected static View find(View root, String text) {
		if (root instanceof TextView && text.contentEquals(((TextView) root).getText())) {
			return root;
		}
		if (root instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
				View found = find(((ViewGroup) root).getChildAt(i), text);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}
}
