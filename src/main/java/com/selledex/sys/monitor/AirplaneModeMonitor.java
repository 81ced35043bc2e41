/*
 * Reports airplane-mode changes to registered listeners. The private constructor registers a
 * receiver for the system airplane-mode broadcast. On each broadcast the receiver rereads the
 * setting through isAirplaneModeOn and hands the result to dispatchState. Callers get the single
 * instance from getInstance and add themselves to the public listeners list.
 */
package com.selledex.sys.monitor;

import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.provider.Settings;

import net.caltano.util.IntentUtils;

import java.util.ArrayList;
import java.util.List;

public final class AirplaneModeMonitor {

    private ContentResolver resolver;
    private BroadcastReceiver receiver;

    public List<AirplaneModeListener> listeners = new ArrayList<>();
    private static AirplaneModeMonitor instance;

    private AirplaneModeMonitor(Context context) {
        resolver = context.getContentResolver();
        receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                dispatchState(isAirplaneModeOn());
            }
        };
        IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_AIRPLANE_MODE_CHANGED);
        IntentUtils.registerReceiver(context, receiver, filter);
    }


    /**
     * Only the Context of the first call is used; later arguments are ignored once the instance
     * exists.
     */
    public static AirplaneModeMonitor getInstance(Context context) {
        if (instance == null) {
            instance = new AirplaneModeMonitor(context);
        }
        return instance;
    }

    public void dispatchState(boolean airplaneModeOn) {
        // Listeners are called in list order, and each receives the same value.
        if (!listeners.isEmpty()) {
            for (int i = 0; i < listeners.size(); i++) {
                listeners.get(i).onAirplaneModeChanged(airplaneModeOn);
            }
        }
    }

    public boolean isAirplaneModeOn() {
        // A missing setting defaults to 0 and reads as off; only a stored 1 counts as on.
        return Settings.System.getInt(resolver,
                Settings.System.AIRPLANE_MODE_ON, 0) == 1;
    }

    public interface AirplaneModeListener extends IntentHandler {
        void onAirplaneModeChanged(boolean airplaneModeOn);
    }

}
