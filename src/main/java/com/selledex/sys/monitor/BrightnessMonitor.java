/*
 * Tracks the system screen-brightness setting and pushes each new value to listeners. The
 * constructor caches the current value in the public brightness field and registers a content
 * observer on the setting's URI. On each change the observer rereads the value into that field and
 * calls notifyBrightnessChanged, which passes the cached number to every listener in list order.
 */
package com.selledex.sys.monitor;

import android.content.ContentResolver;
import android.content.Context;
import android.database.ContentObserver;
import android.net.Uri;
import android.os.Handler;
import android.provider.Settings;

import java.util.ArrayList;
import java.util.List;

public final class BrightnessMonitor {

    public int brightness;

    public Context context;

    public List<BrightnessListener> listeners = new ArrayList<>();
    private static BrightnessMonitor instance;

    /**
     * new Handler() binds to the Looper of the thread that first calls getInstance, so that thread
     * needs a Looper and onChange runs on it.
     */
    private ContentObserver observer = new ContentObserver(new Handler()) {

        @Override
        public void onChange(boolean selfChange) {
            try {
                // If the setting is missing, the stack trace is printed, brightness keeps its old
                // value and listeners are not called.
                brightness = Settings.System.getInt(context.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS);
                notifyBrightnessChanged();
            } catch (Settings.SettingNotFoundException e) {
                e.printStackTrace();
            }
        }
    };

    private BrightnessMonitor(Context context) {
        // The application context is kept, so the static instance holds no reference to the
        // caller's own context.
        this.context = context.getApplicationContext();
        try {
            brightness = Settings.System.getInt(this.context.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS);
        } catch (Settings.SettingNotFoundException e) {
            // brightness stays 0 when the setting cannot be read at construction.
            e.printStackTrace();
        }
        ContentResolver resolver = context.getContentResolver();
        Uri uri = Settings.System.getUriFor(Settings.System.SCREEN_BRIGHTNESS);
        // Passing true also reports changes to URIs below the brightness URI.
        resolver.registerContentObserver(uri, true, observer);
    }


    public static BrightnessMonitor getInstance(Context context) {
        if (instance == null) {
            instance = new BrightnessMonitor(context);
        }
        return instance;
    }

    public void notifyBrightnessChanged() {
        if (!listeners.isEmpty()) {
            for (int i = 0; i < listeners.size(); i++) {
                listeners.get(i).onBrightnessChanged(brightness);
            }
        }
    }

    public interface BrightnessListener extends IntentHandler {
        void onBrightnessChanged(int brightness);
    }
}
