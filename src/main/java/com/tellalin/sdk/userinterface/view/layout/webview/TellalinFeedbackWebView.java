/*
 * Shows a built-in HTML form in which the user picks a reason, types a note and then sends or
 * cancels. The page calls the Java object registered as "feedback", whose calls are moved to the
 * UI thread and handed to the listener. The listener then decides what to do, for example calling
 * submitReport, which sends the report to the SDK's server as a tracker request.
 */
package com.tellalin.sdk.userinterface.view.layout.webview;

import android.content.Context;
import android.webkit.JavascriptInterface;

import com.tellalin.sdk.debugging.Logger;
import com.tellalin.sdk.models.adcampaign.AdCampaign;
import com.tellalin.sdk.net.TrackerRequest;
import com.tellalin.sdk.utils.TellalinStorage;
import com.tellalin.sdk.utils.UrlUtils;

/**
 * The form in which the user reports an ad.
 */
public class TellalinFeedbackWebView extends TellalinWebView {
    /**
     * Send passes the note, the checked radio value and the fixed count '1' to feedback.submit,
     * and Cancel calls feedback.close.
     */
    private static final String FORM = "<html><body style='background:#eee;font-family:sans-serif;padding:16px'>"
            + "<h3>Report this ad</h3><form id='f'>"
            + "<label><input type='radio' name='r' value='offensive' checked> Offensive</label><br>"
            + "<label><input type='radio' name='r' value='repetitive'> Seen too often</label><br>"
            + "<label><input type='radio' name='r' value='broken'> Does not work</label><br>"
            + "<textarea id='m' rows='3' style='width:100%' placeholder='Tell us more'></textarea></form>"
            + "<button onclick=\"feedback.submit(document.getElementById('m').value,"
            + "document.querySelector('input[name=r]:checked').value,'1')\">Send</button> "
            + "<button onclick='feedback.close()'>Cancel</button></body></html>";
    private ReportSubmitListener listener;

    public TellalinFeedbackWebView(Context context) {
        super(context);
        // Methods annotated with JavascriptInterface run on a WebView background thread, so each
        // call is posted to the UI thread before the listener is used.
        addJavascriptInterface(new Object() {
            @JavascriptInterface
            public void submit(final String message, final String reason, final String count) {
                post(new Runnable() {
                    @Override
                    public void run() {
                        // When no listener is set, the call is dropped.
                        if (listener != null) listener.onSubmit(message, reason, count);
                    }
                });
            }

            @JavascriptInterface
            public void close() {
                post(new Runnable() {
                    @Override
                    public void run() {
                        if (listener != null) listener.onClose();
                    }
                });
            }
        }, "feedback");
        // Loads the form at once, so the view shows it as soon as it is made visible.
        clearFeedback();
    }

    public void setOnReportSubmitListener(ReportSubmitListener listener) {
        this.listener = listener;
    }

    /**
     * Shows an empty form.
     */
    public void clearFeedback() {
        // Reloading the markup also clears any choice or text the user entered.
        loadData(FORM, "text/html", "UTF-8");
    }

    /**
     * Sends the user's report on the campaign; pos is the playback position in seconds. True
     * when the report was taken, which closes the ad.
     */
    public boolean submitReport(Context context, String message, String reason, String count, AdCampaign campaign, String pos) {
        // Each value is URL-encoded into a query on the stored server URL; the offer id is also
        // passed to the request.
        new TrackerRequest(context, TellalinStorage.getStore(context).getServerUrl() + "/report?offerId="
                + UrlUtils.encode(campaign.getOfferId()) + "&reason=" + UrlUtils.encode(reason) + "&message="
                + UrlUtils.encode(message) + "&count=" + UrlUtils.encode(count) + "&position=" + UrlUtils.encode(pos),
                campaign.getOfferId()).execute();
        Logger.d("ad reported: " + reason + " " + message + " at " + pos + " for " + campaign.getOfferId());
        // Returns true as soon as the request is started, without waiting for the server's answer.
        return true;
    }

    /**
     * onClose follows the form's Cancel button and onSubmit its Send button, each on the UI
     * thread.
     */
    public interface ReportSubmitListener {
        void onClose();

        void onSubmit(String message, String reason, String count);
    }
}
