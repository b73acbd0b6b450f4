/*
 * Plays a video ad in a full-screen web view that loads the bundled IMA_HTML_SOURCE page and talks
 * to it through a custom URL scheme. onCreateView reads the serialized arguments and builds the
 * web view. onViewCreated installs the clients, loads the page and adds the close button. When the
 * page finishes, prepareIMA is run; the page answers by navigating to bridge URLs, which go
 * through handleBridgeUrl, handleBridgeEvent and handleVideoEvent. Those handlers inject the
 * campaign tag, start playback and forward lifecycle events to the hosting TellalinAdActivity,
 * firing the campaign's trackers for each event. The skipped flag links the skip event to the
 * later completion handling.
 */
package com.tellalin.sdk.userinterface.view.fragments;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.ValueCallback;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.annotation.Nullable;

import com.tellalin.nexagemraid.HtmlSources;
import com.tellalin.sdk.AdConfig;
import com.tellalin.sdk.TellalinAdActivity;
import com.tellalin.sdk.adnetworks.AdNetworkInfo;
import com.tellalin.sdk.debugging.Logger;
import com.tellalin.sdk.enums.AdType;
import com.tellalin.sdk.enums.TellalinEvents;
import com.tellalin.sdk.models.adcampaign.AdCampaign;
import com.tellalin.sdk.net.TrackerRequest;
import com.tellalin.sdk.userinterface.view.icons.IconBitmaps;
import com.tellalin.sdk.userinterface.view.layout.webview.AdWebChromeClient;
import com.tellalin.sdk.userinterface.view.layout.webview.TellalinWebView;
import com.tellalin.sdk.utils.StringUtils;
import com.tellalin.sdk.utils.UrlUtils;
import com.tellalin.tracking.Tracker;

import java.net.URLDecoder;
import java.util.List;

public class ImaVideoFragment extends Fragment {
    public AdCampaign adCampaign;
    public AdConfig adConfig;
    public AdNetworkInfo adNetworkInfo;
    public Activity activity;
    /**
     * Read only by addCloseButton; when false the fragment shows no close button of its own.
     */
    public boolean showCloseButton = true;
    public TellalinWebView webView;
    /**
     * Set by the "skip" event and read by "allAdsCompleted", so a skipped ad is neither reported
     * completed nor rewarded.
     */
    public boolean skipped = false;


    /**
     * Any failure here is only logged, so a field whose argument is missing or of another type
     * stays null.
     */
    private void loadArguments() {
        try {
            this.adCampaign = (AdCampaign) this.getArguments().getSerializable("AD_CAMPAIGN");
            this.adConfig = (AdConfig) this.getArguments().getSerializable("AD_CONFIG");
            this.adNetworkInfo = (AdNetworkInfo) this.getArguments().getSerializable("AD_NETWORK_INFO");
        } catch (Throwable t) {
            Logger.printStackTrace(t);
        }
    }

