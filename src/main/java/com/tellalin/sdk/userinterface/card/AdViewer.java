package com.tellalin.sdk.userinterface.card;

/**
 * An ad or card shown in a web page.
 */
public interface AdViewer {
    /**
     * The object the page's script calls.
     */
    interface ViewStateHolder extends AdPlayer.ViewStateHolder {
    }
}
