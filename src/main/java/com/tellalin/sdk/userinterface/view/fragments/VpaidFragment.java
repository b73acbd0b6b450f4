/*
 * Shows a VPAID ad full screen in a WebView and relays its events to the hosting activity.
 * onCreateView reads the campaign, config and network info from the arguments and builds a
 * VpaidPresenter and its layout. onViewCreated installs the WebView clients, starts tracking and
 * tells the presenter to play. Bridge-scheme navigations become method calls that may open a
 * measurement session or run playAd() in the page. endNotified keeps the finish report to one
 * call, and webViewReleased keeps WebView release to one call.
 */
package com.tellalin.sdk.userinterface.view.fragments;

import android.app.Activity;
import android.app.Fragment;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.ValueCallback;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.tellalin.sdk.AdConfig;
import com.tellalin.sdk.TellalinAdActivity;
import com.tellalin.sdk.adnetworks.AdNetworkInfo;
import com.tellalin.sdk.analytics.events.Analytics;
import com.tellalin.sdk.measurement.AdSdkHub;
import com.tellalin.sdk.measurement.MeasurementProvider;
import com.tellalin.sdk.debugging.Logger;
import com.tellalin.sdk.enums.AdType;
import com.tellalin.sdk.models.adcampaign.AdCampaign;
import com.tellalin.sdk.userinterface.card.PlayerCallback;
import com.tellalin.sdk.userinterface.card.VpaidPresenter;
import com.tellalin.sdk.userinterface.view.layout.TellalinVPAIDLayout;
import com.tellalin.sdk.userinterface.view.layout.webview.AdWebChromeClient;
import com.tellalin.sdk.userinterface.view.layout.webview.TellalinWebView;
import com.tellalin.sdk.utils.StringUtils;
import com.tellalin.sdk.utils.UrlUtils;

import java.net.URLDecoder;

import org.json.JSONArray;
import org.json.JSONObject;

public class VpaidFragment extends Fragment implements PlayerCallback
{

    public TellalinVPAIDLayout vpaidLayout;
    public VpaidPresenter presenter;
    public TellalinWebView webView;
    public ProgressBar progressBar;
    /**
     * Set after the first finishCampaign call; later onAdFinished calls return early, and
     * onDestroy skips presenter.onBackPressed once it is set.
     */
    public boolean endNotified;
    /**
     * Guards releaseWebView so the WebView is released once even when both onPlayerReleased and
     * onDestroy reach it.
     */
    public boolean webViewReleased;

    @Override
    public void onPlayerReleased()
    {
        if (webView != null)
        {
            releaseWebView(webView);
        }
    }

    /**
     * Also clears the webView field, so later null checks on it skip further use.
     */
    public void releaseWebView(TellalinWebView webView) {
        if (webView != null && !webViewReleased) {
            webView.release();
            this.webView = null;
            webViewReleased = true;
        }
    }

    @Override
    public void loadHtml(final String html)
    {
        try
        {
            // Load failures are logged and swallowed, so the caller keeps running.
            webView.loadData(html, "text/html", "UTF-8");
        }catch (Throwable t)
        {
            Logger.printStackTrace(t);
        }

    }

    @Override
    public void loadHtmlWithBaseUrl(String baseUrl, final String html) {

        try
        {
            webView.loadDataWithBaseURL(baseUrl, html, "text/html", "UTF-8", "");
        }catch (Throwable t)
        {
            Logger.printStackTrace(t);
        }

    }

    @Override
    public void onAdFinished(final boolean fullyWatched)
    {

        // Every activity callback here casts the host to TellalinAdActivity, so the fragment must
        // live in one; with no activity the event is dropped.
        if (getActivity() == null) {
            return;
        }

        if (endNotified)
        {
            return;
        }

        ((TellalinAdActivity)getActivity()).finishCampaign(AdType.AD_TYPE_TELLALIN, fullyWatched);
        endNotified = true;
    }

    @Override
    public void onAdStarted()
    {

    }

    @Override
    public void onAdPaused()
    {

    }

    public void releasePresenter()
    {
        // Goes through the presenter's back-press handling, the same call onDestroy makes when no
        // finish was reported.
        presenter.onBackPressed();
    }

