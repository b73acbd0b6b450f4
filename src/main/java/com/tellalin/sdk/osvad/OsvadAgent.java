package com.tellalin.sdk.osvad;

import android.app.Activity;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * Runs the slot script in the host app's web page. The page marks the ad slot with the id "osvad".
 * The script reserves the set size there and reports through the bridge "OsvadAgent" (this object,
 * called off the UI thread) that it is ready and where the slot is: its edges in page pixels and
 * the page's scale to screen pixels.
 */
public class OsvadAgent implements OsvadAgentListener {
    public final Activity activity;
    public final WebView webView;
    public final OsvadAgentListener listener;
    public final boolean shouldLog;
    public float width;
    public float height;

    public OsvadAgent(Activity activity, WebView webView, OsvadAgentListener listener, boolean shouldLog) {
        this.activity = activity;
        this.webView = webView;
        this.listener = listener;
        this.shouldLog = shouldLog;
    }

    public WebView getWebView() {
        return webView;
    }

    /**
     * The size to reserve for the ad slot, in CSS pixels. A new size is sent to the page, which
     * reports the slot again.
     */
    public void setSize(float width, float height) {
        if (width == this.width && height == this.height) return;
        this.width = width;
        this.height = height;
        webView.evaluateJavascript("window.osvadSize&&osvadSize(" + width + "," + height + ")", null);
    }

    /**
     * Registers the bridge and, through the agent's own web view client, injects the script once the
     * page has loaded; the page is loaded again because a bridge reaches only pages loaded after it.
     */
    public void start() {
        final String script = "(function(){var a=window.OsvadAgent,s=document.getElementById('osvad');"
                + "if(!a||!s){if(" + shouldLog + ")console.log('osvad: no ad slot');return;}"
                + "window.osvadSize=function(w,h){s.style.width=w+'px';s.style.height=h+'px';osvadReport();};"
                + "window.osvadReport=function(){var r=s.getBoundingClientRect(),x=window.scrollX,y=window.scrollY;"
                + "a.onResized(Math.round(r.left+x),Math.round(r.top+y),Math.round(r.right+x),Math.round(r.bottom+y),window.devicePixelRatio);"
                + "a.onVisibilityChanged(r.bottom>0&&r.top<window.innerHeight);};"
                + "window.addEventListener('resize',osvadReport);a.onScriptInitialised();})()";
        webView.getSettings().setJavaScriptEnabled(true);
        webView.addJavascriptInterface(this, "OsvadAgent");
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                view.evaluateJavascript(script, null);
            }
        });
        webView.reload();
    }

    /**
     * Asks the script to report the slot's position and visibility again.
     */
    public void refresh() {
        webView.evaluateJavascript("window.osvadReport&&osvadReport()", null);
    }

    @JavascriptInterface
    @Override
    public void onScriptInitialised() {
        listener.onScriptInitialised();
    }

    @JavascriptInterface
    @Override
    public void onResized(int left, int top, int right, int bottom, float scale) {
        listener.onResized(left, top, right, bottom, scale);
    }

    @JavascriptInterface
    @Override
    public void onVisibilityChanged(boolean isVisible) {
        listener.onVisibilityChanged(isVisible);
    }
}
