/*
 * Reports ring volume and vibrate state to listeners. The constructor stores the ring stream's
 * maximum in maxVolume and registers one receiver for two broadcasts: ringer-mode changes and
 * volume changes. Each delivery, like a direct call to refresh, runs notifyVolumeChanged, which
 * works out a vibrate flag from the ringer mode. It then passes that flag and the current ring
 * volume to every listener.
 */
package com.selledex.sys.monitor;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;

import net.caltano.util.IntentUtils;

import java.util.ArrayList;
import java.util.List;

public final class VolumeMonitor {

    public AudioManager audioManager;
    private BroadcastReceiver receiver;

    public int maxVolume;
    public List<VolumeListener> listeners = new ArrayList<>();
    private static VolumeMonitor instance;

    private VolumeMonitor(Context context) {
        audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        // Read once at construction and never refreshed.
        maxVolume = audioManager.getStreamMaxVolume(AudioManager.STREAM_RING);
        receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                notifyVolumeChanged();
            }
        };
        IntentFilter filter = new IntentFilter();
        filter.addAction(AudioManager.RINGER_MODE_CHANGED_ACTION);
        // Given as a literal action string; every delivery of it triggers a full notification,
        // whichever stream changed.
        filter.addAction("android.media.VOLUME_CHANGED_ACTION");
        IntentUtils.registerReceiver(context, receiver, filter);
    }

    public static VolumeMonitor getInstance(Context context) {
        if (instance == null) {
            instance = new VolumeMonitor(context);
        }
        return instance;
    }

    public void notifyVolumeChanged() {
        if (!listeners.isEmpty()) {
            for (int i = 0; i < listeners.size(); i++) {
                VolumeListener listener = listeners.get(i);
                boolean vibrate;
                // The ringer mode is reread for each listener. Vibrate mode gives true. Normal
                // mode gives true only when the ringer vibrate setting is VIBRATE_SETTING_ON.
                // Silent and any other mode give false.
                switch (audioManager.getRingerMode()) {
                    case AudioManager.RINGER_MODE_VIBRATE:
                        vibrate = true;
                        break;
                    case AudioManager.RINGER_MODE_NORMAL:
                        vibrate = audioManager.getVibrateSetting(AudioManager.VIBRATE_TYPE_RINGER) == AudioManager.VIBRATE_SETTING_ON;
                        break;
                    default:
                        vibrate = false;
                        break;
                }
                // Each listener gets the ringer state before the volume.
                listener.onRingerModeChanged(vibrate);
                listeners.get(i).onVolumeChanged(getVolume());
            }
        }
    }

    public int getVolume() {
        return audioManager.getStreamVolume(AudioManager.STREAM_RING);
    }

    public void refresh() {
        notifyVolumeChanged();
    }


    public interface VolumeListener {

        void onVolumeChanged(int volume);

        void onRingerModeChanged(boolean vibrate);
    }

}
