package com.tellalin.sdk.userinterface.card;

import android.graphics.Bitmap;

/**
 * The screen of an image card.
 */
public interface AdCardCallback extends AdEventListener {
    void showProgress(boolean show);

    void setImage(Bitmap bitmap);
}
