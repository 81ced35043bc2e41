/*
 * Caches whether mobile data is on and lets callers flip it. The state is read and set through
 * reflective calls to ConnectivityManager's getMobileDataEnabled and setMobileDataEnabled, and
 * only while the SIM reports ready; otherwise data counts as off. A receiver for the
 * ANY_DATA_STATE broadcast refreshes dataEnabled and notifies listeners. toggleMobileData returns
 * a string resource id describing the outcome, and it uses the first listener as the IntentHandler
 * that opens the system data-usage screen when the change cannot be applied.
 */
package com.selledex.sys.monitor;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.telephony.TelephonyManager;

import com.selledex.res.R;

import net.caltano.util.IntentUtils;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

public final class DataMonitor {

    private ConnectivityManager connectivityManager;
    private BroadcastReceiver receiver;

    /**
     * Cached state; it flips optimistically in toggleMobileData before the system call is
     * attempted, and flips back when that call fails.
     */
    public boolean dataEnabled;

    public List<DataListener> listeners = new ArrayList<>();
    private static DataMonitor instance;

    private DataMonitor(Context context) {

        connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // The filter registers only this action, so every delivery passes this check.
                if (intent.getAction().equals("android.intent.action.ANY_DATA_STATE")) {
                    dataEnabled = isMobileDataEnabled(context);
                    notifyDataState(dataEnabled);
                }
            }
        };
        IntentFilter filter = new IntentFilter();
        filter.addAction("android.intent.action.ANY_DATA_STATE");
        IntentUtils.registerReceiver(context, receiver, filter);
        // Read once here; after this only broadcasts and toggleMobileData change the cached value.
        dataEnabled = isMobileDataEnabled(context);
    }


    public static DataMonitor getInstance(Context context) {
        if (instance == null) {
            instance = new DataMonitor(context);
        }
        return instance;
    }

    /**
     * Any exception, such as a missing telephony service, counts as no SIM.
     */
    private static boolean hasSim(Context context) {
        try {
            TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            return TelephonyManager.SIM_STATE_READY == telephonyManager.getSimState();
        } catch (Exception e) {
        }
        return false;
    }

    public void notifyDataState(boolean dataEnabled) {
        if (!listeners.isEmpty()) {
            for (int i = 0; i < listeners.size(); i++) {
                listeners.get(i).onDataStateChanged(dataEnabled);
            }
        }
    }

    /**
     * Worked case: with a ready SIM and dataEnabled false, the flag becomes true and
     * setMobileDataEnabled(true) is invoked; on success the result is tips_data_change_on. If the
     * call throws, the flag goes back to false, listeners hear false, the settings intent is
     * handed to the first listener, and the result is tips_data_change_off. Listeners are notified
     * once more at the end in every branch.
     */
    public int toggleMobileData(Context context) {
        int resId;
        if (hasSim(context)) {
            // The cached state flips before the reflective call and is rolled back if the call
            // fails, as data did not change then.
            dataEnabled = !dataEnabled;
            boolean enable = dataEnabled;
            try {
                Class cmClass = connectivityManager.getClass();
                Class[] argClasses = new Class[]{boolean.class};
                @SuppressWarnings("unchecked")
                Method method = cmClass.getMethod("setMobileDataEnabled", argClasses);
                method.invoke(connectivityManager, enable);
            } catch (Exception ignored) {
                dataEnabled = !enable;
                try {
                    notifyDataState(dataEnabled);
                    // The settings screen can only open through listeners.get(0), so nothing opens
                    // when no listener is registered.
                    if (!listeners.isEmpty()) {
                        Intent intent = new Intent();
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        intent.setComponent(new ComponentName("com.android.settings"
                                , "com.android.settings.Settings$DataUsageSummaryActivity"));
                        listeners.get(0).handle(intent);
                    }
                } catch (Exception e) {
                }
            }
            resId = dataEnabled ? R.string.tips_data_change_on : R.string.tips_data_change_off;
        } else {
            // Without a ready SIM the cached state is forced off, whatever it was before.
            dataEnabled = false;
            resId = R.string.tips_data_no_sim;
        }
        notifyDataState(dataEnabled);
        return resId;
    }

    public boolean isMobileDataEnabled(Context context) {
        if (hasSim(context))
            try {
                Class cmClass = connectivityManager.getClass();
                @SuppressWarnings("unchecked")
                Method method = cmClass.getMethod("getMobileDataEnabled");
                // Any failure, such as a missing method, a denied call or a null result being
                // unboxed, falls through to false.
                return (Boolean) method.invoke(connectivityManager);
            } catch (Exception e) {
            }
        return false;
    }

    public interface DataListener extends IntentHandler {

        void onDataStateChanged(boolean dataEnabled);
    }

}
