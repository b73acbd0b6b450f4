package com.tellalin.sdk.userinterface.view.icons;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

/**
 * Icons the SDK ships as image files beside this class.
 */
public final class IconBitmaps {
    public static Bitmap getCloseButtonBitmap() {
        return BitmapFactory.decodeStream(IconBitmaps.class.getResourceAsStream("close_button.png"));
    }
}
