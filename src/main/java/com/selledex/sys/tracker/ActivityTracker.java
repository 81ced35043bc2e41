package com.selledex.sys.tracker;

import android.app.Activity;

import java.lang.ref.WeakReference;

/**
 * The last activity that started.
 */
public final class ActivityTracker {
    private static WeakReference<Activity> last;

    public static void track(Activity activity) {
        // Weak, so tracking does not keep a finished activity in memory.
        last = new WeakReference<>(activity);
    }
}
