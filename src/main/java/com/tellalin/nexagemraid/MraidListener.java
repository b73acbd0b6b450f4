/*
 * Callback contract between an MRAID page and the code hosting it. Lifecycle events name the
 * TellalinMRAIDViewLayout they come from. Device actions receive the URL or JSON text the page
 * supplied, and sensor callbacks carry raw readings such as shake variance, tilt axes, scale
 * distance and location.
 */
package com.tellalin.nexagemraid;

import android.location.Location;
import android.view.View;

import com.tellalin.sdk.userinterface.view.layout.TellalinMRAIDViewLayout;

/**
 * Requests and events of an MRAID page and of the device sensors that feed it.
 */
public interface MraidListener {
    void onInterstitialLoaded(TellalinMRAIDViewLayout layout);

    void onInterstitialReady(TellalinMRAIDViewLayout layout);

    void onShow(TellalinMRAIDViewLayout layout);

    void onPageLoaded(TellalinMRAIDViewLayout layout, String dataId);

    /**
     * The boolean result lets the implementer accept or refuse a resize to the given size and
     * offset.
     */
    boolean onResizeRequested(TellalinMRAIDViewLayout layout, int width, int height, int offsetX, int offsetY);

    void onViewClose(TellalinMRAIDViewLayout layout);

    void onClose(TellalinMRAIDViewLayout layout);

    void onViewClick(View view);

    void openCamera();

    void callTel(String url);

    void sendSms(String url);

    void sendMail(String url);

    void openIntent(String url);

    void openUrl(String url);

    void openMap(String url);

    void openBrowser(String url);

    void playVideo(String url);

    void playAudio(String url);

    void storePicture(String url);

    void createCalendarEvent(String eventJson);

    void onShake(float variance);

    void onTilt(String coordinate, float x, float y, float z);

    void onDeviceScale(float distance);

    void onLocation(Location location);

    void onNetworkChanged();

    /**
     * Sensor settings arrive as text together with a dataId, the same kind of id that onPageLoaded
     * carries.
     */
    void setShakeProperties(String properties, String dataId);

    void setTiltProperties(String properties, String dataId);

    void setHeadingProperties(String properties, String dataId);

    void setTriggerVisibility(String view, int visibility);

    void showInfoPopup(String text, String appName, String secondaryText);

    /**
     * A query rather than an event, returning whether the popup from showInfoPopup is currently
     * up.
     */
    boolean isInfoPopupVisible();
}
