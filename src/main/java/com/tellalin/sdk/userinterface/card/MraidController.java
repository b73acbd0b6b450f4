/*
 * Bridges an MRAID web container and the ad card that owns it: it builds the MraidContainer, feeds
 * it HTML, and turns the container's MRAID events into calls on the card's MraidCallback. The
 * expected order is setListener and getView when the card creates its view, then attachView
 * (directly or through fetchContent), which creates the native features and connectivity receiver.
 * Sensors and location start only when the container reports the interstitial loaded.
 * releaseResources undoes the sensors, location updates and receiver. onViewClose also drops the
 * container and tells the card to close, after which attachView only closes again.
 */
package com.tellalin.sdk.userinterface.card;

import android.content.Context;
import android.content.IntentFilter;
import android.graphics.Color;
import android.location.Location;
import android.net.ConnectivityManager;
import android.net.wifi.WifiManager;
import android.view.View;

import com.tellalin.nexagemraid.MraidCallback;
import com.tellalin.nexagemraid.MraidListener;
import com.tellalin.nexagemraid.features.NativeFeatures;
import com.tellalin.sdk.analytics.events.Analytics;
import com.tellalin.sdk.debugging.Logger;
import com.tellalin.sdk.listeners.ConnectionReceiver;
import com.tellalin.sdk.listeners.SensorListener;
import com.tellalin.sdk.net.HtmlPrefetcher;
import com.tellalin.sdk.userinterface.view.MraidContainer;
import com.tellalin.sdk.userinterface.view.layout.TellalinMRAIDViewLayout;
import com.tellalin.sdk.utils.DeviceUtils;

public class MraidController implements MraidListener {
    public Context context;
    /**
     * Set to null by onViewClose. Sensor, location and network updates check it, but methods that
     * go through peekLayout assume it is still set.
     */
    public MraidContainer viewHolder;
    /**
     * The owning card; almost every MRAID event ends up in one of its callbacks.
     */
    public MraidCallback mraidListener;
    public NativeFeatures nativeFeatures;
    public ConnectionReceiver connectionReceiver;
    public SensorListener sensorListener = new SensorListener();
    /**
     * Set in attachView and used for the feedback check and report submission, so those need
     * content attached first.
     */
    public BaseAdCard adCard;
    /**
     * The shown cards pass 1 for image cards and 2 for interstitials. Types 2 and 3 get the info
     * trigger, and type 2 also flushes analytics on close.
     */
    public int adType;

    /**
     * Builds the container at once, so getView can return its layout before any content exists.
     */
    public MraidController(Context context, boolean isCloseAvailable, int adType) {
        this.context = context;
        this.adType = adType;
        viewHolder = new MraidContainer(context, isCloseAvailable, adType);
    }

    /**
     * Showcase variant: the container may show the given label text.
     */
    public MraidController(Context context, boolean isCloseAvailable, boolean canShowShowcase, String showCaseText, int adType) {
        this.context = context;
        this.adType = adType;
        viewHolder = new MraidContainer(context, isCloseAvailable, canShowShowcase, showCaseText, adType);
    }

    /**
     * Called from onInterstitialLoaded, so sensors and location run only once content has loaded.
     * releaseResources stops both.
     */
    private void startSensors() {
        if (sensorListener.isSensorAvailable(context.getApplicationContext())) {
            sensorListener.register(context.getApplicationContext(), this);
            // Gives the page an initial distance reading before any proximity change arrives.
            viewHolder.setDeviceScale(sensorListener.values[0]);

        }

        if (DeviceUtils.isLocationEnabled(context.getApplicationContext())) {
            DeviceUtils.requestLocationUpdates(context.getApplicationContext(), this);
            // Uses the last known location right away, so the page need not wait for the first
            // update.
            Location location = DeviceUtils.getLastKnownLocation(context.getApplicationContext());
            if (location != null && viewHolder != null) {
                viewHolder.setLocation(location);
            }
        }
    }

    @Override
    public void openCamera() {
        Logger.d("mraidNativeFeatureOpenCamera");
        nativeFeatures.openCamera();
    }

    /**
     * Shake, tilt and scale events are sent to the page only while the sensor listener is
     * registered, so they stop once resources are released.
     */
    @Override
    public void onShake(float variance) {
        if (viewHolder != null && sensorListener.isRegistered()) {
            Logger.d("shake detected" + variance);
            viewHolder.notifyShake();
        }

    }

    public void setViewState(int viewState) {
        viewHolder.setBackground(viewState);
    }

