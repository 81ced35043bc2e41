package com.selledex.plugin;

import android.content.Context;

/**
 * Loads the ad plugin's classes and makes its objects. The plugin ships with the app, so its
 * classes come through the app's class loader.
 */
public final class PluginLoader {
    private final ClassLoader classLoader;

    private PluginLoader(ClassLoader classLoader) {
        this.classLoader = classLoader;
    }

    /**
     * @param update kept for callers that ask for a fresh plugin; the shipped one is always used.
     */
    public static PluginLoader load(Context context, boolean update) {
        // The update flag is ignored: both values give the app's own class loader.
        return new PluginLoader(context.getClassLoader());
    }

    /**
     * A new instance of the plugin class; throws when the plugin lacks it.
     */
    public Object create(String className) throws Exception {
        // Runs the class's static initializers and needs a public no-argument constructor.
        return Class.forName(className, true, classLoader).newInstance();
    }
}
