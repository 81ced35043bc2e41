package com.d.a;

import android.util.Log;

/**
 * Stand-in for an outside logger (code that can't be had).
 */
public final class b {
    public static void a(String tag, String msg) {
        Log.i(tag, msg);
    }
}
