package com.selledex.conf;

import android.content.Context;

/**
 * Process-wide runtime state with two caches that ConfigResetReceiver drops in state 0.
 */
public final class RuntimeConfig {
    private static RuntimeConfig instance;

    public int state;
    public Object primaryCache;
    public Object secondaryCache;

    /**
     * The context is unused; one shared instance is made on the first call.
     */
    public static synchronized RuntimeConfig getInstance(Context context) {
        if (instance == null) {
            instance = new RuntimeConfig();
        }
        return instance;
    }
}