    @Override
    public void onLocation(Location location) {
        if (viewHolder != null && location != null && DeviceUtils.isLocationUpdating()) viewHolder.setLocation(location);
    }

    /**
     * The web view tag means a click on the creative; the info button tag toggles the feedback
     * popup. Other tags are ignored.
     */
    @Override
    public void onViewClick(View view) {
        switch ((String) view.getTag()) {
            case "tellalin_tag_mraid_web_view":
                if (mraidListener != null) {
                    mraidListener.onClicked();
                }
                break;
            case "tellalin_tag_trigger_info_button":
                if (!isInfoPopupVisible()) {
                    setTriggerVisibility("tellalin_tag_info_pop_up", View.VISIBLE);
                } else {
                    setTriggerVisibility("tellalin_tag_info_pop_up", View.GONE);
                }
                break;
        }
    }

    /**
     * Must be called before content loads, or the load, show, close and click callbacks are
     * dropped.
     */
    public void setListener(MraidCallback listener) {
        mraidListener = listener;
    }

    @Override
    public void onInterstitialLoaded(TellalinMRAIDViewLayout layout) {
        Logger.d("mraidInterstitialLoaded");
        // Reveals the content before the card's onLoaded runs, so the card may change the layout
        // that is now on screen.
        viewHolder.peekLayout().showContent();
        if (mraidListener != null) {
            mraidListener.onLoaded();
        }
        // only ad types 2 and 3 offer the info trigger button
        if (adType == 3 || adType == 2) {
            // The info trigger shows only when the card allows feedback; otherwise it is hidden.
            int visibility;
            if (adCard != null && adCard.canShowFeedback()) {
                layout.showInfoTrigger();
                visibility = View.VISIBLE;
            } else {
                visibility = View.GONE;
            }
            setTriggerVisibility("tellalin_tag_trigger_info_button", visibility);
        }

        // Starts sensors on every load notice; registration is left to SensorListener.
        startSensors();
    }


    @Override
    public void callTel(String url) {
        Logger.d("mraidNativeFeatureCallTel " + url);
        // Calls, pictures, SMS and calendar events go ahead only when the layout enables them,
        // while mail, URLs, maps, browser, video and audio are forwarded without such a check.
        // Each call uses nativeFeatures, which exists only after attachView.
        if (viewHolder.peekLayout() != null && viewHolder.peekLayout().isTelEnabled()) nativeFeatures.callTel(url);
    }

    @Override
    public void onTilt(String coordinate, float tiltX, float tiltY, float tiltZ) {
        if (viewHolder != null && sensorListener.isRegistered()) {
            Logger.d("tilt detected x: " + tiltX + " y: " + tiltY + "z: " + tiltZ);
            viewHolder.setAccelerometer(tiltX, tiltY, tiltZ);
        }
    }

    @Override
    public void setTriggerVisibility(String view, int visibility) {
        switch (view) {
            case "tellalin_tag_info_pop_up":
                // Showing the popup clears the trigger's tint; hiding it tints the trigger with a
                // fixed color.
                if (visibility == View.VISIBLE) {
                    viewHolder.peekLayout().getImgBtnTriggerInfoPopUp().setColorFilter(Color.TRANSPARENT);
                } else if (visibility == View.GONE) {
                    int color = Color.parseColor("#50ffffff");
                    viewHolder.peekLayout().getImgBtnTriggerInfoPopUp().setColorFilter(color);
                } else return;

                viewHolder.peekLayout().getTellalinInfoPopupView().setVisibility(visibility);

                break;
            case "tellalin_tag_trigger_info_button":
                viewHolder.peekLayout().getImgBtnTriggerInfoPopUp().setVisibility(visibility);
                break;
        }
    }

    /**
     * Property failures are logged and never reach the page. Updates sent before sensors register
     * are dropped.
     */
    @Override
    public void setShakeProperties(String properties, String dataId) {
        try {
            if(sensorListener.isRegistered())sensorListener.setShakeProperties(dataId,properties);
        } catch (Exception e) {
            Logger.printStackTrace("setShakeProperties Failed", e);
        }
    }

