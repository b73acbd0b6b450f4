/*
 * Hosts a NativeAdFragment inside a list-friendly container. On its first attach it adds the
 * fragment through the Activity's fragment manager, so the context must be an Activity. On later
 * attaches it resumes the card's web view instead. The layout registers itself as the fragment's
 * TouchHost, so once the card view exists it can find an enclosing AdapterView or RecyclerView and
 * stop that list from stealing the web view's touches. destroyPlayer removes the fragment, reports
 * the close and resets the attachment state.
 */
package com.tellalin.sdk.pokktnativead;

import android.app.Activity;
import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewParent;
import android.widget.AdapterView;

import androidx.annotation.Keep;
import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.tellalin.sdk.debugging.Logger;

/*
 * Layout hosting a display ad card fragment for a native ad.
 */
@Keep
public class TellalinNativeAdLayout extends TellalinNativeBaseAdLayout implements View.OnTouchListener, NativeAdFragment.TouchHost {
  public NativeAdFragment ad;
  /**
   * The nearest list ancestor found by setTouchListener. It stays null when there is none.
   */
  public ViewParent finalParent;

  public TellalinNativeAdLayout(Context context) {
    super(context);
  }

  public TellalinNativeAdLayout(@NonNull Context context, NativeAdFragment adFragment) {
    super(context);
    this.ad = adFragment;
  }

  @Override
  public void destroyPlayer() {
    // Removal can throw IllegalStateException once the Activity is destroyed. The close report
    // still runs, and nulling ad makes a later call or attach do nothing.
    if (ad != null) {
      try {
        ((Activity) context).getFragmentManager().beginTransaction().remove(ad).commit();
      } catch (IllegalStateException e) {
        Logger.printStackTrace("User exit app : Activity has been destroyed", e);
      }
      ad.onCardClosed(true);
      ad = null;
    }
    isAttached = false;
  }

  @Override
  public void onAttachedToWindow() {
    super.onAttachedToWindow();
    // isAttached makes the fragment get added only once. Re-attaching, as when a list recycles the
    // row, only resumes the web view and calls setViewable(0).
    if (!isAttached && ad != null) {
      isAttached = true;
      setVisibility(View.VISIBLE);
      ((Activity)context)
          .getFragmentManager()
          .beginTransaction()
          .add(getId(), ad)
          .commit();
    }else if(ad != null && ad.layout!=null && ad.layout.getWebView()!=null) {
      ad.layout.getWebView().onResume();
      ad.layout.setViewable(0);
    }
    // commit is asynchronous, so setting the listener after it still precedes the fragment's
    // onViewCreated.
    if (ad != null) ad.setListener(this);
  }

  @Override
  public boolean onTouch(View v, MotionEvent event) {
    if (finalParent != null) {
      // Returning false lets the web view still handle the touch. Only interception by the list is
      // blocked.
      finalParent.requestDisallowInterceptTouchEvent(true);
    }
    return false;
  }

  /**
   * When the ad sits inside a list, keeps the list from stealing touches meant for the ad's web view.
   */
  @Override
  public void setTouchListener() {
    try {
      if (ad != null && ad.layout != null && ad.layout.getWebView() != null) {
        ViewParent parent = this.getParent();
        // Walks up the ancestors and stops at the first list, whose reference is then used on
        // every touch.
        while (parent != null) {
          if (parent instanceof AdapterView || parent instanceof RecyclerView) {
            Logger.d("This is in listview");
            finalParent = parent;
            ad.layout.getWebView().setOnTouchListener(this);
            break;
          }
          parent = parent.getParent();
        }
      }
    } catch (Throwable t) {
      Logger.printStackTrace(t);
    }
  }
}
