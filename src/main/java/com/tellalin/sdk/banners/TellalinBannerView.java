package com.tellalin.sdk.banners;

import android.content.Context;
import android.widget.FrameLayout;

/**
 * The container a publisher places on screen for banners.
 */
public class TellalinBannerView extends FrameLayout {
    public TellalinBannerView(Context context) {
        super(context);
    }
}
