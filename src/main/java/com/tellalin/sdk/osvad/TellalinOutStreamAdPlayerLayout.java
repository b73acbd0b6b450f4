package com.tellalin.sdk.osvad;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.ViewTreeObserver;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.tellalin.sdk.debugging.Logger;
import com.tellalin.sdk.userinterface.view.fragments.OutStreamFragment;

/**
 * Hosts an out-stream player fragment in the app's content. Scrolling pauses the player when it
 * is mostly out of view and resumes it when it comes back.
 */
public class TellalinOutStreamAdPlayerLayout extends RelativeLayout {
    public boolean isPausedDuetoScroll = false;
    public OutStreamFragment player;
    public boolean isAttached;

    public TellalinOutStreamAdPlayerLayout(Context context, OutStreamFragment player) {
        super(context);
        this.player = player;
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        // The fragment goes into this layout, found by its id, once, and at once: callers use its
        // player right after attaching the layout.
        if (!isAttached && player != null) {
            isAttached = true;
            ((Activity) getContext()).getFragmentManager().beginTransaction().add(getId(), player).commitNow();
        }
    }

    public void setScrollListener() {
        getViewTreeObserver().addOnScrollChangedListener(scrollListener);
    }

    public ViewTreeObserver.OnScrollChangedListener scrollListener = new ViewTreeObserver.OnScrollChangedListener() {
        @Override
        public void onScrollChanged() {
            if (player == null) return;
            if (player.isVisibleEnough()) {
                if (isPausedDuetoScroll) {
                    isPausedDuetoScroll = false;
                    player.playVideo();
                }
            } else if (player.getPlayButtonState() == 1) {
                isPausedDuetoScroll = true;
                player.pauseVideo();
            }
        }
    };

    /**
     * Removes the player fragment and finishes its campaign.
     */
    public void destroyPlayer() {
        if (player == null) return;
        OutStreamFragment fragment = player;
        player = null;
        getViewTreeObserver().removeOnScrollChangedListener(scrollListener);
        try {
            if (fragment.isAdded()) {
                ((Activity) getContext()).getFragmentManager().beginTransaction().remove(fragment).commit();
            }
        } catch (Throwable t) {
            Logger.printStackTrace("User exit app : Activity has been destroyed", t);
        }
        fragment.onCardClosed(true);
        isAttached = false;
    }

    /**
     * Thanks the user in place of the reported ad.
     */
    public void setFeedbackInfo() {
        TextView text = new TextView(getContext());
        text.setText("Thanks for your feedback");
        text.setTextColor(Color.WHITE);
        text.setGravity(Gravity.CENTER);
        setBackgroundColor(Color.DKGRAY);
        addView(text, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }
}
