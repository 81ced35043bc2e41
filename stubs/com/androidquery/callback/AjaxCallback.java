package com.androidquery.callback;

import android.os.Handler;
import android.os.Looper;

import org.apache.http.impl.cookie.BasicClientCookie;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpCookie;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.zip.GZIPInputStream;

/**
 * Stand-in (see AQuery): runs one request on a worker thread and hands the reply, converted to
 * the asked type (null on failure), to callback on the main thread.
 */
public class AjaxCallback<T> {
    private static String agent;
    private static boolean gzip;
    private Map<String, String> cookies = new HashMap<>();
    private boolean redirect = true;

    public static void setAgent(String value) {
        agent = value;
    }

    public static void setGZip(boolean value) {
        gzip = value;
    }

    /**
     * This is ignored in this stub; in AQuery it makes requests share one HTTP client.
     */
    public static void setReuseHttpClient(boolean value) {
    }

    public AjaxCallback<T> cookies(Map<String, String> values) {
        cookies.putAll(values);
        return this;
    }

    public AjaxCallback<T> redirect(boolean value) {
        redirect = value;
        return this;
    }

    public void callback(String url, T object, AjaxStatus status) {
    }

    public void start(final String url, final Map<String, ?> params, final Class<T> type, final File target) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                final AjaxStatus status = new AjaxStatus();
                T result = null;
                // A network failure leaves the code at -1, unlike AQuery, which sets its own
                // negative error code.
                try {
                    result = request(url, params, type, target, status);
                } catch (Exception e) {
                }
                final T reply = result;
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        callback(url, reply, status);
                    }
                });
            }
        }).start();
    }

    @SuppressWarnings("unchecked")
    private T request(String url, Map<String, ?> params, Class<T> type, File target, AjaxStatus status) throws Exception {
        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
        conn.setInstanceFollowRedirects(redirect);
        if (agent != null) conn.setRequestProperty("User-Agent", agent);
        if (gzip) conn.setRequestProperty("Accept-Encoding", "gzip");
        StringBuilder cookie = new StringBuilder();
        for (Map.Entry<String, String> e : cookies.entrySet()) {
            cookie.append(cookie.length() > 0 ? "; " : "").append(e.getKey()).append('=').append(e.getValue());
        }
        if (cookie.length() > 0) conn.setRequestProperty("Cookie", cookie.toString());
        if (params != null) {
            StringBuilder form = new StringBuilder();
            for (Map.Entry<String, ?> e : params.entrySet()) {
                if (e.getValue() == null) continue;
                form.append(form.length() > 0 ? "&" : "").append(URLEncoder.encode(e.getKey(), "UTF-8"))
                        .append('=').append(URLEncoder.encode(e.getValue().toString(), "UTF-8"));
            }
            conn.setDoOutput(true);
            conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            try (OutputStream out = conn.getOutputStream()) {
                out.write(form.toString().getBytes("UTF-8"));
            }
        }
        status.code = conn.getResponseCode();
        for (Map.Entry<String, List<String>> header : conn.getHeaderFields().entrySet()) {
            if (!"Set-Cookie".equalsIgnoreCase(header.getKey())) continue;
            for (String value : header.getValue()) {
                for (HttpCookie c : HttpCookie.parse(value)) {
                    status.cookies.add(new BasicClientCookie(c.getName(), c.getValue()));
                }
            }
        }
        if (status.code >= 400) return null;
        InputStream in = conn.getInputStream();
        if ("gzip".equalsIgnoreCase(conn.getContentEncoding())) in = new GZIPInputStream(in);
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) > 0; ) body.write(buf, 0, n);
        in.close();
        if (type == File.class) {
            try (FileOutputStream out = new FileOutputStream(target)) {
                body.writeTo(out);
            }
            return (T) target;
        }
        String text = body.toString("UTF-8");
        if (type == JSONObject.class) {
            try {
                return (T) new JSONObject(text);
            } catch (Exception e) {
                return null;
            }
        }
        return (T) text;
    }
}
