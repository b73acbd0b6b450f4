/*
 * Declares what a video ad card's player must expose: binding a view to an AdCreative, loading,
 * pausing and resuming a video, mute, size, network and popup visibility, and queries for
 * position, volume, play-button state, focus, load and completion state. As an AdEventListener it
 * also takes AdEvents.
 */
package com.tellalin.sdk.userinterface.card;

import android.net.Uri;
import android.view.View;

import com.tellalin.sdk.models.AdCreative;
import com.tellalin.sdk.models.AdEvent;

import java.io.IOException;

public interface VideoController extends AdEventListener {
    void bindView(View container, AdCreative ad);
    void setText(String target, String text);
    void showOverlay(String overlayUrl, String baseUrl);
    int getPlayButtonState();
    int getPosition();
    void handleEvent(AdEvent event);
    boolean isCompleted();
    boolean isLoaded();
    boolean hasWindowFocus();
    boolean isInfoPopupVisible();
    boolean hasExtraActions();
    void loadVideo(final Uri videoUri) throws IOException;
    void pausePlayback();
    void resumePlayback();
    void setMuted(boolean muted);
    void setNetwork(String network);
    void setSize(int width, int height);
    void setVisibility(String popupName, int visibility);
    void setWindowFocus(final boolean hasFocus);
    int getVolume();
}
