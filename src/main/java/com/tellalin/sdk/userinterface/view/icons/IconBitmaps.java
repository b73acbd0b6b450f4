package com.tellalin.sdk.userinterface.view.icons;

import android.graphics.Bitmap;
import android.graphics.Color;

/**
 * Placeholder icons: plain squares of one colour each.
 */
public final class IconBitmaps {
    public static Bitmap getCloseButtonBitmap() {
        Bitmap bitmap = Bitmap.createBitmap(48, 48, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.LTGRAY);
        return bitmap;
    }
}
