package com.tellalin.sdk.playback;

/**
 * Holds the observer the host app registers to follow ad playback.
 */
public class ListenerHolder {
    public static PlaybackObserver listener;

    public interface PlaybackObserver {
        void register(VideoEventListener player);

        void unregister();

        void notifyPaused();

        void notifyPlaying();

        void notifyRotation(int displayRotation);
    }
}
