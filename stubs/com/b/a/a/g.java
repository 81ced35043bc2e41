package com.b.a.a;

import android.content.Context;

/**
 * Stand-in for the channel library's helper (outside code that can't be had): the path of the
 * app's own APK file.
 */
public final class g {
    public static String a(Context context) {
        return context.getApplicationInfo().sourceDir;
    }
}
