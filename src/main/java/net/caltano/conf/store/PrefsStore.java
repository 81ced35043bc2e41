package net.caltano.conf.store;

import android.content.Context;
import android.preference.PreferenceManager;

/**
 * Integer preferences; -1 stands for a key never set.
 */
public final class PrefsStore {
    public static int getInt(Context context, String key) {
        // A stored -1 reads the same as a missing key.
        return PreferenceManager.getDefaultSharedPreferences(context).getInt(key, -1);
    }
}