    /**
     * Public entry point used by shouldOverrideUrlLoading; it delegates straight to
     * launchViewIntent.
     */
    public static void openExternalLink(Context context, String url) {
        launchViewIntent(context, url);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Kept in a field because the close button, evaluateScript and fireTrackers all use it
        // later.
        activity = getActivity();
        loadArguments();
        // Both flags are set on the host activity's window, so they affect the whole screen and
        // not just this fragment.
        getActivity().getWindow().setFlags(WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED,
                WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED);
        getActivity().getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        // Only the view is built here; its clients are attached later in setupWebView, before any
        // content is loaded.
        webView = new TellalinWebView(activity);
        webView.initialize(activity, adCampaign);
        webView.setLayoutParams(new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        webView.setBackgroundColor(Color.BLACK);
        return webView;
    }

    @Override
    public void onDestroy() {
        // Releases the web view before the fragment goes away; the field is then cleared so the
        // view is not kept from collection.
        if (webView != null) {
            webView.release();
        }
        webView = null;
        super.onDestroy();
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The clients must be in place before loading, or onPageFinished would not call prepareIMA
        // and bridge URLs would not be intercepted.
        setupWebView();
        // With no HTML source the ad is closed at once. The close button and the play-click
        // tracker below are still handled afterwards.
        if (StringUtils.isNotEmpty(HtmlSources.IMA_HTML_SOURCE)) {
            // The campaign's interstitial base URL is the origin against which relative URLs in
            // the page resolve.
            webView.loadDataWithBaseURL(adCampaign.getInterstitialBaseUrl(), HtmlSources.IMA_HTML_SOURCE, "text/html", "UTF-8", null);
        } else {
            Logger.d("IMA_HTML_SOURCE not found");
            closeAd();
        }
        addCloseButton(view);
        // Fired once each time the view is created, whether or not the page loaded.
        fireTrackers(TellalinEvents.VIDEO_EVENT_PLAY_BUTTON_CLICK.getDescription());
    }

    /**
     * The button is added as a child of the view from onCreateView, which is the web view, so that
     * view must be a ViewGroup.
     */
    private void addCloseButton(View view) {
        if (!this.showCloseButton)
            return;
        ImageButton closeButton = new ImageButton(activity);
        closeButton.setId(1011);
        closeButton.setBackgroundColor(Color.TRANSPARENT);
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                closeAd();
            }
        });
        closeButton.setImageBitmap(IconBitmaps.getCloseButtonBitmap());
        closeButton.setScaleType(ImageView.ScaleType.CENTER_CROP);
        ((ViewGroup) view).addView(closeButton);
    }

    /**
     * Runs the script on the UI thread through activity. From KITKAT on it uses evaluateJavascript
     * and discards the result; older versions load it as a javascript: URL.
     */
    private void evaluateScript(final String script) {

        StringUtils.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                    webView.evaluateJavascript(script, new ValueCallback<String>() {
                        @Override
                        public void onReceiveValue(String value) {
                            // the script result is not used
                        }
                    });
                } else {
                    webView.loadUrl("javascript:" + script);
                }
            }
        }, activity);
    }

    private void setupWebView() {
        webView.setWebChromeClient(new AdWebChromeClient(activity, adCampaign, null));
        webView.setWebViewClient(new WebViewClient() {

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                // Passes the logger's flag as the argument to prepareIMA. This runs after every
                // finished page load, not just the first.
                evaluateScript("prepareIMA(" + Logger.getShouldLog() + ");");
            }

            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                super.onReceivedError(view, request, error);
                Logger.e("webView error: " + error);
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Returning true on every path means the web view never navigates by itself:
                // bridge URLs are consumed and everything else opens externally.
                if (!handleBridgeUrl(url)) {
                    Logger.i("opening link externally: " + url);
                    openExternalLink(activity, url);
                }
                return true;
            }
        });
    }

    /**
     * Runs only when hosted by TellalinAdActivity, and passes false so this path never gratifies.
     */
    private void closeAd() {
        if (getActivity() != null && getActivity() instanceof TellalinAdActivity) {
            fireTrackers(TellalinEvents.VIDEO_EVENT_CLOSE.getDescription());
            ((TellalinAdActivity) getActivity()).finishCampaign(AdType.AD_TYPE_TELLALIN, false);
        }
    }

    /**
     * Strips the scheme prefix and splits on "?params=". For example, the prefix followed by
     * "adEvent?params=loaded" gives event "adEvent" and params "loaded". Without "?params=",
     * params is null. Any bridge URL returns true even if handling throws, so a failed event is
     * logged rather than opened in a browser.
     */
    private boolean handleBridgeUrl(String url) {
        if (StringUtils.isNotEmpty(url)) {
            if (url.startsWith("pokktbridge://")) {
                url = url.substring("pokktbridge://".length());
                String[] parsed = url.split("\\?params=");
                String eventName = parsed[0];
                try {
                    handleBridgeEvent(eventName, parsed.length > 1 ? URLDecoder.decode(parsed[1], "UTF-8") : null);
                } catch (Throwable e) {
                    Logger.printStackTrace(e);
                }
                return true;
            }
        }
        return false;
    }

    /**
     * A null name makes the string switch throw NullPointerException, which handleBridgeUrl
     * catches and logs.
     */
    private void handleVideoEvent(String name) {
        Logger.i("handling video ad event: " + name);
        // The click, pause, resume, quartile and complete events are accepted but trigger nothing
        // beyond the log line.
        switch (name) {
            case "click":
                break;
            case "pause":
                break;
            case "resume":
                break;
            case "loaded":
                // Playback starts only after the page reports that the ad has loaded.
                evaluateScript("playAd();");
                break;
            case "firstquartile":
                break;
            case "midpoint":
                break;
            case "thirdquartile":
                break;

            case "complete":
                break;

            case "skip":
                // Set before the host check, so a skip is remembered even when the host is not a
                // TellalinAdActivity.
                skipped = true;
                if (getActivity() != null && getActivity() instanceof TellalinAdActivity) {
                    fireTrackers(TellalinEvents.VIDEO_EVENT_SKIP.getDescription());
                    ((TellalinAdActivity) getActivity()).onAdSkipped(AdType.AD_TYPE_TELLALIN);
                } else {
                    return;
                }
                break;

            // Order matters. For a rewarded ad that was not skipped, the host gets onAdCompleted,
            // then closeAd fires the close tracker and finishes the campaign, then gratification
            // is tracked and reported. A skipped ad only goes through closeAd.
            case "allAdsCompleted":
                if (getActivity() != null && getActivity() instanceof TellalinAdActivity) {
                    if (!skipped) {
                        ((TellalinAdActivity) getActivity()).onAdCompleted(AdType.AD_TYPE_TELLALIN);
                    }
                    closeAd();
                    if (!skipped && this.adConfig.isRewarded) {
                        fireTrackers(TellalinEvents.VIDEO_EVENT_GRATIFICATION.getDescription());
                        ((TellalinAdActivity) getActivity()).onAdGratified(AdType.AD_TYPE_TELLALIN);
                    }
                } else {
                    return;
                }
                break;

            case "start":
                if (getActivity() != null && getActivity() instanceof TellalinAdActivity) {
                    ((TellalinAdActivity) getActivity()).onAdDisplayed(AdType.AD_TYPE_TELLALIN);
                } else {
                    return;
                }
                break;
            case "adError":
                // The failure is reported before closeAd, so the host learns of it before the
                // campaign finishes.
                if (getActivity() != null && getActivity() instanceof TellalinAdActivity) {
                    ((TellalinAdActivity) getActivity()).onAdFailed(AdType.AD_TYPE_TELLALIN);
                    closeAd();
                }
                break;
            default:
                Logger.d("unhandled event triggered: " + name);
                break;
        }
    }

    /**
     * Event names are matched ignoring case. Names other than adEvent and wrapperPrepared are
     * ignored.
     */
    private void handleBridgeEvent(String eventName, String params) {
        if ("adEvent".equalsIgnoreCase(eventName)) {
            handleVideoEvent(params);
        } else if ("wrapperPrepared".equalsIgnoreCase(eventName)) {

            try {
                // escaped so the tag cannot break out of the JavaScript string literal
                String tag = adCampaign.getResponse().replaceAll("[\r\n]", "").replace("\\", "\\\\").replace("'", "\\'");
                // Backslashes are doubled before quotes are escaped, because the reverse order
                // would double the backslash added before each quote. For example, a\b'c becomes
                // a\\b\'c. CR and LF are removed rather than escaped.
                evaluateScript("initIMAWithTag('" + tag + "', false)");
            } catch (Exception e) {
                Logger.printStackTrace(e);
                // A null response or any escaping failure closes the ad instead of leaving a page
                // with no tag.
                closeAd();
            }
        }
    }

    /**
     * Invalid URLs are ignored. From a TellalinAdActivity the viewer starts with request code 100.
     * Any other context needs FLAG_ACTIVITY_NEW_TASK to start an activity. A missing handler is
     * only logged.
     */
    public static void launchViewIntent(Context context, String urlToLoad) {
        if (!UrlUtils.isValidUrl(urlToLoad)) {
            return;
        }
        try {
            Intent i = new Intent(Intent.ACTION_VIEW);
            i.setData(Uri.parse(urlToLoad));
            if (context instanceof TellalinAdActivity) {
                ((TellalinAdActivity) context).startActivityForResult(i, 100);
            } else {
                i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(i);
            }
        } catch (Throwable t) {
            Logger.printStackTrace(t);
        }
    }

    /**
     * Looks up the list for eventName in the campaign's tracker map. Null entries and entries with
     * empty URLs are skipped, and each remaining URL is trimmed and sent as its own TrackerRequest
     * with the offer id. A URL that appears twice is sent twice.
     */
    private void fireTrackers(String eventName) {

        if (adCampaign.getTrackers() == null || !adCampaign.getTrackers().containsKey(eventName)) {
            Logger.i("no trackers found for " + eventName);
            return;
        }
        List<Tracker> trackerList = adCampaign.getTrackers().get(eventName);
        if (trackerList == null || trackerList.isEmpty()) {
            return;
        }

        for (Tracker tracker : trackerList) {
            if (tracker == null || !StringUtils.isNotEmpty(tracker.getUrl()))
                continue;
            String trackerURL = tracker.getUrl().trim();

            new TrackerRequest(activity.getApplicationContext(), trackerURL, adCampaign.getOfferId()).execute();
        }
    }

}