    @Override
    public void onAdCompleted()
    {
        if (getActivity() == null) {
            return;
        }
        ((TellalinAdActivity)getActivity()).onAdGratified(AdType.AD_TYPE_TELLALIN);
    }

    @Override
    public void onAdClosed()
    {
        if (getActivity() == null) {
            return;
        }
        ((TellalinAdActivity)getActivity()).onAdClosed(AdType.AD_TYPE_TELLALIN);

    }

    public void hideProgressBar(boolean animated)
    {
        progressBar.setVisibility(View.GONE);
    }

    @Override
    public void showInfoPopup()
    {
        if (getActivity() == null)
        {
            return;
        }

        ((TellalinAdActivity)getActivity()).onAdDisplayed(AdType.AD_TYPE_TELLALIN);

        // bindListeners runs only when the info trigger is shown; otherwise the trigger is hidden.
        if (presenter.canShowFeedback())
        {
            presenter.bindListeners();
            presenter.setPopupVisibility("tellalin_tag_trigger_info_button",View.VISIBLE);
        }else
        {
            presenter.setPopupVisibility("tellalin_tag_trigger_info_button",View.GONE);
        }
    }

    @Nullable
    @Override
    public View onCreateView(final LayoutInflater inflater, @Nullable final ViewGroup container, Bundle savedInstanceState)
    {
        Activity activity = getActivity();
        // The window is switched to hardware acceleration and full screen before the layout is
        // built.
        getActivity().getWindow().setFlags(WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED, WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED);
        getActivity().getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);


        // The arguments must be non-null and hold these three serialized entries.
        AdCampaign adCampaign = (AdCampaign) getArguments().getSerializable("AD_CAMPAIGN");
        AdConfig adConfig = (AdConfig) getArguments().getSerializable("AD_CONFIG");
        AdNetworkInfo adNetworkInfo = (AdNetworkInfo) getArguments().getSerializable("AD_NETWORK_INFO");
        presenter = new VpaidPresenter(activity, this, adCampaign, adNetworkInfo, adConfig);

        vpaidLayout = (TellalinVPAIDLayout) presenter.createView(activity);

        // The WebView is handed to analytics tracking as soon as it exists, before its clients are
        // installed in onViewCreated.
        webView = vpaidLayout.getWebViewVPAID();
        Analytics.getInstance().getTracker().trackWebView(webView, adCampaign);

        progressBar = vpaidLayout.getProgressBar();

