package com.selledex.conf;

import android.content.Context;
import android.net.Uri;

import net.caltano.conf.SettingStore;

/**
 * Switches of the locker; the unlock check is on unless turned off.
 */
public final class ConfigStore extends SettingStore {
    private static ConfigStore instance;

    private ConfigStore(Context context) {
        super(context, Uri.parse("content://" + context.getPackageName() + ".config"));
    }

    /**
     * Only the first call creates the store; later contexts are ignored.
     */
    public static synchronized ConfigStore getInstance(Context context) {
        if (instance == null) {
            instance = new ConfigStore(context);
        }
        return instance;
    }

    /**
     * An absent or true key keeps the check on; only a stored false turns it off.
     */
    public boolean isUnlockCheckEnabled() {
        return !Boolean.FALSE.equals(get("unlock_check"));
    }
}
