/*
 * Each send starts a new thread that builds the form, makes one POST and reads the whole body. Any
 * failure, whether in encoding, the network, an error status (getInputStream throws for these) or
 * text that is not JSON, is swallowed and reported as null. The listener is read at delivery time
 * on the main thread, so it may be set or replaced after send.
 */
package network;

import android.content.Context;
import android.os.Handler;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

/**
 * Posts the form {@code data=payload&key1=..&keyN=..} to an endpoint on a background thread and
 * hands the JSON answer (null when there is none) to {@link #listener} on the main thread.
 */
public class ApiRequest {
    public Listener listener;
    private final Handler handler;
    /**
     * Passed back to the listener unchanged so that one listener can tell several requests apart.
     */
    private final int requestCode;

    public ApiRequest(Context context, int requestCode) {
        this.handler = new Handler(context.getMainLooper());
        this.requestCode = requestCode;
    }

    public void send(String payload, String endpoint, String... keys) {
        new Thread(() -> {
            JSONObject json = null;
            try {
                StringBuilder form = new StringBuilder("data=").append(URLEncoder.encode(payload, "UTF-8"));
                for (int i = 0; i < keys.length; i++) {
                    // Keys are numbered from 1 in argument order; two keys a and b give
                    // data=..&key1=a&key2=b.
                    form.append("&key").append(i + 1).append('=').append(URLEncoder.encode(keys[i], "UTF-8"));
                }
                HttpURLConnection connection = (HttpURLConnection) new URL(endpoint).openConnection();
                connection.setDoOutput(true);
                connection.setRequestMethod("POST");
                connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
                // The body is written and its stream closed before the response is read.
                try (OutputStream out = connection.getOutputStream()) {
                    out.write(form.toString().getBytes(StandardCharsets.UTF_8));
                }
                try (InputStream in = connection.getInputStream()) {
                    ByteArrayOutputStream body = new ByteArrayOutputStream();
                    byte[] buffer = new byte[4096];
                    for (int n; (n = in.read(buffer)) != -1; ) body.write(buffer, 0, n);
                    // The body is decoded as UTF-8 whatever the response headers say.
                    json = new JSONObject(body.toString("UTF-8"));
                }
            } catch (Exception ignored) {
            }
            // Copied into an effectively final local so the posted lambda can capture it.
            JSONObject result = json;
            handler.post(() -> {
                if (listener != null) listener.onResponse(result, requestCode);
            });
        }).start();
    }

    public interface Listener {
        void onResponse(JSONObject json, int code);
    }
}