        return vpaidLayout;
    }

    @Override
    public void onDestroy()
    {
        // Releases the WebView first, then lets the presenter close through its back-press path if
        // no finish was reported.
        if (webView != null)
        {
            releaseWebView(webView);
        }

        // onBackPressed runs here only when onAdFinished never reported a finish.
        if (!endNotified)
        {
            presenter.onBackPressed();
        }
        super.onDestroy();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Asks the page to pause through its script function; onResume sends no matching call.
        evaluateScript("pauseAd()");
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState)
    {
        super.onViewCreated(view, savedInstanceState);

        setupWebViews();
        Analytics.getInstance().getTracker().startTracking();

        presenter.play();

        // Skip taps are passed to the presenter with the clicked view.
        vpaidLayout.getTellalinSkipButton().setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                Logger.d("vpaid skip requested!");
                presenter.onButtonClick(v);
            }
        });
    }

    private boolean handleUrl(String url, WebView view)
    {
        boolean handled = false;
        // Null or empty URLs are never handled here.
        if (!StringUtils.isNotEmpty(url))
        {
            return false;
        }

        // Bridge URLs carry a method name and optional url-encoded params; the suffix
        // vjsPlayerReady?params=%7B%7D gives method vjsPlayerReady and params {}. Other URLs
        // return false so the caller decides.
        if (url.startsWith("pokktbridge://"))
        {
            // strip the scheme and split off the encoded params
            String[] parts = url.substring(14).split("\\?params=");
            // parts[0] is everything after the 14-character scheme prefix up to ?params=; with no
            // params part, params stays null.
            String methodName = parts[0];
            String params = null;
            // handled is set before decoding, so a URL that fails to decode or dispatch still
            // counts as handled and is not loaded.
            handled = true;
            try
            {
                if (parts.length > 1)
                {
                    params = URLDecoder.decode(parts[1], "UTF-8");
                }
                handleBridgeCall(methodName, params, view);
            } catch (Throwable t)
            {
                Logger.printStackTrace(t);
            }
        }

        return handled;
    }

    private void setupWebViews()
    {

        webView.setWebViewClient(new WebViewClient()
        {

            @Override
            public void onPageFinished(WebView view, String url)
            {
                super.onPageFinished(view, url);
                hideProgressBar(false);
            }

            @Override
            public boolean shouldOverrideUrlLoading(@NonNull WebView view, String url)
            {
                Logger.i("Handle VPAID card click url" + url);
                // Invalid URLs return false and the WebView loads them itself. Bridge URLs are
                // consumed, and any other valid URL is opened through the presenter while the
                // WebView stays on its page.
                if (!UrlUtils.isValidUrl(url)) {
                    return false;
                } else if (handleUrl(url, view)) {
                    return true;
                } else {
                    presenter.openIntent(url);
                    return true;
                }
            }
        });
        webView.setWebChromeClient(new AdWebChromeClient(getActivity(), presenter));
    }

    /**
     * Returns null when the campaign has no measurement providers or building fails. Each provider
     * with a non-empty resource URL becomes a vendor entry, and putOpt drops null values. If every
     * provider lacks a URL, the config still has an empty vendors array.
     */
    private JSONObject buildOmidConfig()
    {
        AdCampaign campaign = presenter.getCampaign();
        if ((campaign.getMeasurementProviderModelList() == null) || (campaign.getMeasurementProviderModelList().size() < 1))
        {
            return null;
        }

        try {
            JSONObject sessionConfig = new JSONObject();
            sessionConfig.put("omid_sdk_version", "1.2.17-iab1276");
            sessionConfig.put("partner_name", "ExamplePartner");
            sessionConfig.put("partner_version", "7.6.1");


            JSONArray vendorList = new JSONArray();
            for(MeasurementProvider provider: campaign.getMeasurementProviderModelList()) {
                if(provider != null) {
                    JSONObject vendor = new JSONObject();
                    if (StringUtils.isNotEmpty(provider.getResourceUrl())) {
                        vendor.putOpt("vendorKey", provider.getVendorKey());
                        vendor.putOpt("javascriptResourceUrl", provider.getResourceUrl());
                        vendor.putOpt("verificationParameters", provider.getVerificationParameters());
                        vendorList.put(vendor);
                    }
                }
            }

            sessionConfig.put("vendors", vendorList);
            return sessionConfig;
        }catch (Throwable t)
        {
            Logger.printStackTrace(t);
        }

        return null;
    }


    /**
     * vjsPlayerReady with a config registers the layout's views and starts the Open Measurement
     * session without playing; without a config it falls through to playAd(). omWrapperReady
     * notifies the hub and then plays, omWrapperFailed plays directly, and any other name does
     * nothing.
     */
    private void handleBridgeCall(String methodName, String params, WebView view)
    {
        if ("vjsPlayerReady".equalsIgnoreCase(methodName))
        {
            JSONObject sessionConfig = buildOmidConfig();
            if (sessionConfig != null)
            {
                AdSdkHub.getInstance().registerAdViews(view, vpaidLayout.getSubViews());
                evaluateScript("initOMIDSession(" + sessionConfig.toString() + ")");
                return;
            }
        } else if ("omWrapperReady".equalsIgnoreCase(methodName))
        {
            AdSdkHub.getInstance().onWrapperReady();
        } else if (!"omWrapperFailed".equalsIgnoreCase(methodName))
        {
            return;
        }

        evaluateScript("playAd()");
    }

    /**
     * Posts to the UI thread and reads the WebView from the layout, not the webView field. From
     * API 19 it uses evaluateJavascript; before that it loads a javascript: URL.
     */
    private void evaluateScript(@NonNull final String script)
    {

        StringUtils.runOnUiThread(new Runnable()
        {
            @Override
            public void run()
            {

                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT)
                {
                    vpaidLayout.getWebViewVPAID().evaluateJavascript(script, new ValueCallback<String>()
                    {
                        @Override
                        public void onReceiveValue(String value)
                        {
                            // the script result is not used
                        }
                    });
                }else
                {
                    vpaidLayout.getWebViewVPAID().loadUrl("javascript:"+ script);
                }
            }

        }, getActivity());


    }

}
