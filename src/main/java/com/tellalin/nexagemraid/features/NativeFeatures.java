/*
 * Extends the click actions with the device features an MRAID page can request: camera, dialling,
 * media playback, maps, intent URLs, calendar events and saving images. Most of these build one
 * intent for start() or call an inherited helper, and each method drops the boolean result. Intent
 * and calendar failures are caught and logged. Picture saving runs an image download and inserts
 * the bitmap into the media store when it succeeds.
 */
package com.tellalin.nexagemraid.features;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;

import com.tellalin.nexagemraid.action.ActionHandler;
import com.tellalin.sdk.debugging.Logger;
import com.tellalin.sdk.net.ImageDownloader;
import com.tellalin.sdk.utils.CalendarUtils;

/**
 * The device features an MRAID page may ask for.
 */
public class NativeFeatures extends ActionHandler {
    public NativeFeatures(Context context) {
        super(context);
    }

    public void openCamera() {
        start(new Intent(MediaStore.ACTION_IMAGE_CAPTURE));
    }

    public void callTel(String url) {
        // Only dials: ACTION_DIAL opens the dialer with the number filled in and places no call.
        dial(url);
    }

    public void playVideo(String url) {
        start(new Intent(Intent.ACTION_VIEW).setDataAndType(Uri.parse(url), "video/*"));
    }

    public void playAudio(String url) {
        start(new Intent(Intent.ACTION_VIEW).setDataAndType(Uri.parse(url), "audio/*"));
    }

    public void openMap(String url) {
        // Maps and browser links open the same way, as ACTION_VIEW on the parsed URL.
        openUrl(url);
    }

    public void openBrowser(String url) {
        openUrl(url);
    }

    /**
     * Opens an intent: URL. Like card clicks, it may only name an action, data and categories.
     */
    public void openIntent(String url, String trackingTag) {
        try {
            // Adding BROWSABLE limits matches to activities that accept links opened from a
            // browser.
            Intent intent = Intent.parseUri(url, Intent.URI_INTENT_SCHEME).addCategory(Intent.CATEGORY_BROWSABLE);
            // Clearing the component and selector stops any explicit target named in the URL from
            // being used.
            intent.setComponent(null);
            intent.setSelector(null);
            // Strips the URI grant flags the URL may set, so the started app gets no content URI
            // access through this intent.
            intent.setFlags(intent.getFlags() & ~(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION
                    | Intent.FLAG_GRANT_PERSISTABLE_URI_PERMISSION | Intent.FLAG_GRANT_PREFIX_URI_PERMISSION));
            Logger.d("open intent " + url + " for " + trackingTag);
            start(intent);
        } catch (Throwable t) {
            Logger.printStackTrace("Open Intent Failed", t);
        }
    }

    public void createCalendarEvent(String eventJson) {
        try {
            CalendarUtils.addEvent(context, eventJson);
        } catch (Throwable t) {
            Logger.printStackTrace("Add Calendar Failed", t);
        }
    }

    /**
     * Saves the image at the URL into the gallery.
     */
    public void storePicture(String url) {
        new ImageDownloader(context.getApplicationContext(), url, new ImageDownloader.ImageDownloadListener() {
            @Override
            public void onSuccess(Object bitmap) {
                // The URL is stored as the image description; the cast expects the downloader to
                // deliver a Bitmap.
                MediaStore.Images.Media.insertImage(context.getContentResolver(), (Bitmap) bitmap, "ad picture", url);
            }

            @Override
            public void onFailure(String message) {
                Logger.e(message);
            }
        }).execute();
    }
}
