package com.selledex.conf;

import android.content.Context;
import android.net.Uri;

import net.caltano.conf.SettingStore;

/**
 * App settings; the auto-run flags read as false until set.
 */
public final class Settings extends SettingStore {
    private static Settings instance;

    private Settings(Context context) {
        super(context, Uri.parse("content://" + context.getPackageName() + ".settings"));
    }

    public static synchronized Settings getInstance(Context context) {
        if (instance == null) {
            instance = new Settings(context);
        }
        return instance;
    }

    @Override
    public Object get(String key) {
        Object value = super.get(key);
        // Only the two auto-run keys get a default; any other missing key still reads as null.
        if (value == null && ("auto_run".equals(key) || "has_set_auto_run".equals(key))) {
            return Boolean.FALSE;
        }
        return value;
    }
}
