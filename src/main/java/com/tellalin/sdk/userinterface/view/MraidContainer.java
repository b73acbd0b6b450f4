/*
 * Holds the MRAID layout for one ad and forwards device data and ad loading to it.
 * getOrCreateLayout builds the layout once, and it picks the showcase variant with its text when
 * showCase is set. Every forwarding method dereferences layout, so getOrCreateLayout must run
 * before any of them.
 */
package com.tellalin.sdk.userinterface.view;

import android.content.Context;
import android.location.Location;

import com.tellalin.nexagemraid.MraidListener;
import com.tellalin.sdk.analytics.events.Analytics;
import com.tellalin.sdk.userinterface.card.BaseAdCard;
import com.tellalin.sdk.userinterface.view.layout.TellalinMRAIDViewLayout;
import com.tellalin.sdk.userinterface.view.layout.TellalinMRAIDViewShowCaseLayout;

public class MraidContainer {
    public final int adType;
    public final Context context;
    public final boolean fullscreen;
    public boolean showCase;
    public String showCaseText;
    public TellalinMRAIDViewLayout layout;

    /**
     * Leaves showCase false and showCaseText null, so getOrCreateLayout builds the plain layout.
     */
    public MraidContainer(Context context, boolean fullscreen, int adType) {
        this.context = context;
        this.fullscreen = fullscreen;
        this.adType = adType;
    }

    public MraidContainer(Context context, boolean fullscreen,boolean showCase, String showCaseText, int adType) {
        this.context = context;
        this.fullscreen = fullscreen;
        this.adType = adType;
        this.showCase = showCase;
        this.showCaseText = showCaseText;
    }

    public TellalinMRAIDViewLayout getOrCreateLayout() {
        if (layout == null) {
            // Later calls return the cached layout even if showCase or showCaseText change
            // afterwards.
            if (showCase) {
                layout = new TellalinMRAIDViewShowCaseLayout(context, fullscreen, showCaseText);
            } else {
                layout = new TellalinMRAIDViewLayout(context, fullscreen);
            }
        }
        return layout;
    }

    /**
     * Returns null until getOrCreateLayout has run.
     */
    public TellalinMRAIDViewLayout peekLayout() {
        return layout;
    }

    public void setDeviceScale(double scale) {
        layout.setDeviceScale(scale);
    }

    public void setAccelerometer(double x, double y, double z) {
        layout.setAccelerometer(x, y, z);
    }

    public void notifyShake() {
        layout.notifyShake();
    }

    public void setBackground(int color) {
        layout.setBackgroundColor(color);

    }

    public void setLocation(Location loc) {
        layout.setCurrentLocation(loc);
    }

    public void setNetwork(String network) {
        layout.setCurrentNetwork(network);
    }

    public void showAd(String baseUrl, String html, MraidListener listener, BaseAdCard card) {
        // Both branches load the same way; adType 2 also reports the ad as shown to analytics,
        // right after loadAd returns.
        if (adType == 2) {
            layout.loadAd(baseUrl, html, listener, adType, card);
            Analytics.getInstance().getTracker().onAdShown();
        } else {
            layout.loadAd(baseUrl, html, listener, adType, card);
        }
    }

    public void release() {
        // Destroys the layout but keeps the reference, so peekLayout still returns it afterwards.
        layout.destroy();
    }

}
