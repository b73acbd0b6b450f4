package com.iab.omid.library.tellalin.walking.a;

import java.util.ArrayDeque;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

// Runs queued tasks one after another on a single worker thread.
public class c implements b.a_2 {
    public final ArrayDeque<b> c = new ArrayDeque<>();
    public b d = null;
    public final BlockingQueue<Runnable> a = new LinkedBlockingQueue<>();
    public final ThreadPoolExecutor b;

    public c() {
        this.b = new ThreadPoolExecutor(1, 1, 1L, TimeUnit.SECONDS, a);
    }

    /**
     * Leaves d null when nothing is queued, so the next b() starts its task at once.
     */
    private void a() {
        d = c.poll();
        if (d != null) {
            d.a(b);
        }
    }

    public void b(b task) {
        task.a(this);
        c.add(task);
        if (d == null) {
            a();
        }
    }

    @Override
    public void a(b task) {
        // Called when the running task finishes, so the next queued task starts.
        d = null;
        a();
    }
}
