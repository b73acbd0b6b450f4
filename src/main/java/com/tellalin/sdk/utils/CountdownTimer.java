package com.tellalin.sdk.utils;

import android.os.CountDownTimer;

/**
 * Counts down on the main looper; onTick receives the time left.
 */
public abstract class CountdownTimer extends CountDownTimer {
    public CountdownTimer(long millisInFuture, long interval) {
        super(millisInFuture, interval);
    }
}
