/* Stand-in for the SDK's ad server: a plain HTTP server on loopback that answers campaigns from a data file, serves placeholder creatives and keeps the hits it receives. */
package com.tellalin.stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;

/**
 * GET /campaign answers the first entry of campaigns.json whose keys besides "campaign" (screen,
 * format, and where given rewarded, igaType, nativeType) all equal the request's parameters, or 404.
 * GET /creative/NAME serves the file creative/NAME, GET /networks.json the file networks.json. Any other path (trackers, impressions, errors,
 * reports) is answered with an empty 200. "{server}" in the answers becomes this server's URL.
 */
public class AdServer implements HttpHandler {
    private final HttpServer server;
    private final File data;
    private final List<String> hits = Collections.synchronizedList(new ArrayList<String>());

    /**
     * Serves stubs/adserver (relative to the project's root) on a free port.
     */
    public static AdServer start() throws IOException {
        return new AdServer(new File("stubs/adserver"), 0);
    }

    public AdServer(File data, int port) throws IOException {
        this.data = data;
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", this);
        server.setExecutor(Executors.newCachedThreadPool());
        server.start();
    }

    /**
     * The base URL the SDK's server address setting takes, such as "http://localhost:40123".
     */
    public String url() {
        return "http://" + InetAddress.getLoopbackAddress().getHostName() + ":" + server.getAddress().getPort();
    }

    /**
     * Every request received so far, in order, as its decoded path and query.
     */
    public List<String> hits() {
        synchronized (hits) {
            return new ArrayList<>(hits);
        }
    }

    public void stop() {
        server.stop(0);
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        URI uri = exchange.getRequestURI();
        String path = uri.getPath();
        hits.add(path + (uri.getQuery() != null ? "?" + uri.getQuery() : ""));
        int code = 200;
        byte[] body = new byte[0];
        try {
            if (path.equals("/campaign")) {
                JSONObject campaign = find(uri.getRawQuery());
                code = campaign != null ? 200 : 404;
                body = (campaign != null ? text(campaign.toString()) : "no campaign for " + uri.getQuery()).getBytes(StandardCharsets.UTF_8);
            } else if (path.startsWith("/creative/") || path.equals("/networks.json")) {
                File file = new File(data, path.substring(1));
                code = file.isFile() && !path.contains("..") ? 200 : 404;
                body = code == 404 ? new byte[0] : path.matches(".*\\.(html|js|json)")
                        ? text(new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8)).getBytes(StandardCharsets.UTF_8)
                        : Files.readAllBytes(file.toPath());
            }
        } catch (Exception e) {
            code = 500;
            body = e.toString().getBytes(StandardCharsets.UTF_8);
        }
        exchange.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    private String text(String text) {
        return text.replace("{server}", url());
    }

    private JSONObject find(String rawQuery) throws Exception {
        Map<String, String> query = new HashMap<>();
        for (String pair : rawQuery != null ? rawQuery.split("&") : new String[0]) {
            String[] kv = pair.split("=", 2);
            query.put(URLDecoder.decode(kv[0], "UTF-8"), kv.length > 1 ? URLDecoder.decode(kv[1], "UTF-8") : "");
        }
        JSONArray entries = new JSONArray(new String(Files.readAllBytes(new File(data, "campaigns.json").toPath()), StandardCharsets.UTF_8));
        next:
        for (int i = 0; i < entries.length(); i++) {
            JSONObject entry = entries.getJSONObject(i);
            for (Iterator<String> keys = entry.keys(); keys.hasNext(); ) {
                String key = keys.next();
                if (!key.equals("campaign") && !String.valueOf(entry.get(key)).equals(query.get(key))) continue next;
            }
            return entry.getJSONObject("campaign");
        }
        return null;
    }
}
