/*
 * Overlays an out-stream video player on an ad WebView driven by an OsvadAgent. init creates the
 * agent and its listener, and startAgent must follow to run it. When the script reports ready,
 * agentReady is set and, on the UI thread, the agent is sized, the player is added inside the
 * WebView, and the ad is reported ready and displayed. Each later page resize is scaled to pixels
 * and used to place the player and resize the agent. destroyPlayer also tears down the agent's
 * WebView.
 */
package com.tellalin.sdk.userinterface.view.fragments;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Rect;
import android.os.Build;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.webkit.WebView;
import android.widget.AbsoluteLayout;
import android.widget.RelativeLayout;

import androidx.annotation.Nullable;

import com.tellalin.sdk.AdManager;
import com.tellalin.sdk.debugging.Logger;
import com.tellalin.sdk.osvad.OsvadAgent;
import com.tellalin.sdk.osvad.OsvadAgentListener;
import com.tellalin.sdk.osvad.TellalinOutStreamAdPlayerLayout;
import com.tellalin.sdk.utils.StringUtils;

public class OsvadAdFragment extends OutStreamFragment {

    public Context hostContext;
    public OsvadAgent webAgent;
    /**
     * Set by the script-initialised callback; layoutAd does nothing until it is true.
     */
    public boolean agentReady = false;

    /**
     * Converts the ad size from pixels to page units by dividing by the WebView scale, with the
     * display's shorter side as width; a 1080 by 2340 display at scale 2.625 gives the agent about
     * 411.4 by 114.3.
     */
    private void updateScale(float scale) {
        DisplayMetrics displayMetrics = new DisplayMetrics();
        ((Activity)hostContext).getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        final int webAdW = Math.min(displayMetrics.widthPixels, displayMetrics.heightPixels);
        final float realW = webAdW / scale;
        final float realH = 300 / scale;

        webAgent.setSize(realW, realH);
    }

    /**
     * Places the player at the page rect in pixels using absolute coordinates, which fits because
     * attachAgentView adds it as a child of the WebView, an AbsoluteLayout. Height is raised to at
     * least 300: a 600 by 200 rect at (0, 50) becomes 600 by 300 at (0, 50).
     */
    private void layoutAd(final Rect layoutBounds) {

        if (!agentReady) {
            Logger.e("cannot play video as agent is not ready!");
            return;
        }

        if (outStreamPlayerLayout == null)
            return;

        if (layoutBounds.height() > 300) {
            outStreamPlayerLayout.setLayoutParams(new AbsoluteLayout.LayoutParams(layoutBounds.width(),
                        layoutBounds.height(),
                        layoutBounds.left,
                        layoutBounds.top));
        } else {
            outStreamPlayerLayout.setLayoutParams(new AbsoluteLayout.LayoutParams(layoutBounds.width(),
                    300,
                    layoutBounds.left,
                    layoutBounds.top));
        }

        // Start is considered only when the play button state is 1. A visible, unstarted ad starts
        // once, a hidden one is marked paused by scroll, and a visible, started one is left alone.
        if (videoLayout.getScreenLayout().getOSPlayButton().getState() == 1) {
            if (isVisibleEnough() && !started)
            {
                started = true;
                videoLayout.getTellalinVideoView().start();
            }else if(!isVisibleEnough())
            {
                outStreamPlayerLayout.isPausedDuetoScroll = true;
            }
        }
    }

    /**
     * init must have run first, since webAgent is created there.
     */
    public void startAgent(Activity parentActivity)
    {
        hostContext = parentActivity;
        webAgent.start();
    }
    /**
     * Creates the agent around the given WebView; view work in each callback is posted through
     * runOnUiThread.
     */
    public void init(final Activity context, WebView adWebView)
    {
        this.hostContext = context;
        webAgent = new OsvadAgent(context, adWebView, new OsvadAgentListener()
        {

            @Override
            public void onScriptInitialised()
            {
                Logger.i( "osvad script init done!");
                agentReady = true;

                StringUtils.runOnUiThread(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        // The agent is sized from the WebView's current scale before the player is
                        // attached. The ready notice goes out only when adConfig exists, but
                        // onAdDisplayed always runs.
                        updateScale(webAgent.getWebView().getScale());
                        attachAgentView();

                        if (adConfig != null)
                            AdManager.getInstance().getDelegateHelper().notifyAdReady(adConfig, adNetworkInfo);

                        onAdDisplayed();

                    }

                }, (Activity)hostContext);

            }

            @Override
            public void onResized(final int left, final int top, final int right, final int bottom, final float scale)
            {
                Logger.i("WV Resized: " + " posX " + left + " posY " + top + " width " + right + " height " + bottom);
                // Page coordinates are multiplied by scale to get pixels. For example, left 10 at
                // scale 2.625 gives 26.
                final Rect rect = new Rect((int)(left * scale), (int)(top * scale), (int)(right * scale), (int)(bottom * scale));
                Logger.i("WV Resized:after scaling " + rect);

                StringUtils.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // The player is placed before the agent is resized with the scale from
                        // this same event.
                        layoutAd(rect);
                        updateScale(scale);
                    }
                }, context);

            }


            @Override
            public void onVisibilityChanged(boolean isVisible)
            {
                Logger.i("is osvad agent visible on web page: " + isVisible);
            }



        }, Logger.getShouldLog());
    }

    @Override
    public void onAttach(Context context)
    {
        super.onAttach(context);
        this.hostContext = context;

    }

    // Methods

    @Override
    public void onViewCreated(final View view, @Nullable Bundle savedInstanceState)
    {
        super.onViewCreated(view, savedInstanceState);

        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, 300);
        params.addRule(RelativeLayout.CENTER_IN_PARENT);
        // The scroll listener call below dereferences outStreamPlayerLayout, which this class
        // creates in attachAgentView once the script is ready.
        videoLayout.setLayoutParams(params);

        // Attach scroll listener
        outStreamPlayerLayout.setScrollListener();

    }

    @Override
    public void destroyPlayer()
    {
        super.destroyPlayer();
        // Clients are detached, a blank page is loaded and the WebView paused before teardown;
        // destroy is called only above API 19.
        if (webAgent != null && webAgent.getWebView() != null) {
            webAgent.getWebView().clearHistory();
            webAgent.getWebView().setWebChromeClient(null);
            webAgent.getWebView().setWebViewClient(null);
            webAgent.getWebView().loadUrl("about:blank");
            webAgent.getWebView().onPause();
            webAgent.getWebView().removeAllViews();
            webAgent.getWebView().destroyDrawingCache();

            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.KITKAT) {
                webAgent.getWebView().destroy();
            }
        }
    }

    /**
     * The first call creates a black, 300-pixel-high player and adds it inside the agent's
     * WebView; later calls keep that view and call webAgent.refresh instead.
     */
    public void attachAgentView()
    {
        // Add a new instance of the TellalinOutStreamAdPlayerLayout
        if (outStreamPlayerLayout == null) {
            outStreamPlayerLayout = new TellalinOutStreamAdPlayerLayout(hostContext, this);
            outStreamPlayerLayout.setBackgroundColor(Color.BLACK);
            outStreamPlayerLayout.setId(View.generateViewId());
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, 300);
            outStreamPlayerLayout.setLayoutParams(params);
            webAgent.getWebView().addView(outStreamPlayerLayout);
        }else
        {
            webAgent.refresh();
        }

    }

}
