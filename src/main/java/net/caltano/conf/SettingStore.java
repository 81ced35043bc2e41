package net.caltano.conf;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;

import java.util.Arrays;
import java.util.LinkedHashSet;
import java.util.Set;

/**
 * Persistent typed values (String, Integer, Long, Boolean, String[]) kept under the store's uri;
 * putting null removes the key.
 */
public class SettingStore {
    protected final Context context;
    private final SharedPreferences prefs;

    public SettingStore(Context context, Uri uri) {
        // Holds the application context, so a store never keeps an activity alive.
        this.context = context.getApplicationContext();
        this.prefs = this.context.getSharedPreferences(uri.getAuthority(), Context.MODE_PRIVATE);
    }

    public Object get(String key) {
        Object value = prefs.getAll().get(key);
        if (value instanceof Set) {
            // Arrays are read back from a string set, so duplicates are gone.
            return ((Set<?>) value).toArray(new String[0]);
        }
        return value;
    }

    public void put(String key, Object value) {
        SharedPreferences.Editor editor = prefs.edit();
        if (value == null) {
            editor.remove(key);
        } else if (value instanceof String) {
            editor.putString(key, (String) value);
        } else if (value instanceof Integer) {
            editor.putInt(key, (Integer) value);
        } else if (value instanceof Long) {
            editor.putLong(key, (Long) value);
        } else if (value instanceof Boolean) {
            editor.putBoolean(key, (Boolean) value);
        } else {
            // Any type not listed above fails this cast.
            editor.putStringSet(key, new LinkedHashSet<>(Arrays.asList((String[]) value)));
        }
        // apply writes in the background, but reads in this process see the value at once.
        editor.apply();
    }
}
