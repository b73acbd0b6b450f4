/*
 * Runs timed gesture challenges over a parent view. initGestures loads an android.gesture library
 * from the cache and parses the "gt" JSON into items keyed by start time. startGesture, given a
 * position, activates the matching item, starts its CountdownTimer and adds an overlay: a WebView
 * showing the gesture's GIF, with a GestureOverlayView above it. The first confident recognition,
 * or the timer's last second, fixes the result, shows a result GIF for one second, fires a tracker
 * and ends through stopGesture. setListener must come before initGestures, and setParent before
 * startGesture. The library, GIFs and audio all come from the gestures_data folder where
 * loadGestureData extracts its zip.
 */
package com.tellalin.sdk.gesture;

import android.content.Context;
import android.gesture.Gesture;
import android.gesture.GestureLibraries;
import android.gesture.GestureLibrary;
import android.gesture.GestureOverlayView;
import android.gesture.Prediction;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.os.Build;
import android.text.TextUtils;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.RelativeLayout;

import androidx.annotation.RequiresApi;

import com.tellalin.sdk.debugging.Logger;
import com.tellalin.sdk.net.AssetDownloader;
import com.tellalin.sdk.net.TrackerRequest;
import com.tellalin.sdk.utils.CacheUtils;
import com.tellalin.sdk.utils.CountdownTimer;
import com.tellalin.sdk.utils.TellalinStorage;
import com.tellalin.sdk.utils.StringUtils;
import com.tellalin.sdk.utils.ZipExtractor;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Iterator;

import org.json.JSONObject;

@RequiresApi(api = Build.VERSION_CODES.DONUT)
public class GestureController {

    /**
     * Container the overlay is added to; without it attachOverlay only logs, no web view exists,
     * so applyResult returns early and the item simply times out into stopGesture.
     */
    public ViewGroup parent;
    /**
     * Called without a null check everywhere except startGesture, so it must be set before
     * initGestures or any gesture runs.
     */
    public GestureListener listener;

    /**
     * Pending items keyed by start time, in the same units as startGesture's position; findItem
     * removes an item when it activates, so each parsed item plays at most once.
     */
    public Hashtable<Long, GestureItem> gestureItems;
    /**
     * Finished items filled by stopGesture; replaced with an empty table whenever initGestures
     * finds a "gt" object.
     */
    public Hashtable<Long, GestureItem> playedItems;
    public GestureLibrary library;
    public RelativeLayout overlay;
    /**
     * Offer id passed to initGestures and sent as the tag of every tracker request.
     */
    public String gestureTag;
    public MediaPlayer mediaPlayer;
    public CountdownTimer timer;
    public WebView webView;
    /**
     * Non-null from startGesture until stopGesture; isActive reports exactly this.
     */
    public GestureItem activeItem;
    /**
     * Set by destroyWebView and cleared when attachOverlay creates a web view, so each view is
     * torn down once.
     */
    public boolean destroyed;


    // region PRIVATE METHODS

    private GestureOverlayView createOverlay(Context context,
                                             GestureOverlayView.OnGesturePerformedListener listener) {
        // Interception lets the overlay consume touches once they look like a gesture instead of
        // passing them to views beneath; the multiple stroke type lets one gesture contain several
        // strokes before it is reported.
        GestureOverlayView gestureView = new GestureOverlayView(context);
        gestureView.setEventsInterceptionEnabled(true);
        gestureView.setGestureStrokeType(GestureOverlayView.GESTURE_STROKE_TYPE_MULTIPLE);
        gestureView.setOrientation(GestureOverlayView.ORIENTATION_VERTICAL);
        gestureView.addOnGesturePerformedListener(listener);
        return gestureView;
    }

    private WebView createWebView(Context context) {
        WebView webView = new WebView(context);
        webView.setFocusableInTouchMode(false);
        // The transparent background leaves the parent's content visible around the centred GIF.
        webView.setBackgroundColor(Color.TRANSPARENT);
        return webView;
    }

