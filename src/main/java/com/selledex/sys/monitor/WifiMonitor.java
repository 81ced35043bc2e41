/*
 * Tells listeners whether Wi-Fi is on each time the Wi-Fi state broadcast arrives. The private
 * constructor of the single instance registers the receiver. On each broadcast the receiver reads
 * the state once through isWifiEnabled and calls every listener in list order with that value.
 */
package com.selledex.sys.monitor;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.wifi.WifiManager;

import net.caltano.util.IntentUtils;

import java.util.ArrayList;
import java.util.List;

public final class WifiMonitor {

    private BroadcastReceiver receiver;
    public WifiManager wifiManager;
    public List<WifiListener> listeners = new ArrayList<>();
    private static WifiMonitor instance;

    private WifiMonitor(Context context) {

        wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                boolean wifiEnabled = isWifiEnabled();
                if (!listeners.isEmpty()) {
                    for (int i = 0; i < listeners.size(); i++) {
                        listeners.get(i).onWifiStateChanged(wifiEnabled);
                    }
                }
            }
        };
        IntentUtils.registerReceiver(context, receiver, new IntentFilter(WifiManager.WIFI_STATE_CHANGED_ACTION));
    }


    public static WifiMonitor getInstance(Context context) {
        if (instance == null) {
            instance = new WifiMonitor(context);
        }
        return instance;
    }

    public boolean isWifiEnabled() {
        // ENABLING counts as on, so a switch-on can report true twice, once for enabling and once
        // for enabled. DISABLING, DISABLED and UNKNOWN give false.
        switch (wifiManager.getWifiState()) {
            case WifiManager.WIFI_STATE_ENABLED:
            case WifiManager.WIFI_STATE_ENABLING:
                return true;
        }
        return false;
    }

    public interface WifiListener {

        void onWifiStateChanged(boolean wifiEnabled);
    }
}
