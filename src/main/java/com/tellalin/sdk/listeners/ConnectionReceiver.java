/*
 * Forwards every broadcast it receives to the MRAID listener as a network change without reading
 * the intent; which broadcasts arrive depends on how it is registered.
 */
package com.tellalin.sdk.listeners;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.tellalin.nexagemraid.MraidListener;

/**
 * Tells the MRAID listener about connectivity changes.
 */
public class ConnectionReceiver extends BroadcastReceiver {
    private final MraidListener listener;

    public ConnectionReceiver(MraidListener listener) {
        this.listener = listener;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        listener.onNetworkChanged();
    }
}
