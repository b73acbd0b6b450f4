/*
 * An image button that stores a playback state, shows a plain colour for it and hands the current
 * state to a listener on each click.
 */
package com.tellalin.sdk.userinterface.view.layout;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.ImageView;

/**
 * Play control of out-stream and native players. States: 1 playing, 2 paused, 3 ended; each shows
 * its own colour.
 */
public class TellalinCustomPlayButton extends ImageView {
    /**
     * Indexed by state; index 0 is the transparent look of the initial state 0.
     */
    private static final int[] COLORS = {Color.TRANSPARENT, 0x8033AA33, 0xCC3366CC, 0xCCFF8800};
    private int state;

    public TellalinCustomPlayButton(Context context) {
        super(context);
        setTag("tellalin_tag_os_play_image");
        setState(0);
    }

    public int getState() {
        return state;
    }

    public void setState(int state) {
        this.state = state;
        // Out-of-range states keep their number but show index 0: setState(7) stores 7 and draws
        // transparent, and getState still returns 7.
        setImageDrawable(new ColorDrawable(COLORS[state >= 0 && state < COLORS.length ? state : 0]));
    }

    public void setPlaybackControl(final PlaybackControlListener listener) {
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The click passes the state read at tap time and does not change it.
                listener.onPlaybackControl(state);
            }
        });
    }

    public interface PlaybackControlListener {
        void onPlaybackControl(int state);
    }
}
