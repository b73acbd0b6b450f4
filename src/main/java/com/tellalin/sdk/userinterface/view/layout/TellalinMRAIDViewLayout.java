package com.tellalin.sdk.userinterface.view.layout;

import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.location.Location;
import android.net.Uri;
import android.os.Build;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.tellalin.nexagemraid.MraidListener;
import com.tellalin.sdk.userinterface.card.AdPlayer;
import com.tellalin.sdk.userinterface.card.BaseAdCard;
import com.tellalin.sdk.userinterface.view.layout.webview.TellalinFeedbackWebView;
import com.tellalin.sdk.userinterface.view.layout.webview.TellalinWebView;
import com.tellalin.sdk.utils.DeviceUtils;
import com.tellalin.sdk.utils.StringUtils;

import java.util.Arrays;
import java.util.List;

/**
 * Shows an MRAID page. The page's mraid object reaches the app by navigating to
 * mraid://command?params; device state goes back to the page through mraid._set(name, value).
 */
public class TellalinMRAIDViewLayout extends RelativeLayout {
    private static final String MRAID_JS = "(function(){var l={},s='loading',v=false,p={};"
            + "function fire(e){var a=[].slice.call(arguments,1);(l[e]||[]).slice().forEach(function(c){c.apply(null,a);});}"
            + "function call(c,q){location.href='mraid://'+c+'?'+Object.keys(q||{}).map(function(k){return k+'='+encodeURIComponent(q[k]);}).join('&');}"
            + "window.mraid={getVersion:function(){return '2.0';},getState:function(){return s;},isViewable:function(){return v;},"
            + "getPlacementType:function(){return 'interstitial';},supports:function(f){return !!mraidSupports[f];},"
            + "addEventListener:function(e,c){(l[e]=l[e]||[]).push(c);},"
            + "removeEventListener:function(e,c){l[e]=(l[e]||[]).filter(function(x){return x!==c;});},"
            + "getResizeProperties:function(){return p.resize;},setResizeProperties:function(r){p.resize=r;},"
            + "get:function(k){return p[k];},close:function(){call('close');},open:function(u){call('open',{url:u});},"
            + "resize:function(){call('resize',p.resize);},playVideo:function(u){call('playVideo',{url:u});},"
            + "storePicture:function(u){call('storePicture',{url:u});},"
            + "createCalendarEvent:function(e){call('createCalendarEvent',{event:JSON.stringify(e)});},"
            + "call:call,_set:function(k,x){p[k]=x;fire('change',k,x);},_shake:function(){fire('shake');},"
            + "_viewable:function(x){v=x;fire('viewableChange',v);},"
            + "_ready:function(){s='default';fire('ready');fire('stateChange',s);this._viewable(true);}};})();";
    private final TellalinWebView webView;
    private final View closeRegion;
    private final TextView skipText;
    private final ImageView triggerInfoButton, replayView;
    private final TellalinFeedbackWebView infoPopupView;
    /**
     * Set by loadAd; the touch handler checks it for null because taps can come before a load.
     */
    private MraidListener listener;
    /**
     * Never reset, so load events are reported only for the first finished page.
     */
    private boolean loaded;

