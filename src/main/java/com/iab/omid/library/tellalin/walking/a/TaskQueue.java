package com.iab.omid.library.tellalin.walking.a;

import java.util.ArrayDeque;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

// Runs queued tasks one after another on a single worker thread.
public class TaskQueue implements BackgroundTask.Listener {
    public final ArrayDeque<BackgroundTask> pending = new ArrayDeque<>();
    public BackgroundTask running = null;
    public final BlockingQueue<Runnable> workQueue = new LinkedBlockingQueue<>();
    public final ThreadPoolExecutor executor;

    public TaskQueue() {
        this.executor = new ThreadPoolExecutor(1, 1, 1L, TimeUnit.SECONDS, workQueue);
    }

    /**
     * Leaves running null when nothing is queued, so the next submit() starts its task at once.
     */
    private void startNext() {
        running = pending.poll();
        if (running != null) {
            running.start(executor);
        }
    }

    public void submit(BackgroundTask task) {
        task.setListener(this);
        pending.add(task);
        if (running == null) {
            startNext();
        }
    }

    @Override
    public void onTaskCompleted(BackgroundTask task) {
        // Called when the running task finishes, so the next queued task starts.
        running = null;
        startNext();
    }
}
