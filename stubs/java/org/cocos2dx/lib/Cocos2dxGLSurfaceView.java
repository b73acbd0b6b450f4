/* Stand-in for the game engine's GL view: with no GL here, a plain thread acts as its renderer thread and runs the queued events. */
package org.cocos2dx.lib;

import android.content.Context;
import android.opengl.GLSurfaceView;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

public class Cocos2dxGLSurfaceView extends GLSurfaceView {
    private final ExecutorService renderer = Executors.newSingleThreadExecutor(new ThreadFactory() {
        public Thread newThread(Runnable runnable) {
            Thread thread = new Thread(runnable, "GLThread");
            thread.setDaemon(true);
            return thread;
        }
    });

    public Cocos2dxGLSurfaceView(Context context) {
        super(context);
    }

    /** Runs the event on the renderer thread, after the events queued before it. */
    @Override
    public void queueEvent(Runnable event) {
        renderer.execute(event);
    }

    /** The calls the engine's native side received since the last take, one a line. */
    public static native String takeCalls();
}
