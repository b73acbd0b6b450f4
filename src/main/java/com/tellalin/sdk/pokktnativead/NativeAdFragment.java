/*
 * Shows a native ad's MRAID card and reports the ad's close to the ad manager, guarded by the
 * inherited finished flag so the report is made at most once. The hosting layout registers itself
 * as TouchHost, so touch handling is set up once the fragment's view exists.
 */
package com.tellalin.sdk.pokktnativead;

import android.content.Context;
import android.os.Bundle;
import android.view.View;

import androidx.annotation.Nullable;

import com.tellalin.sdk.AdManager;
import com.tellalin.sdk.userinterface.view.fragments.MraidCardFragment;

/**
 * Fragment that shows the ad card of a native ad that has an interstitial creative.
 */
public class NativeAdFragment extends MraidCardFragment {

  public TouchHost listener;

  public void setListener(TouchHost listener) {
    this.listener = listener;
  }

  @Override
  public void onCardClosed(boolean completed) {
    // TellalinNativeAdLayout.destroyPlayer calls this with true, and the card can also close on
    // its own, so the flag keeps adClosed to one call.
    if (!finished) {
      AdManager.getInstance().adClosed(adConfig, adNetworkInfo);
      finished = true;
    }
  }

  @Override
  public void onAttach(Context context) {
    super.onAttach(context);
  }

  @Override
  public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
    super.onViewCreated(view, savedInstanceState);
    // The listener is set by the layout right after it commits the add transaction, so it is
    // normally in place here; when it is null, touch setup is skipped.
    if(listener != null) listener.setTouchListener();
  }

  interface TouchHost {
    void setTouchListener();
  }
}
