/*
 * Plays a native ad's video, with playback following how much of the host layout is on screen. On
 * view creation it starts the video if the layout is mostly visible; otherwise it marks the pause
 * as scroll-caused, and the host's scroll listener later starts, resumes or pauses playback. The
 * started flag, which the host also sets, separates a first start from a resume. End, close and
 * failure callbacks release the presenter and report to the ad manager. The host must be set
 * before the view is created, because most methods dereference it unchecked.
 */
package com.tellalin.sdk.pokktnativead;

import android.content.Context;
import android.graphics.Rect;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.annotation.Nullable;

import com.tellalin.sdk.AdManager;
import com.tellalin.sdk.debugging.Logger;
import com.tellalin.sdk.enums.AdType;
import com.tellalin.sdk.models.adcampaign.AdCampaign;
import com.tellalin.sdk.userinterface.card.VideoController;
import com.tellalin.sdk.userinterface.view.fragments.TellalinAdFragment;

/**
 * Fragment that shows a video player for a native ad that has no interstitial creative.
 */
public class NativeVideoPlayer extends TellalinAdFragment implements VideoController {

  /**
   * Set by TellalinNativeAdPlayerLayout's constructor. Its getPlayerLayout returns that same
   * layout.
   */
  public PlayerHost host;
  /**
   * Shared with the host's changePlayerState, which also sets it on a first scroll-driven start.
   */
  public boolean started = false;

  public void setHost(PlayerHost host) {
    this.host = host;
  }

  @Override
  public void onFeedback() {
    host.destroyPlayer();
  }

  public void playVideo() {
    // Skips when the layout or presenter is missing or the play button is in state 3. Otherwise it
    // sets the button to 1 and, the first time, starts the video view directly; later calls resume
    // through the presenter.
    if (host.getPlayerLayout() != null && adPresenter != null && 3 != videoLayout.getScreenLayout().getOSPlayButton().getState()) {
      videoLayout.getScreenLayout().getOSPlayButton().setState(1);
      if (started) {
        adPresenter.resumePlayback();
      } else {
        started = true;
        videoLayout.getTellalinVideoView().start();
      }
    }
  }

  public void pauseVideo() {
    // Pauses under the same conditions as playVideo.
    if (host.getPlayerLayout() != null && adPresenter != null && 3 != videoLayout.getScreenLayout().getOSPlayButton().getState()) {
      videoLayout.getScreenLayout().getOSPlayButton().setState(2);
      adPresenter.pausePlayback();
    }

  }

  /**
   * True when at least two thirds of the layout's height and width are on screen.
   */
  public boolean isLayoutMostlyVisible() {
    // Example: a layout 600 px tall with 400 px visible gives 1.5 and passes, but 300 px visible
    // gives 2.0 and fails. getGlobalVisibleRect returns false when nothing is visible, which
    // short-circuits before the ratios are computed.
    Rect visibleRect = new Rect();
    return (host.getPlayerLayout() != null
        && host.getPlayerLayout().getGlobalVisibleRect(visibleRect)
        && (float)host.getPlayerLayout().getHeight() / visibleRect.height() <= 1.5
        && (float)host.getPlayerLayout().getWidth() / visibleRect.width() <= 1.5);
  }

  public AdCampaign getCampaign() {
    return adCampaign;
  }

  @Override
  public void onAttach(Context context) {
    super.onAttach(context);
  }

  @Override
  public void onDestroy() {
    super.onDestroy();
    Logger.d("Destroy");
    // The host's destroyPlayer removes this fragment if it is still added, calls onCardClosed, and
    // clears its player reference. A repeated call therefore finds no player to close.
    if (videoLayout != null) videoLayout.setVisibility(View.GONE);
    if (host.getPlayerLayout() !=null) {
      host.getPlayerLayout().destroyPlayer();
    }
  }

  @Override
  public void onAdGratified() {
    super.onAdGratified();
    Logger.e("Check outstream gratify should not be done");
  }

  @Override
  public void onAdEnded() {
    super.onAdEnded();
    // After the ad ends, this hides the overlays and releases the presenter.
    hideTellalinOverlays(AdType.AD_TYPE_TELLALIN);
  }

  @Override
  public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
    super.onViewCreated(view, savedInstanceState);
    RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
        ViewGroup.LayoutParams.MATCH_PARENT);
    lp.addRule(RelativeLayout.CENTER_IN_PARENT);
    videoLayout.setLayoutParams(lp);
    // The else branch also runs when the layout is visible but playback already started. The flag
    // then lets the scroll listener resume a video whose button is in state 2.
    host.setScrollListener();
    if (isLayoutMostlyVisible() && !started) {
      started = true;
      videoLayout.getTellalinVideoView().start();
    } else {
      host.setPausedDueToScroll(true);
    }
  }

  public void hideTellalinOverlays(AdType from) {
    if (from == AdType.AD_TYPE_TELLALIN) {
      // Each overlay view is looked up by its tag string and hidden. The presenter is released
      // last.
      adPresenter.setOsPlayImage(3);
      setVisibility("tellalin_tag_clickthrough_button", View.GONE);
      setVisibility("tellalin_tag_branding_button", View.GONE);
      setVisibility("tellalin_tag_buffer_progress_bar", View.GONE);
      setVisibility("tellalin_tag_video_progress_bar", View.GONE);
      setVisibility("tellalin_tag_mute_button", View.GONE);
      setVisibility("tellalin_tag_tv_total_duration", View.GONE);
      setVisibility("tellalin_tag_info_pop_up", View.GONE);
      setVisibility("tellalin_tag_trigger_info_button", View.GONE);
      adPresenter.release();
    }
  }

  /**
   * Only the AD_TYPE_TELLALIN source is handled. The close report is sent only when a config is
   * present.
   */
  public void onCampaignFinished(AdType from, boolean completed) {
    if (from == AdType.AD_TYPE_TELLALIN) {
      Logger.d("########## CAMPAIGN LIFE CYCLE FINISHED ##########");
      adPresenter.pausePlayback();
      adPresenter.setOsPlayImage(3);
      adPresenter.release();
      if (adConfig != null)
        AdManager.getInstance().adClosed(adConfig, adNetworkInfo);
    }
  }

  /**
   * This reports the failure and then asks the host to destroy the player. That call runs
   * onCardClosed, so onCampaignFinished also runs and, with a config present, adClosed is reported
   * as well.
   */
  public void onPlaybackFailed(AdType from) {
    if (from == AdType.AD_TYPE_TELLALIN) {
      adPresenter.release();
      AdManager.getInstance()
          .getDelegateHelper()
          .notifyAdFailed(
              adConfig,
              "Failed to play ad",
              adNetworkInfo);
      host.destroyPlayer();
    }
  }

  /**
   * Reached from the card itself or from the host's destroyPlayer.
   */
  @Override
  public void onCardClosed(boolean completed) {
    super.onCardClosed(completed);
    onCampaignFinished(AdType.AD_TYPE_TELLALIN, completed);
  }

  @Override
  public void onAdFailed() {
    super.onAdFailed();
    onPlaybackFailed(AdType.AD_TYPE_TELLALIN);
  }

  @Override
  public void onAdDisplayed() {
    adPresenter.setOsPlayImage(1);
  }

  /**
   * Implemented by TellalinNativeAdPlayerLayout, which returns itself from getPlayerLayout.
   */
  public interface PlayerHost {
    void setScrollListener();
    void setPausedDueToScroll(boolean paused);
    void destroyPlayer();
    TellalinNativeAdPlayerLayout getPlayerLayout();
  }
}