    /**
     * Downloads the HTML from uri and attaches it once it arrives. On failure the message is
     * logged and the card's onClose runs, which closes the card without showing it.
     */
    public void fetchContent(String uri, final String baseUrl, final BaseAdCard adCard) {
        HtmlPrefetcher htmlPrefetcher = new HtmlPrefetcher(context.getApplicationContext(), uri,
                new HtmlPrefetcher.HtmlPrefetchListener() {
                    @Override
                    public void onSuccess(Object result) {
                        onContent((String) result);
                    }

                    private void onContent(String result) {
                        attachView(result, baseUrl, adCard);
                    }

                    @Override
                    public void onFailure(Object error) {
                        onFailure((String) error);
                    }

                    private void onFailure(String message) {
                        Logger.i(message);
                        if (getListener(MraidController.this) != null) {
                            getListener(MraidController.this).onClose();
                        }
                    }
                });
        htmlPrefetcher.execute();
    }

    /**
     * The view closes only when the report submission returns true. Any throwable, including a
     * null layout or card, is only logged.
     */
    @Override
    public void showInfoPopup(String text, String appName, String secondaryText) {
        try {
            if (viewHolder.peekLayout().getTellalinInfoPopupView().
                    submitReport(context, text, appName, secondaryText, adCard.getCampaign(), "0")) {
                // For interstitials the analytics tracker is flushed here and again inside
                // onViewClose.
                if (adType == 2 && viewHolder.peekLayout() != null) {
                    Analytics.getInstance().getTracker().flush();
                }
                // A successful report closes the whole ad, not just the popup.
                onViewClose(viewHolder.peekLayout());
            }
        } catch (Throwable t) {
            Logger.printStackTrace(t);
        }
    }

    /**
     * Calling this again registers a fresh receiver; releaseResources unregisters only the latest
     * one. The receiver's filter covers connectivity and Wi-Fi state changes.
     */
    public void attachView(String content, String baseUrl, BaseAdCard adCard) {
        if (viewHolder != null) {
            this.adCard = adCard;
            viewHolder.showAd(baseUrl, content, this, adCard);

            // Native features are created only here, so features that the page triggers before
            // content is attached have nothing to act on.
            nativeFeatures = new NativeFeatures(context);
            connectionReceiver = new ConnectionReceiver(this);

            try{
                IntentFilter filter = new IntentFilter();
                filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
                filter.addAction(WifiManager.WIFI_STATE_CHANGED_ACTION);
                context.registerReceiver(connectionReceiver, filter);

            }catch (Throwable t){
                Logger.e("Local Broadcast not available");
            }
        } else {
            // After onViewClose has dropped the container, a late fetch result just releases again
            // and closes the card.
            releaseResources();
            mraidListener.onClose();
        }

    }


    /**
     * Every resize request is accepted; the size and offset are not checked.
     */
    @Override
    public boolean onResizeRequested(TellalinMRAIDViewLayout tellalinMRAIDViewLayout, int width, int height, int offsetX, int offsetY) {
        return true;
    }

    /**
     * Safe to repeat: only the first call with a live container and a listener nulls viewHolder
     * and calls the card's onClose, so the card is closed once. The layout's web view and info
     * popup are released on each call.
     */
    @Override
    public void onViewClose(TellalinMRAIDViewLayout layout) {
        Logger.d("mraidViewClose");

        releaseResources();

        if (null != viewHolder && mraidListener != null) {
            viewHolder = null;
            mraidListener.onClose();
        }

        if (adType == 2 && layout != null) {
            Analytics.getInstance().getTracker().flush();
        }

        if (layout != null) {
            layout.releaseView(layout.getWebView());
            layout.releaseView(layout.getTellalinInfoPopupView());

        }
    }


    @Override
    public void playVideo(String url) {
        Logger.d("mraidNativeFeaturePlayVideo " + url);
        nativeFeatures.playVideo(url);
    }

    @Override
    public void setHeadingProperties(String properties, String dataId) {
        try {
            if(sensorListener.isRegistered())sensorListener.setHeadingProperties(properties);
        } catch (Exception e) {
            Logger.printStackTrace("setHeadingProperties Failed", e);
        }
    }

    @Override
    public boolean isInfoPopupVisible() {
        return viewHolder.peekLayout().getTellalinInfoPopupView() != null &&
                viewHolder.peekLayout().getTellalinInfoPopupView().getVisibility() ==
                        View.VISIBLE;
    }

    @Override
    public void onDeviceScale(float distance) {
        if (viewHolder != null && sensorListener.isProximityAvailable(context.getApplicationContext()) && sensorListener.isRegistered()) {
            viewHolder.setDeviceScale(distance);
        }
    }

    @Override
    public void onPageLoaded(TellalinMRAIDViewLayout layout,String dataId) {
    }