    /**
     * One item per key of the "gt" object, each key being the decimal start time; non-object
     * values are skipped, and a non-numeric key makes Long.parseLong throw, which initGestures
     * catches as a failed init. A missing "tmot" defaults to 5000.
     */
    private Hashtable<Long, GestureItem> parseItems(JSONObject json) {
        Hashtable<Long, GestureItem> items = new Hashtable<>();


        Iterator<String> iterator = json.keys();
        while (iterator.hasNext()) {
            String k = iterator.next();
            JSONObject v = json.optJSONObject(k);
            if (v == null) {
                continue;
            }

            GestureItem item = new GestureItem();
            item.startTime = Long.parseLong(k);
            item.gestureName = v.optString("atp");
            item.message = v.optString("msg");
            item.timeout = v.optLong("tmot", 5 * 1000L);

            item.successTracker = v.optString("success_tracker");
            item.failureTracker = v.optString("failure_tracker");

            items.put(item.startTime, item);
        }

        return items;
    }

    private void applyResult(int result) {
        // Only the first result of an attempt counts: result starts at -1 and is set below, so
        // later gestures and the timer's remaining ticks return here.
        if (activeItem == null || activeItem.result != -1 || webView == null) {
            return;
        }

        String cachePath = webView.getContext().getCacheDir() + "/pkt_gestures";

        String trackerUrl = null;
        activeItem.result = result;
        // 0 = failed, 1 = succeeded
        if (activeItem.result == 0) {
            String filePath = cachePath + "/gestures_data/wrong.gif";
            loadImage(webView, filePath);
            trackerUrl = activeItem.failureTracker;
            listener.onGestureFailed(activeItem.gestureName);
        } else if (activeItem.result == 1) {
            String filePath = cachePath + "/gestures_data/banana.gif";
            loadImage(webView, filePath);
            trackerUrl = activeItem.successTracker;
            listener.onGestureSucceeded(activeItem.gestureName);

        }

        // optString yields an empty string for a missing tracker key, which skips the request.
        if (StringUtils.isNotEmpty(trackerUrl)) {
            new TrackerRequest(webView.getContext(), trackerUrl, gestureTag).execute();
        }

        // show the result for a second before closing the gesture
        timer.cancel();
        // Replacing the attempt's timer also ends its failure ticks; e.g. a success 3000 ms into a
        // 7000 ms attempt closes at about 4000 ms instead of 7000.
        timer = new CountdownTimer(1000, 100) {
            @Override
            public void onTick(long millis) {

            }

            @Override
            public void onFinish() {
                stopGesture();
            }
        };

        timer.start();
    }

    private void processGesture(Gesture gesture) {
        if (activeItem == null) {
            Logger.e("no active gesture, failed to process!");
            return;
        }

        ArrayList<Prediction> predictions = library.recognize(gesture);
        // Only a top prediction scoring above 1.0 decides; weaker or no matches leave the result
        // open so the user can draw again until the last second. A confident match to any other
        // gesture counts as a failure.
        if (predictions.size() > 0 && predictions.get(0).score > 1.0) {
            String result = predictions.get(0).name;
            applyResult(activeItem.gestureName.equalsIgnoreCase(result) ? 1 : 0);
        }
    }

    private void destroyWebView(WebView webView) {
        if (webView == null || destroyed) {
            return;
        }

        // Clearing the clients and loading about:blank stops further callbacks and content before
        // the view is released.
        webView.clearHistory();
        webView.setWebChromeClient(null);
        webView.setWebViewClient(null);
        webView.loadUrl("about:blank");
        webView.onPause();
        webView.removeAllViews();
        webView.destroyDrawingCache();

        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.KITKAT) {
            webView.destroy();
        }

