package com.tellalin.nexagemraid;

/**
 * What a card or interstitial hears from its MRAID page.
 */
public interface MraidCallback {
    void onLoaded();

    void onShow();

    void onClicked();

    void onClose();

    void openIntent(String url);
}
