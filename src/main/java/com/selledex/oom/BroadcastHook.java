package com.selledex.oom;

import android.content.Context;

/**
 * Remembers the last broadcast a receiver took, so a crash report can name it.
 */
public final class BroadcastHook {
    /**
     * Volatile so that a crash handler on another thread sees the latest action.
     */
    public static volatile String lastAction;

    public static void onBroadcast(Context context, String action) {
        lastAction = action;
    }
}
