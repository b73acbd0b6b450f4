package com.tellalin.sdk.pokktnativead;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.view.View;
import android.view.ViewTreeObserver;

import androidx.annotation.Keep;
import androidx.annotation.NonNull;

import com.tellalin.sdk.debugging.Logger;

/*
 * Layout hosting a video player fragment for a native ad.
 */
@Keep
public class TellalinNativeAdPlayerLayout extends TellalinNativeBaseAdLayout implements NativeVideoPlayer.PlayerHost {

  public boolean isPausedDuetoScroll = false;
  public NativeVideoPlayer player;

  public TellalinNativeAdPlayerLayout(Context context) {
    super(context);
  }

  public TellalinNativeAdPlayerLayout(@NonNull Context context, NativeVideoPlayer adFragment) {
    super(context);
    this.player = adFragment;
    // The player reaches this layout through the host for visibility checks, pause flags and
    // teardown.
    adFragment.setHost(this);
  }

  @Override
  public void destroyPlayer() {
    // Removal is tried only while the fragment is added, but onCardClosed always runs. Clearing
    // player makes a later scroll event or a re-entrant destroyPlayer call return early.
    if (player != null && player.isAdded()) {
      try {
        ((Activity) context).getFragmentManager().beginTransaction().remove(player).commit();
      } catch (Throwable e) {
        Logger.printStackTrace("User exit app : Activity has been destroyed", e);
      }
    }
    if (player != null) player.onCardClosed(true);
    player = null;
    isAttached = false;
    getViewTreeObserver().removeOnScrollChangedListener(scrollListener);
  }

  @Override
  public TellalinNativeAdPlayerLayout getPlayerLayout() {
    return this;
  }

  @Override
  public void onAttachedToWindow() {
    super.onAttachedToWindow();
    // The fragment is added only once per layout. context must be an Activity.
    if (!isAttached && player != null) {
      isAttached = true;
      setVisibility(View.VISIBLE);
      ((Activity) context)
          .getFragmentManager()
          .beginTransaction()
          .add(getId(), player)
          .commit();
    }
  }

  @Override
  public void setScrollListener() {
    getViewTreeObserver().addOnScrollChangedListener(scrollListener);
  }

  @Override
  public void setPausedDueToScroll(boolean paused) {
    isPausedDuetoScroll = paused;
  }

  /**
   * Starts, resumes or pauses playback as the layout scrolls into or out of view.
   */
  private void changePlayerState() {
    // When mostly visible, playback starts the first time. When getPlayButtonState() is 2, it resumes
    // only if this listener paused it. When out of view, it pauses only at getPlayButtonState() 1 and
    // records that, so scrolling never resumes a pause it didn't cause.
    if (player == null || player.getCampaign() == null) return;
    if (player.isLayoutMostlyVisible()) {
      if (!player.started) {
        player.started = true;
        isPausedDuetoScroll = false;
        player.getVideoLayout().getTellalinVideoView().start();
      } else if (player.getPlayButtonState() == 2) {
        if (isPausedDuetoScroll) {
          player.playVideo();
          isPausedDuetoScroll = false;
        }
      }
    } else {
      if (player.getPlayButtonState() == 1) {
        player.pauseVideo();
        isPausedDuetoScroll = true;
      }
    }
  }

  public ViewTreeObserver.OnScrollChangedListener scrollListener =
      new ViewTreeObserver.OnScrollChangedListener() {
        public void onScrollChanged() {
          changePlayerState();
        }
      };
}