        this.webView = null;
        // Until attachOverlay creates the next web view, later calls return at once without touching
        // the given view.
        destroyed = true;
    }

    private void loadImage(WebView webView, String filePath) {
        String html = "<html><body>" +
                "    <table width='100%' height='100%'>" +
                "        <tr>" +
                "            <td align='center' valign='center'>" +
                "                <img src='" + TextUtils.htmlEncode(filePath) + "'>" +
                "            </td>" +
                "        </tr>" +
                "    </table>" +
                "</body></html>";
        webView.loadDataWithBaseURL("file:///", html, "text/html", null, null);
    }

    /**
     * Runs for the item's timeout, which findItem has already lengthened by 2000 ms; e.g. a "tmot"
     * of 5000 gives a 7000 ms attempt that fails itself from about 6000 ms on. Since applyResult
     * swaps in its own timer, onFinish here only runs when applyResult returned early.
     */
    private void startTimer(final GestureItem item) {
        timer = new CountdownTimer(item.timeout, 100) {
            @Override
            public void onTick(long millis) {
                // treat the gesture as failed during its last second
                if (millis <= 1000) {
                    applyResult(0);
                }
            }

            @Override
            public void onFinish() {
                stopGesture();
            }
        };

        timer.start();
    }

    /**
     * Returns the first item whose window [startTime, startTime + timeout + 2000) holds the
     * position, e.g. startTime 10000 with the default 5000 timeout matches 10000 to 16999. The
     * match keeps the lengthened timeout and leaves the table, so later calls at that position
     * find nothing. Hashtable order is unspecified, so with overlapping windows which item wins is
     * not fixed.
     */
    private GestureItem findItem(long currentPosition) {
        if (gestureItems == null || gestureItems.size() < 1) {
            return null;
        }

        Enumeration<Long> keys = gestureItems.keys();
        while (keys.hasMoreElements()) {
            long startTime = keys.nextElement();
            GestureItem item = gestureItems.get(startTime);
            long timeout = item.timeout + 2 * 1000L;

            if (currentPosition < startTime || currentPosition >= startTime + timeout) {
                continue;
            }

            item.timeout = timeout;
            gestureItems.remove(startTime);

            return item;
        }

        return null;
    }

    /**
     * Ends the attempt from either timer: records the item as played, notifies the listener, then
     * releases timer, views and audio, each of which is skipped if already released.
     */
    private void stopGesture() {
        if (activeItem != null) {
            playedItems.put(activeItem.startTime, activeItem);
            activeItem = null;
        }

        listener.onGestureEnded();
        cancelTimer();
        removeOverlay();

        if (mediaPlayer != null) {
            mediaPlayer.stop();
            mediaPlayer.release();
            mediaPlayer = null;
        }
    }

    /**
     * Only one overlay exists at a time. The GestureOverlayView is added after the web view so it
     * sits on top and receives the touches.
     */
    private void attachOverlay(GestureItem item) {
        if (overlay != null) {
            Logger.i("attachGestureListenerWithItem: listener is already added!");
            return;
        }

        if (parent == null || parent.getContext() == null) {
            Logger.e("attachGestureListenerWithItem: parent or context not available!");
            return;
        }

        overlay = new RelativeLayout(parent.getContext());
        RelativeLayout.LayoutParams overlayParams = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
        parent.addView(overlay, overlayParams);

        if (webView == null) {
            webView = createWebView(parent.getContext());
            destroyed = false;

            RelativeLayout.LayoutParams webViewParams = new RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.MATCH_PARENT,
                    RelativeLayout.LayoutParams.MATCH_PARENT);
            overlay.addView(webView, webViewParams);
        }


        String cachePath = webView.getContext().getCacheDir() + "/pkt_gestures";
        String filePath = cachePath + "/gestures_data/" + item.gestureName + ".gif";
        loadImage(webView, filePath);

        GestureOverlayView gestureView = createOverlay(parent.getContext(), new GestureOverlayView.OnGesturePerformedListener() {
            @Override
            public void onGesturePerformed(GestureOverlayView overlay, Gesture gesture) {
                processGesture(gesture);
            }
        });


        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.MATCH_PARENT);
        overlay.addView(gestureView, params);

        // Any earlier player is released first; an audio failure is only logged and the prompt
        // stays usable without sound.
        try {
            if (mediaPlayer != null) {
                mediaPlayer.stop();
                mediaPlayer.release();
                mediaPlayer = null;
            }

            mediaPlayer = new MediaPlayer();
            mediaPlayer.setDataSource(cachePath + "/gestures_data/bg_humm.mp3");
            mediaPlayer.prepare();
            mediaPlayer.start();
        } catch (IOException e) {
            Logger.printStackTrace(e);
        }
    }

    private void cancelTimer() {
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
    }

    private void removeOverlay() {
        if (overlay == null) {
            Logger.i("removeGestureListener: listener is not added!");
            return;
        }

        if (parent == null) {
            Logger.i("removeGestureListener: parent is not available!");
            return;
        }

        // Detaching and destroying the web view here makes the next attachOverlay build a fresh
        // one.
        overlay.removeView(webView);
        destroyWebView(webView);
        webView = null;
        parent.removeView(overlay);
        overlay = null;
    }


    // endregion

    // **********************************************************************************
    // region PUBLIC METHODS
    // **********************************************************************************

    public void startGesture(long currentPosition) {
        // Positions outside every pending window do nothing, so this can be called repeatedly as
        // the position advances.
        GestureItem item = findItem(currentPosition);
        if (item != null) {
            if (listener != null) {
                Logger.i("IMMERSION" + "listening for gesture: " + item.gestureName);
                listener.onGestureStarted();
            }

            activeItem = item;
            startTimer(activeItem);
            attachOverlay(activeItem);
        }
    }

    public void loadGestureData(Context context, final String downloadUrl) {
        // The zip is deleted whether or not extraction worked; initGestures finds the library only
        // after this has extracted it.
        final String gestureDir = context.getCacheDir() + "/pkt_gestures";
        final String fileName = "pkt_gestures_data.zip";

        AssetDownloader downloader = new AssetDownloader(context, downloadUrl,
                fileName, "", new AssetDownloader.DownloadCallback() {
            @Override
            public void onProgress(double progress) {

            }

            @Override
            public void onFailure(Object object) {
                Logger.e("failed to initialize library!");
            }

            @Override
            public void onSuccess(Object object) {
                String filePath = (String) object;
                ZipExtractor extractor = new ZipExtractor(filePath, gestureDir);
                try {
                    extractor.extract();
                    TellalinStorage.getStore(context).setGestureDataTimestamp(System.currentTimeMillis());
                } catch (Exception e) {
                    Logger.printStackTrace("failed to load gesture library!", e);

                }
                CacheUtils.deleteFile(filePath);
            }
        });

        downloader.execute();
    }

    public void initGestures(Context context, String gestureJson, String gestureOfferId) {

        // Reuses a library that loads; otherwise reads the gestures file from the extracted data,
        // and a missing or unreadable file reports onInitFailed and leaves the items untouched.
        if (library == null || !library.load()) {

            try {
                String cachePath = context.getCacheDir() + "/pkt_gestures";
                library = GestureLibraries.fromFile(cachePath + "/gestures_data/gestures");

                if (!library.load()) {
                    listener.onInitFailed("gesture library in not loaded, failed to init gestures!");
                    return;
                }
            } catch (Exception e) {
                Logger.printStackTrace("failed to load gesture library!", e);
                listener.onInitFailed("Failed to init gestures!");
                return;
            }

        }
        // Empty JSON calls no listener method at all; JSON without "gt" still reports
        // onInitialised but keeps any previous items.
        if (StringUtils.isNotEmpty(gestureJson)) {

            try {
                JSONObject gameJsonObj = new JSONObject(gestureJson);
                JSONObject jsonObject = gameJsonObj.optJSONObject("gt");
                if (jsonObject != null) {
                    gestureItems = parseItems(jsonObject);
                    playedItems = new Hashtable<>();
                }

                gestureTag = gestureOfferId;
                listener.onInitialised();
            } catch (Throwable e) {
                Logger.printStackTrace(e);
                listener.onInitFailed("failed to initialize gestures!");
            }

        }
    }


    public void setParent(ViewGroup parent) {
        this.parent = parent;
    }

    public void setListener(GestureListener listener) {
        this.listener = listener;
    }

    public boolean isActive() {
        return activeItem != null;
    }

    // endregion

    public interface GestureListener {

        void onInitialised();

        void onInitFailed(String error);

        void onGestureStarted();

        void onGestureSucceeded(String gestureName);

        void onGestureFailed(String gestureName);

        void onGestureEnded();
    }

    /**
     * Per-gesture state; result stays -1 until applyResult decides it, which is what its guard
     * relies on.
     */
    private class GestureItem {
        public long startTime;
        public long timeout;
        public String gestureName;
        public String message;
        public String successTracker;
        public String failureTracker;
        public int result = -1;
    }
}
