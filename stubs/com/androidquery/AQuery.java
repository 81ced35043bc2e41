package com.androidquery;

import android.content.Context;

import com.androidquery.callback.AjaxCallback;

import java.io.File;
import java.util.Map;

/**
 * Stand-in for the AQuery library (outside code that can't be had; the served 0.25.9 lacks
 * cookies(Map) and redirect(boolean)): only the calls this app makes, over HttpURLConnection.
 */
public class AQuery {
    public AQuery(Context context) {
    }

    /**
     * POSTs the params as a form; the reply reaches the callback on the main thread.
     */
    public <T> AQuery ajax(String url, Map<String, ?> params, Class<T> type, AjaxCallback<T> callback) {
        callback.start(url, params, type, null);
        return this;
    }

    public <T> AQuery ajax(String url, Class<T> type, AjaxCallback<T> callback) {
        return ajax(url, null, type, callback);
    }

    public AQuery download(String url, File target, AjaxCallback<File> callback) {
        callback.start(url, null, File.class, target);
        return this;
    }
}
