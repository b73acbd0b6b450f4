/*
 * Turns click URLs into Android intents and starts them from the held context. Each public action
 * builds one intent and passes it to start(), which catches any Throwable, logs it and reports
 * false. Subclasses reuse start() for their own intents.
 */
package com.tellalin.nexagemraid.action;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.tellalin.sdk.debugging.Logger;

/**
 * Starts the app that handles a click URL. Each action returns true when an activity started.
 */
public class ActionHandler {
    public final Context context;

    public ActionHandler(Context context) {
        this.context = context;
    }

    protected boolean start(Intent intent) {
        try {
            // Starting an activity from a non-activity context without NEW_TASK throws, so the
            // flag is added only in that case.
            if (!(context instanceof Activity)) intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
            return true;
        } catch (Throwable t) {
            Logger.printStackTrace("No app for " + intent, t);
            return false;
        }
    }

    private static Uri uri(String scheme, String url) {
        // Adds the scheme only when the text has no colon. A dial of "5551234" becomes
        // "tel:5551234", while "tel:5551234", or any other text containing a colon, is parsed as
        // given.
        return Uri.parse(url.contains(":") ? url : scheme + ":" + url);
    }

    public boolean dial(String url) {
        return start(new Intent(Intent.ACTION_DIAL, uri("tel", url)));
    }

    public boolean sendSms(String url) {
        return start(new Intent(Intent.ACTION_SENDTO, uri("smsto", url)));
    }

    public boolean sendMail(String url) {
        return start(new Intent(Intent.ACTION_SENDTO, uri("mailto", url)));
    }

    public boolean openUrl(String url) {
        return start(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
    }

    /**
     * whatsapp://send?text=... opens the chat app.
     */
    public boolean openWhatsApp(String url) {
        return start(new Intent(Intent.ACTION_VIEW, Uri.parse(url)).setPackage("com.whatsapp"));
    }

    /**
     * share:text lets the user share the text.
     */
    public boolean share(String url) {
        Intent send = new Intent(Intent.ACTION_SEND).setType("text/plain")
                .putExtra(Intent.EXTRA_TEXT, Uri.decode(url.substring(url.indexOf(':') + 1)));
        // Wrapped in a chooser so the user picks the target app; the null title leaves the
        // chooser's default heading.
        return start(Intent.createChooser(send, null));
    }
}
