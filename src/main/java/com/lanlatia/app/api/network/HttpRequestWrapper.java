/*
 * Runs HTTP requests and image downloads on new background threads and delivers the results on the
 * UI thread. POSTRequest and GETRequest each start a thread that calls request. A non-null map is
 * sent there as a form-encoded UTF-8 POST body. The response body is read from the input or error
 * stream and wrapped, with success flag and status code, in an HttpResponseWrapper for
 * OnRequestDone. LoadImageFromURL decodes a bitmap from a URL and sets it on the view only when
 * decoding succeeds.
 */
package com.lanlatia.app.api.network;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.widget.ImageView;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Map;

public final class HttpRequestWrapper {

    /**
     * Sends data form-encoded.
     */
    public static void POSTRequest(Activity activity, String url, Map<String, String> data, HTTPRequestListener listener) {
        // Each call starts its own thread; there is no pool or limit on parallel requests.
        new Thread(() -> request(activity, url, data, listener)).start();
    }

    public static void GETRequest(Activity activity, String url, HTTPRequestListener listener) {
        new Thread(() -> request(activity, url, null, listener)).start();
    }

    // Runs on a worker thread; the listener gets the result on the UI thread. A null form is a GET.
    private static void request(Activity activity, String url, Map<String, String> form, HTTPRequestListener listener) {
        HttpResponseWrapper response;
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
            if (form != null) {
                StringBuilder body = new StringBuilder();
                for (Map.Entry<String, String> entry : form.entrySet()) {
                    // An ampersand goes before every pair but the first, e.g. entries a=1 and b="x
                    // y" give a=1&b=x+y, in the map's iteration order.
                    if (body.length() > 0) body.append('&');
                    body.append(URLEncoder.encode(entry.getKey(), "UTF-8")).append('=').append(URLEncoder.encode(entry.getValue(), "UTF-8"));
                }
                connection.setRequestMethod("POST");
                // Required before getOutputStream, which is what lets the connection carry a
                // request body.
                connection.setDoOutput(true);
                connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
                try (OutputStream out = connection.getOutputStream()) {
                    out.write(body.toString().getBytes(StandardCharsets.UTF_8));
                }
            }
            // Blocks until the status line arrives; for a POST the body has already been written
            // and its stream closed.
            int code = connection.getResponseCode();
            // Error codes carry their body in the error stream, which may be missing.
            InputStream in = code >= 400 ? connection.getErrorStream() : connection.getInputStream();
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            if (in != null) {
                try (InputStream stream = in) {
                    byte[] buffer = new byte[8192];
                    int n;
                    while ((n = stream.read(buffer)) != -1) bytes.write(buffer, 0, n);
                }
            }
            connection.disconnect();
            // Only 2xx counts as success; a 404, for example, still returns its body text, with
            // success false and code 404.
            response = new HttpResponseWrapper(code >= 200 && code < 300, code, bytes.toString("UTF-8"));
        } catch (Exception e) {
            // Any exception, from a malformed URL to a connection or read error, gives code 0 and
            // the exception message as the body.
            response = new HttpResponseWrapper(false, 0, e.getMessage() != null ? e.getMessage() : e.toString());
        }
        // Copied into an effectively final local so the UI-thread lambda can capture it.
        HttpResponseWrapper result = response;
        // Failures go through the same UI-thread path, so the listener always runs on the UI
        // thread.
        activity.runOnUiThread(() -> listener.OnRequestDone(result));
    }

    /**
     * An image that fails to load or decode leaves whatever the view already shows.
     */
    public static void LoadImageFromURL(Activity activity, String url, ImageView imageView) {
        new Thread(() -> {
            try (InputStream in = new URL(url).openStream()) {
                // decodeStream returns null for data that is not a decodable image, and that case
                // is then ignored.
                Bitmap bitmap = BitmapFactory.decodeStream(in);
                if (bitmap != null) {
                    activity.runOnUiThread(() -> imageView.setImageBitmap(bitmap));
                }
            } catch (Exception ignored) {
            }
        }).start();
    }
}