    /**
     * Creates the container's layout on first call; the cards call this in createView before
     * loadContent.
     */
    public View getView() {
        return viewHolder.getOrCreateLayout();
    }

    @Override
    public void onClose(TellalinMRAIDViewLayout tellalinMRAIDViewLayout) {
        onViewClose(tellalinMRAIDViewLayout);
    }

    @Override
    public void playAudio(String url) {
        Logger.d("mraidNativeFeaturePlayAudio");
        nativeFeatures.playAudio(url);
    }

    /**
     * End of the openIntent round trip: the card adds its tracking tag and hands the URL back
     * here.
     */
    public void forwardNativeEvent(String url, String tag) {

        nativeFeatures.openIntent(url, tag);

    }

    /**
     * Does nothing after onViewClose or before a layout exists, so cards may call it during any
     * close.
     */
    public void pauseLayout() {
        if (viewHolder != null && viewHolder.peekLayout() != null) {
            viewHolder.peekLayout().pauseWebView();
        }
    }

    /**
     * Can be called more than once: sensors and location stop only if active, and the receiver is
     * set to null in finally, so a later call skips unregistering.
     */
    public void releaseResources() {
        if(sensorListener.isRegistered())
            sensorListener.unregister();

        // Location updates are stopped through DeviceUtils for the whole app context, not just for
        // this controller.
        if(DeviceUtils.isLocationUpdating()) DeviceUtils.stopLocationUpdates(context.getApplicationContext());

        try{
            if( connectionReceiver != null ){
                context.unregisterReceiver(connectionReceiver);
            }
        }
        catch(Throwable t){
            Logger.e("Local Broadcast not available");
        }
        finally {
            connectionReceiver = null;
        }

    }

    @Override
    public void storePicture(String url) {
        Logger.d("mraidNativeFeatureStorePicture " + url);
        if (viewHolder.peekLayout() != null &&
                viewHolder.peekLayout().isStorePictureEnabled()) nativeFeatures.storePicture(url);
    }

    @Override
    public void sendSms(String url) {
        Logger.d("mraidNativeFeatureSendSms " + url);
        if (viewHolder.peekLayout() != null &&
                viewHolder.peekLayout().isSmsEnabled()) nativeFeatures.sendSms(url);
    }

    @Override
    public void sendMail(String url) {
        Logger.d("mraidNativeFeatureSendMail " + url);
        nativeFeatures.sendMail(url);
    }

    /**
     * Sends the URL up to the card instead of opening it here, so the card can attach its tracking
     * tag.
     */
    @Override
    public void openIntent(String url) {
        Logger.d("mraidNativeFeatureOpenIntent " + url);
        if (mraidListener != null) {
            mraidListener.openIntent(url);
        }
    }

    @Override
    public void setTiltProperties(String properties, String dataId) {
        try {
            if(sensorListener.isRegistered())sensorListener.setTiltProperties(properties);
        } catch (Exception e) {
            Logger.printStackTrace("setTiltProperties Failed", e);
        }
    }

    @Override
    public void openUrl(String url) {
        nativeFeatures.openUrl(url);
    }

    @Override
    public void openMap(String url) {
        nativeFeatures.openMap(url);
    }

    @Override
    public void createCalendarEvent(String url) {
        Logger.d("mraidNativeFeatureCreateCalendarEvent " + url);
        if (viewHolder.peekLayout() != null &&
                viewHolder.peekLayout().isCalendarEnabled()) nativeFeatures.createCalendarEvent(url);
    }

    @Override
    public void openBrowser(String url) {
        Logger.d("mraidNativeFeatureOpenBrowser " + url);
        nativeFeatures.openBrowser(url);
    }

    /**
     * Ready and show are handled the same way: both end in the card's onShow.
     */
    @Override
    public void onInterstitialReady(final TellalinMRAIDViewLayout layout) {
        onShow(layout);
    }

    @Override
    public void onShow(final TellalinMRAIDViewLayout layout) {
        Logger.d("mraidInterstitialShow");
        if (mraidListener != null) {
            mraidListener.onShow();
        }
    }

    /**
     * Static so the fetch listener can reach the card's callback through the controller.
     */
    public static MraidCallback getListener(MraidController controller){
        return controller.mraidListener;
    }

    /**
     * Sends the current network type to the page only while the container exists.
     */
    @Override
    public void onNetworkChanged() {
        if (null != viewHolder) {
            String network = DeviceUtils.getNetworkType(context.getApplicationContext());
            viewHolder.setNetwork(network);
        }
    }
}
