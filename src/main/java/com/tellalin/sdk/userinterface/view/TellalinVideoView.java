/*
 * Wraps Android's VideoView for ad playback, forwarding MediaPlayer callbacks and taps to a
 * VideoListener and tracking its own play, pause and completion state. setListener must run before
 * playback: it registers the player callbacks and reads the media volume to choose the starting
 * mute state. pause and resume save and restore the position and remove or register a content
 * observer that mutes or unmutes the player as the system media volume changes. Both do nothing
 * once the video has completed, until replay clears the flag. suspend puts back the saved stream
 * volume and drops the player reference.
 */
package com.tellalin.sdk.userinterface.view;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.Handler;
import android.provider.Settings;
import android.view.MotionEvent;
import android.widget.VideoView;

import com.tellalin.sdk.debugging.Logger;
import com.tellalin.sdk.enums.PlayerState;
import com.tellalin.sdk.listeners.VideoListener;
import com.tellalin.sdk.listeners.VolumeObserver;
import com.tellalin.sdk.userinterface.card.VideoPresenter;

public class TellalinVideoView extends VideoView implements MediaPlayer.OnBufferingUpdateListener, MediaPlayer.OnCompletionListener,
        MediaPlayer.OnErrorListener, MediaPlayer.OnInfoListener, MediaPlayer.OnPreparedListener {

    public MediaPlayer mediaPlayer;
    public VideoListener listener;
    public VolumeObserver volumeObserver;
    public AudioManager audioManager;
    public VideoPresenter presenter;
    /**
     * Set on any player error and never cleared in this class.
     */
    public boolean hasError;
    public boolean unmuted = false;
    /**
     * Position in ms, saved on pause and on completion; resume seeks to it.
     */
    public int savedPosition;
    /**
     * Last media stream volume read from AudioManager; unmuting writes it back to the stream.
     */
    public int savedVolume;
    public boolean completed = false;
    public PlayerState playerState = PlayerState.VIDEO_PLAYER_NONE;

    public TellalinVideoView(Context context) {
        super(context);
    }

    /**
     * On the first call, a media volume of 0 starts the player muted. The observer is only
     * registered in resume and unregistered in pause and on completion. new Handler() needs a
     * looper on the calling thread.
     */
    private void initVolumeObserver() {
        if (audioManager == null) {
            audioManager = (AudioManager) getContext().getSystemService(Context.AUDIO_SERVICE);
            savedVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
            unmuted = savedVolume != 0;
            listener.onMuteChanged(unmuted);
        }

        Handler handler = new Handler();
        volumeObserver = new VolumeObserver(handler, new VolumeObserver.VolumeChangeListener() {

            @Override
            public void onVolumeChanged() {
                try {
                    if (audioManager != null) {
                        savedVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
                        Logger.i("Audio Current value " + savedVolume);
                        if (savedVolume > 0) {
                            Logger.d("UnMute The Player");
                            mediaPlayer.setVolume(1.0f, 1.0f);
                            unmuted = true;
                            listener.onMuteChanged(unmuted);
                        } else if (savedVolume == 0) {
                            Logger.d("Mute The Player");
                            mediaPlayer.setVolume(0.0f, 0.0f);
                            unmuted = false;
                            listener.onMuteChanged(unmuted);
                        }
                    }


                } catch (Exception e) {
                    Logger.printStackTrace("Setting observer failed", e);
                }
            }
        });
    }

    public void setListener(VideoListener listener) {
        this.listener = listener;
        setOnPreparedListener(this);
        // From API 17 info callbacks come through the view; below that, onPrepared attaches a
        // buffering listener to the player instead.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            setOnInfoListener(this);
        }
        setOnCompletionListener(this);
        setOnErrorListener(this);
        // The listener is assigned first because initVolumeObserver reports the starting mute
        // state to it.
        initVolumeObserver();
    }

    /**
     * Switches the player's sound on (true) or off (false).
     */
    public void setSoundOn(boolean soundOn) {
        try {
            // Before onPrepared or after suspend mediaPlayer is null; the exception is caught and
            // logged, and then the stream volume is not restored.
            if (soundOn) {
                unmuted = true;
                mediaPlayer.setVolume(1.0f, 1.0f);
                audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, savedVolume, 0);

            } else {
                unmuted = false;
                mediaPlayer.setVolume(0, 0);
            }
        } catch (Throwable e) {
            Logger.e("Mute Failed");
        }
    }

    public boolean isCompleted() {
        return completed;
    }

    public void replay() {
        completed = false;
        savedPosition = 0;
        resume();
    }

    public PlayerState getVideoPlayerState() {
        return playerState;
    }

    @Override
    public void onBufferingUpdate(MediaPlayer mp, int percent) {
        this.mediaPlayer = mp;
        listener.onBufferingUpdate(percent);
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        completed = true;
        // Keeps the end position; replay later resets it to 0 before resuming.
        savedPosition = getCurrentPosition();
        // pause and resume do nothing from here until replay, which registers it again.
        getContext().getContentResolver().unregisterContentObserver(volumeObserver);
        listener.onCompletion();
    }

    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        hasError = true;
        listener.onVideoError("MediaPlayer = " + mp + "what = " + what + "extra = " + extra);
        return false;
    }

    @Override
    public boolean onInfo(MediaPlayer mp, int what, int extra) {
        this.mediaPlayer = mp;
        listener.onBufferState(what);
        return false;
    }

    @Override
    public void onPrepared(MediaPlayer mp) {
        this.mediaPlayer = mp;
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR1) {
            mp.setOnBufferingUpdateListener(this);
        }
        listener.onPrepared(mediaPlayer);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Only ACTION_UP is delegated, and the listener's return value decides whether it is
        // consumed; other actions return true so the view keeps receiving the gesture.
        if (event.getAction() == MotionEvent.ACTION_UP) {
            return listener.onTap(this);
        }
        return true;
    }

    @Override
    public void onWindowFocusChanged(boolean hasWindowFocus) {
        // Window focus drives playback through the presenter, which must be set before the view
        // gains or loses focus.
        presenter.setPlaying(hasWindowFocus);
    }

    @Override
    public void pause() {
        if (completed) {
            return;
        }

        super.pause();

        getContext().getContentResolver().unregisterContentObserver(volumeObserver);

        // Read after super.pause; for example, paused at 12000 ms, the next resume seeks to 12000
        // and carries on from there.
        savedPosition = getCurrentPosition();

        // onPause fires only on a PLAY to PAUSE transition, so a repeated pause reports
        // once.
        if (playerState == PlayerState.VIDEO_PLAYER_PLAY) {
            listener.onPause();
        }
        playerState = PlayerState.VIDEO_PLAYER_PAUSE;
    }

    @Override
    public void resume() {
        if (completed) {
            return;
        }

        // Seeks before starting so playback carries on from savedPosition, then registers the
        // observer again and reapplies the stored mute state. From PAUSE at 12000 ms, the listener
        // gets onVideoStarted, then onResume, and the state becomes PLAY.
        seekTo(savedPosition);
        start();
        getContext().getContentResolver().registerContentObserver(Settings.System.CONTENT_URI, true, volumeObserver);
        setSoundOn(unmuted);

        // The first resume comes from NONE and reports only the start (onVideoStarted).
        if (playerState == PlayerState.VIDEO_PLAYER_PAUSE) {
            listener.onResume();
        }
        playerState = PlayerState.VIDEO_PLAYER_PLAY;
    }

    public void setPresenter(VideoPresenter presenter) {
        this.presenter = presenter;
    }

    public void setVideoPlayerState(PlayerState state) {
        // Only PLAY and PAUSE act; any other state is ignored.
        if (state == PlayerState.VIDEO_PLAYER_PLAY) {
            resume();
        } else if (state == PlayerState.VIDEO_PLAYER_PAUSE) {
            pause();
        }
    }

    @Override
    public void start() {
        super.start();
        // The start (onVideoStarted) fires on every start, including each resume.
        completed = false;
        listener.onVideoStarted();
    }

    @Override
    public void stopPlayback() {
        super.stopPlayback();
        listener.onStop();
    }

    @Override
    public void suspend() {
        if (audioManager != null) {
            // Puts the media stream back at the last saved volume before the view suspends.
            audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, savedVolume, 0);
        }
        // After this, setSoundOn hits the null player and only logs the failure.
        mediaPlayer = null;
        super.suspend();
    }
}
