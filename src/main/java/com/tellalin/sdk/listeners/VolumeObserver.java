/*
 * Forwards every change reported for the observed content to the listener's onVolumeChanged,
 * ignoring selfChange; the constructor's handler decides which thread runs the callback.
 */
package com.tellalin.sdk.listeners;

import android.database.ContentObserver;
import android.os.Handler;

/**
 * Reports changes of the system settings, where the media volume lives.
 */
public class VolumeObserver extends ContentObserver {
    private final VolumeChangeListener listener;

    public VolumeObserver(Handler handler, VolumeChangeListener listener) {
        super(handler);
        this.listener = listener;
    }

    @Override
    public void onChange(boolean selfChange) {
        listener.onVolumeChanged();
    }

    public interface VolumeChangeListener {
        void onVolumeChanged();
    }
}
