package com.selledex.oom;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;

/**
 * Keeps weak references to watched objects by name, so a leak shows as an entry that stays set.
 */
public final class MemoryWatcher {
    private static final Map<String, WeakReference<Object>> watched = new HashMap<>();

    public static synchronized void watch(Object obj, String name) {
        // Watching under a name already used replaces the earlier entry; entries are never
        // removed.
        watched.put(name, new WeakReference<>(obj));
    }
}
