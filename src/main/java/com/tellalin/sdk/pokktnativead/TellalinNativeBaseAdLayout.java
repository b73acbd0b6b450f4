/*
 * Base container for native ad layouts. It keeps the context and the isAttached flag that
 * subclasses use when adding their fragment, and it fills and centers itself in its parent.
 */
package com.tellalin.sdk.pokktnativead;

import android.content.Context;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

/*
 * Base layout for native ads; fills its parent and is centered in it.
 */
public class TellalinNativeBaseAdLayout extends RelativeLayout {
  public Context context;
  /**
   * Subclasses set this on their first fragment add and clear it in destroyPlayer.
   */
  public boolean isAttached = false;

  public TellalinNativeBaseAdLayout(Context context) {
    super(context);
    this.context = context;
    RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
        ViewGroup.LayoutParams.MATCH_PARENT);
    lp.addRule(RelativeLayout.CENTER_IN_PARENT);
    this.setLayoutParams(lp);
  }

  /**
   * Overridden by subclasses to remove their fragment.
   */
  public void destroyPlayer() {
  }
}
