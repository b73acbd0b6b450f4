/*
 * Collects small helpers used across the SDK: string and tracker checks, running work on the UI or
 * a shared background pool, dp-to-pixel conversion, and tracker requests for extra-action clicks
 * and video errors. Each request is built on the server URL from TellalinStorage with its values
 * URL-encoded. isVideoCached checks whether the campaign's video file exists on disk.
 */
package com.tellalin.sdk.utils;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.TypedValue;

import com.tellalin.sdk.adnetworks.AdNetworkInfo;
import com.tellalin.sdk.debugging.Logger;
import com.tellalin.sdk.enums.TellalinEvents;
import com.tellalin.sdk.models.AdCreative;
import com.tellalin.sdk.models.adcampaign.AdCampaign;
import com.tellalin.sdk.net.TrackerRequest;
import com.tellalin.tracking.Tracker;

import java.io.File;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class StringUtils {
    /**
     * A cached pool makes threads as tasks need them and reuses idle ones, so the number of
     * threads is not capped.
     */
    private static final ExecutorService background = Executors.newCachedThreadPool();

    /**
     * True for a string that is neither null nor empty.
     */
    public static boolean isNotEmpty(String text) {
        return text != null && !text.isEmpty();
    }

    /**
     * True when the campaign has at least one tracker URL for the event.
     */
    public static boolean hasTracker(TellalinEvents event, AdCampaign campaign) {
        if (campaign == null || campaign.getTrackers() == null) return false;
        // Trackers are looked up by the event's description string; null entries and empty URLs do
        // not count.
        List<Tracker> list = campaign.getTrackers().get(event.getDescription());
        if (list != null) {
            for (Tracker tracker : list) {
                if (tracker != null && isNotEmpty(tracker.getUrl())) return true;
            }
        }
        return false;
    }

    /**
     * Runs on the activity's UI thread, or on the main looper without an activity.
     */
    public static void runOnUiThread(Runnable runnable, Activity activity) {
        if (activity != null) {
            activity.runOnUiThread(runnable);
        } else {
            // A new main-looper handler is used for each call, so the runnable always runs later,
            // even when the caller is already on the main thread.
            new Handler(Looper.getMainLooper()).post(runnable);
        }
    }

    public static void runInBackground(Runnable runnable) {
        background.execute(runnable);
    }

    public static int dpToPx(Context context, int dp) {
        // Rounds to the nearest pixel: 8 dp at density 2.625 is 21 px.
        return Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, context.getResources().getDisplayMetrics()));
    }

    public static void onExtraActionClick(Context context, AdCreative adCreative) {
        Logger.d("extra action clicked: " + adCreative.getClickUrl());
        new TrackerRequest(context, TellalinStorage.getStore(context).getServerUrl() + "/extraActionClick?url="
                + UrlUtils.encode(adCreative.getClickUrl()), null).execute();
    }

    public static void reportVideoError(Context context, AdCampaign campaign, String offerId, AdNetworkInfo networkInfo) {
        Logger.e("video error for offer " + offerId);
        new TrackerRequest(context, TellalinStorage.getStore(context).getServerUrl() + "/error?offerId=" + UrlUtils.encode(offerId)
                + "&network=" + UrlUtils.encode(networkInfo != null ? networkInfo.getName() : null), offerId).execute();
    }

    /**
     * True when the campaign's video is in the cache for the network.
     */
    public static boolean isVideoCached(AdCampaign campaign, AdNetworkInfo networkInfo) {
        // The value returned for the network's name is used directly as a file path; the file must
        // exist for this to be true.
        return new File(campaign.getVideoUrl(null, networkInfo.getName())).exists();
    }
}
