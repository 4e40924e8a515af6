/*
 * Runs on a pool thread as a Runnable. It tells the listener it has started, then sends the params
 * as a UTF-8 form POST with 10 s connect and read timeouts. The listener then gets either the body
 * of an HTTP 200 reply or an error text. Every callback goes through a Handler on the main looper,
 * so listeners may touch views. setLoadListenString must come before submit, since each callback
 * is made without a null check.
 */
package com.caldavel.gmsupersdk.http;

import android.os.Handler;
import android.os.Looper;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Map;

/**
 * Posts the params form-encoded (UTF-8) to the url; the listener hears of it on the main thread.
 */
public class HttpPostStringAysn implements Runnable {

    private final String url;
    private final Map<String, Object> params;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private LoadListenString loadListenString;

    public HttpPostStringAysn(String url, Map<String, Object> params) {
        this.url = url;
        this.params = params;
    }

    public void setLoadListenString(LoadListenString loadListenString) {
        this.loadListenString = loadListenString;
    }

    @Override
    public void run() {
        handler.post(new Runnable() {
            @Override
            public void run() {
                loadListenString.start_load_string();
            }
        });
        try {
            StringBuilder form = new StringBuilder();
            // Keys and values are URL-encoded and joined with &, so a value "x y" under key a
            // gives "a=x+y". Field order follows the map's iteration, and a null value is sent as
            // "null".
            for (Map.Entry<String, Object> entry : params.entrySet()) {
                if (form.length() > 0) {
                    form.append('&');
                }
                form.append(URLEncoder.encode(entry.getKey(), "UTF-8")).append('=')
                        .append(URLEncoder.encode(String.valueOf(entry.getValue()), "UTF-8"));
            }
            HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setConnectTimeout(10000);
            connection.setReadTimeout(10000);
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
            try (OutputStream out = connection.getOutputStream()) {
                out.write(form.toString().getBytes(StandardCharsets.UTF_8));
            }
            int code = connection.getResponseCode();
            // Only 200 counts as loaded; any other code, such as 500, reaches load_deafalt_string
            // as "HTTP 500".
            if (code == HttpURLConnection.HTTP_OK) {
                deliver(true, read(connection.getInputStream()));
            } else {
                deliver(false, "HTTP " + code);
            }
            connection.disconnect();
        } catch (IOException e) {
            // Covers bad URLs, refused connections and timeouts alike, each passed on as the
            // exception's class name and message.
            deliver(false, e.toString());
        }
    }

    private static String read(InputStream in) throws IOException {
        try (InputStream input = in) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            // Copies in 4096-byte chunks until end of stream, then decodes the whole body as UTF-8
            // at once, so a multi-byte character split across chunks stays whole.
            for (int n; (n = input.read(buffer)) != -1; ) {
                out.write(buffer, 0, n);
            }
            return new String(out.toByteArray(), StandardCharsets.UTF_8);
        }
    }

    private void deliver(final boolean loaded, final String string) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (loaded) {
                    loadListenString.loaded_string(string);
                } else {
                    loadListenString.load_deafalt_string(string);
                }
            }
        });
    }
}
