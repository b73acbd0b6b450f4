package com.tellalin.sdk.net;

import android.os.Handler;
import android.os.Looper;

import com.tellalin.sdk.utils.CacheUtils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * What the requests share: each loads off the main thread and answers on it.
 */
abstract class NetRequest {
    private static final ExecutorService pool = Executors.newCachedThreadPool();

    /**
     * Runs on a background thread; what it returns goes to onLoaded, what it throws to onFailed.
     */
    abstract Object load() throws Exception;

    abstract void onLoaded(Object result);

    abstract void onFailed(String message);

    public void execute() {
        pool.execute(new Runnable() {
            @Override
            public void run() {
                Object result;
                try {
                    result = load();
                } catch (Exception e) {
                    result = e;
                }
                final Object answer = result;
                onMain(new Runnable() {
                    @Override
                    public void run() {
                        if (answer instanceof Exception) {
                            Exception e = (Exception) answer;
                            onFailed(e.getMessage() != null ? e.getMessage() : e.toString());
                        } else {
                            onLoaded(answer);
                        }
                    }
                });
            }
        });
    }

    static void onMain(Runnable runnable) {
        new Handler(Looper.getMainLooper()).post(runnable);
    }

    /**
     * A GET of the URL; an error answer throws with the server's message.
     */
    static HttpURLConnection open(String url) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        connection.setConnectTimeout(15000);
        connection.setReadTimeout(30000);
        int code = connection.getResponseCode();
        if (code >= 400) {
            InputStream error = connection.getErrorStream();
            throw new IOException("HTTP " + code + " for " + url + (error != null ? ": " + text(error) : ""));
        }
        return connection;
    }

    static String text(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        copy(in, out, -1, null);
        return out.toString("UTF-8");
    }

    /**
     * Copies and closes in; progress, when given, hears each whole percent of length.
     */
    static void copy(InputStream in, OutputStream out, long length, AssetDownloader progress) throws IOException {
        try {
            byte[] buffer = new byte[8192];
            long done = 0;
            int percent = 0;
            for (int n; (n = in.read(buffer)) > 0; ) {
                out.write(buffer, 0, n);
                done += n;
                if (progress != null && length > 0 && done * 100 / length > percent) {
                    percent = (int) (done * 100 / length);
                    progress.progress(percent);
                }
            }
        } finally {
            in.close();
        }
    }

    /**
     * Downloads the URL into the file, through a temporary file so that a broken download leaves
     * nothing behind.
     */
    static File download(String url, File file, AssetDownloader progress) throws IOException {
        HttpURLConnection connection = open(url);
        File parent = file.getAbsoluteFile().getParentFile();
        parent.mkdirs();
        File part = new File(parent, file.getName() + ".part");
        try (OutputStream out = new FileOutputStream(part)) {
            copy(connection.getInputStream(), out, connection.getContentLengthLong(), progress);
        }
        if (!part.renameTo(file)) {
            part.delete();
            throw new IOException("cannot write " + file);
        }
        return file;
    }

    /**
     * The URL's file in the cache, downloaded the first time.
     */
    static File cached(String url) throws IOException {
        File file = new File(CacheUtils.getCacheFile(CacheUtils.getCacheDirectory(), url, "web"));
        return file.exists() ? file : download(url, file, null);
    }
}
