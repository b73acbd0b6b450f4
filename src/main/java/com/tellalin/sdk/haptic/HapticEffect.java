/*
 * Parses a vibration pattern once in the constructor, then plays it through the system Vibrator.
 * prepare must run before start, otherwise start does nothing; release cancels vibration and drops
 * the vibrator and player.
 */
package com.tellalin.sdk.haptic;

import android.content.Context;
import android.media.MediaPlayer;
import android.os.Vibrator;

import com.tellalin.sdk.debugging.Logger;

/**
 * Vibrates along with the ad video. The effect is a vibration pattern of comma separated
 * milliseconds, alternating pause and vibration, such as "0,200,100,300".
 */
public class HapticEffect {
    public final String name;
    public final long[] pattern;
    public Vibrator vibrator;
    public MediaPlayer mediaPlayer;

    public HapticEffect(String name, Context context, String effect) {
        this.name = name;
        String[] parts = effect.split(",");
        pattern = new long[parts.length];
        for (int i = 0; i < parts.length; i++) {
            try {
                // Steps are trimmed, so "0, 200" works; a step that fails to parse stays 0, so
                // "0,abc,100" becomes [0, 0, 100].
                pattern[i] = Long.parseLong(parts[i].trim());
            } catch (NumberFormatException e) {
                Logger.d(name + ": bad haptic step " + parts[i]);
            }
        }
    }

    public void prepare(Context context) {
        vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
    }

    public void setMediaPlayer(MediaPlayer mediaPlayer) {
        this.mediaPlayer = mediaPlayer;
    }

    public void start() {
        // A repeat index of -1 plays the pattern once; devices without a vibrator are skipped.
        if (vibrator != null && vibrator.hasVibrator()) vibrator.vibrate(pattern, -1);
    }

    public void stop() {
        if (vibrator != null) vibrator.cancel();
    }

    public void release() {
        stop();
        vibrator = null;
        mediaPlayer = null;
    }
}