    public TellalinMRAIDViewLayout(Context context, boolean closeAvailable) {
        super(context);
        setBackgroundColor(Color.BLACK);
        webView = new TellalinWebView(context) {
            // A tap is seen here, which leaves the page's touch listener to its host (a list).
            @Override
            public boolean dispatchTouchEvent(MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_UP && listener != null) listener.onViewClick(this);
                return super.dispatchTouchEvent(event);
            }
        };
        webView.setTag("tellalin_tag_mraid_web_view");
        webView.setVisibility(INVISIBLE);
        addView(webView, TellalinVideoLayout.params(context, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        skipText = TellalinVideoLayout.text(context, "", null, GONE);
        addView(skipText, TellalinVideoLayout.params(context, LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, ALIGN_PARENT_RIGHT, ALIGN_PARENT_TOP));
        // Without closeAvailable the close icon is gone, and the page's mraid.close is left as the
        // way to close.
        closeRegion = TellalinVideoLayout.icon(context, Color.LTGRAY, null, closeAvailable ? VISIBLE : GONE);
        addView(closeRegion, TellalinVideoLayout.params(context, 32, 32, ALIGN_PARENT_RIGHT, ALIGN_PARENT_TOP));
        triggerInfoButton = TellalinVideoLayout.icon(context, Color.WHITE, "tellalin_tag_trigger_info_button", GONE);
        addView(triggerInfoButton, TellalinVideoLayout.params(context, 32, 32, ALIGN_PARENT_RIGHT, CENTER_VERTICAL));
        replayView = TellalinVideoLayout.icon(context, 0xCC22AADD, "tellalin_tag_replay_image_view", GONE);
        addView(replayView, TellalinVideoLayout.params(context, 56, 56, CENTER_IN_PARENT));
        infoPopupView = new TellalinFeedbackWebView(context);
        infoPopupView.setVisibility(GONE);
        addView(infoPopupView, TellalinVideoLayout.params(context, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    /**
     * Loads the page with the mraid object; card's view state object becomes the page's
     * "Android" interface.
     */
    public void loadAd(String baseUrl, String html, final MraidListener listener, int adType, BaseAdCard card) {
        this.listener = listener;
        // The interface is added before the page loads, because WebView exposes an added object
        // only to pages loaded after it.
        AdPlayer.ViewStateHolder jsInterface = card != null ? card.getViewState() : null;
        if (jsInterface != null) webView.addJavascriptInterface(jsInterface, "Android");
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                // onPageFinished can fire more than once; the flag makes the three listener calls
                // happen once.
                if (loaded) return;
                loaded = true;
                listener.onPageLoaded(TellalinMRAIDViewLayout.this, null);
                listener.onInterstitialLoaded(TellalinMRAIDViewLayout.this);
                listener.onInterstitialReady(TellalinMRAIDViewLayout.this);
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Returning true stops the web view from navigating by itself, so each link and
                // each bridge call ends up in onUrl.
                onUrl(url);
                return true;
            }
        });
        OnClickListener click = new OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onViewClick(v);
            }
        };
        triggerInfoButton.setOnClickListener(click);
        closeRegion.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onClose(TellalinMRAIDViewLayout.this);
            }
        });
        // The flags are written as JavaScript booleans ahead of the bridge, so mraidSupports
        // exists when supports() runs. On a device without telephony this gives
        // sms:false,tel:false.
        String supports = "<script>var mraidSupports={sms:" + isSmsEnabled() + ",tel:" + isTelEnabled() + ",calendar:"
                + isCalendarEnabled() + ",storePicture:" + isStorePictureEnabled() + ",inlineVideo:true};"
                + MRAID_JS + "</script>";
        // A null html still loads the flags and the bridge, as an otherwise empty page.
        webView.loadDataWithBaseURL(baseUrl, supports + (html == null ? "" : html), "text/html", "UTF-8", null);
    }

    private void onUrl(String url) {
        Uri uri = Uri.parse(url);
        // Anything not using the mraid scheme is a plain link. The tel, mailto and intent schemes
        // are matched exactly, any URL starting with sms (smsto: too) goes to sendSms, and the
        // rest go to openUrl.
        if (!"mraid".equals(uri.getScheme())) {
            // a plain link in the page
            if ("tel".equals(uri.getScheme())) listener.callTel(url);
            else if (url.startsWith("sms")) listener.sendSms(url);
            else if ("mailto".equals(uri.getScheme())) listener.sendMail(url);
            else if ("intent".equals(uri.getScheme())) listener.openIntent(url);
            else listener.openUrl(url);
            return;
        }
        // All three parameters are read up front for the cases below; absent ones come back null.
        String target = uri.getQueryParameter("url"), id = uri.getQueryParameter("id"), properties = uri.getQueryParameter("properties");
        // String.valueOf turns a missing host into "null", which matches no case, so the switch
        // cannot throw and unknown commands are ignored.
        switch (String.valueOf(uri.getHost())) {
            case "close": listener.onClose(this); break;
            case "open": case "openBrowser": listener.openBrowser(target); break;
            case "openUrl": listener.openUrl(target); break;
            case "openIntent": listener.openIntent(target); break;
            case "openMap": listener.openMap(target); break;
            case "openCamera": listener.openCamera(); break;
            case "callTel": listener.callTel(target); break;
            case "sendSms": listener.sendSms(target); break;
            case "sendMail": listener.sendMail(target); break;
            case "playVideo": listener.playVideo(target); break;
            case "playAudio": listener.playAudio(target); break;
            case "storePicture": listener.storePicture(target); break;
            // The bridge puts the event object here as a JSON string under the key event.
            case "createCalendarEvent": listener.createCalendarEvent(uri.getQueryParameter("event")); break;
            case "setShakeProperties": listener.setShakeProperties(properties, id); break;
            case "setTiltProperties": listener.setTiltProperties(properties, id); break;
            case "setHeadingProperties": listener.setHeadingProperties(properties, id); break;
            case "showInfoPopup":
                listener.showInfoPopup(uri.getQueryParameter("text"), uri.getQueryParameter("appName"), uri.getQueryParameter("secondaryText"));
                break;
            case "resize":
                // mraid.resize sends the stored resize properties as query keys, so the page must
                // name them width, height, offsetX and offsetY. Missing or non-numeric values
                // become 0; for example, width=320&height=50 gives offsets 0,0.
                int width = number(uri, "width"), height = number(uri, "height"), x = number(uri, "offsetX"), y = number(uri, "offsetY");
                // The listener can refuse; the web view moves only on true, and the rest of the
                // layout stays as it was.
                if (listener.onResizeRequested(this, width, height, x, y)) {
                    LayoutParams params = TellalinVideoLayout.params(getContext(), width, height);
                    // Offsets are turned from dp into pixels here, while width and height go to
                    // the params helper unchanged.
                    params.setMargins(StringUtils.dpToPx(getContext(), x), StringUtils.dpToPx(getContext(), y), 0, 0);
                    webView.setLayoutParams(params);
                }
                break;
        }
    }

    private static int number(Uri uri, String name) {
        try {
            // Integer.parseInt also throws NumberFormatException for null, so a missing parameter
            // lands in the catch.
            return Integer.parseInt(uri.getQueryParameter(name));
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    private void script(String js) {
        // The window.mraid&& guard makes calls made before the bridge exists do nothing instead of
        // raising a script error.
        webView.evaluateJavascript("window.mraid&&" + js, null);
    }

    public void showContent() {
        webView.setVisibility(VISIBLE);
        // _ready moves the page state from loading to default, fires ready and stateChange, then
        // reports viewable true.
        script("mraid._ready()");
    }

    public void showInfoTrigger() {
        triggerInfoButton.setVisibility(VISIBLE);
    }

    public void setViewable(int visibility) {
        // Only VISIBLE counts as viewable; INVISIBLE and GONE both send false.
        script("mraid._viewable(" + (visibility == VISIBLE) + ")");
    }

    public void notifyShake() {
        script("mraid._shake()");
    }

    public void setDeviceScale(double scale) {
        // Each _set stores the value under its key for mraid.get and fires a change event with
        // that key and value.
        script("mraid._set('deviceScale'," + scale + ")");
    }

    public void setAccelerometer(double x, double y, double z) {
        script("mraid._set('accelerometer',{x:" + x + ",y:" + y + ",z:" + z + "})");
    }

    public void setCurrentLocation(Location location) {
        script("mraid._set('location',{lat:" + location.getLatitude() + ",lon:" + location.getLongitude()
                + ",accuracy:" + location.getAccuracy() + "})");
    }

    public void setCurrentNetwork(String network) {
        script("mraid._set('network','" + network + "')");
    }

    public boolean isTelEnabled() {
        return getContext().getPackageManager().hasSystemFeature(PackageManager.FEATURE_TELEPHONY);
    }

    /**
     * SMS support is reported from the same telephony feature check.
     */
    public boolean isSmsEnabled() {
        return isTelEnabled();
    }

    public boolean isCalendarEnabled() {
        return true;
    }

    public boolean isStorePictureEnabled() {
        // On API 29 (Q) and above the flag is true without any check; below it, the
        // WRITE_EXTERNAL_STORAGE permission decides.
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q || DeviceUtils.hasPermission(getContext(), "android.permission.WRITE_EXTERNAL_STORAGE");
    }

    public void pauseWebView() {
        // WebView.onPause stops extra processing such as animations; JavaScript timers keep
        // running.
        webView.onPause();
    }

    public WebView getWebView() {
        return webView;
    }

    public ImageView getImgBtnTriggerInfoPopUp() {
        return triggerInfoButton;
    }

    public TellalinFeedbackWebView getTellalinInfoPopupView() {
        return infoPopupView;
    }

    public ImageView getImgViewReplay() {
        return replayView;
    }

    public TextView getTellalinSkipText() {
        return skipText;
    }

    public View getCloseRegion() {
        return closeRegion;
    }

    /**
     * Only the overlay controls; the two web views are left out.
     */
    public List<View> getSubViews() {
        return Arrays.<View>asList(skipText, closeRegion, triggerInfoButton, replayView);
    }

    /**
     * Removes a child; web views are destroyed.
     */
    public void releaseView(View view) {
        // A web view goes to its own release and is not removed from the layout by this method.
        if (view instanceof TellalinWebView) {
            ((TellalinWebView) view).release();
        } else if (view != null) {
            removeView(view);
        }
    }

    /**
     * Only the two web views are released; the overlay views stay attached.
     */
    public void destroy() {
        releaseView(webView);
        releaseView(infoPopupView);
    }
}
