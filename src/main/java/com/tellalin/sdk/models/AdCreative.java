/*
 * Holds one video extra action as CampaignRequest parses it, plus a slot for its web view. Size
 * and position are kept as the server's text, so a number 320 arrives as "320".
 */
package com.tellalin.sdk.models;

import com.tellalin.sdk.userinterface.view.layout.webview.TellalinWebView;

import java.io.Serializable;

/**
 * An extra action shown over the video: a web button with size, position and click URL.
 */
public class AdCreative implements Serializable {
    public static final long serialVersionUID = 1L;
    public String content;
    /**
     * Starts as "", and CampaignRequest reads it with optString, so it stays empty rather than
     * null when the server leaves it out.
     */
    public String contentType = "";
    public String clickUrl;
    public String width;
    public String height;
    public String positionX;
    public String positionY;
    public String primaryText;
    public String secondaryText;
    /**
     * Transient, so serialization drops it: a deserialized AdCreative has a null web view until
     * setWebView is called again.
     */
    public transient TellalinWebView webView;

    public String getContent() {
        return content;
    }

    public String getContentType() {
        return contentType;
    }

    public String getClickUrl() {
        return clickUrl;
    }

    public String getWidth() {
        return width;
    }

    public void setWidth(String width) {
        this.width = width;
    }

    public String getHeight() {
        return height;
    }

    public void setHeight(String height) {
        this.height = height;
    }

    public String getPositionX() {
        return positionX;
    }

    public String getPositionY() {
        return positionY;
    }

    public String getPrimaryText() {
        return primaryText;
    }

    public String getSecondaryText() {
        return secondaryText;
    }

    public TellalinWebView getWebView() {
        return webView;
    }

    public void setWebView(TellalinWebView webView) {
        this.webView = webView;
    }
}
