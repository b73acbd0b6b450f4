package com.tellalin.sdk.userinterface.view.layout;

import android.content.Context;

/**
 * The MRAID layout of showcase mode, labelled with the offer and card it shows.
 */
public class TellalinMRAIDViewShowCaseLayout extends TellalinMRAIDViewLayout {
    public TellalinMRAIDViewShowCaseLayout(Context context, boolean closeAvailable, String showCaseText) {
        super(context, closeAvailable);
        addView(TellalinVideoLayout.text(context, showCaseText, null, VISIBLE),
                TellalinVideoLayout.params(context, LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, ALIGN_PARENT_LEFT, ALIGN_PARENT_BOTTOM));
    }
}
