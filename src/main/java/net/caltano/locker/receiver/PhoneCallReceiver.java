/*
 * Turns outgoing-call broadcasts and phone state extras into call start and end callbacks, kept in
 * a static inCall flag and one static listener.
 */
package net.caltano.locker.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.telephony.TelephonyManager;

import com.selledex.oom.BroadcastHook;

import net.caltano.common.EventLogger;

/**
 * 监听通话信号
 */
public class PhoneCallReceiver extends BroadcastReceiver {
    private static boolean inCall = false;

    public interface CallListener{
        void onCallStarted();
        void onCallEnded();
    }
    /**
     * Static, so the last setListener call wins for every receiver instance. While it is null,
     * broadcasts neither notify nor change inCall.
     */
    private static CallListener listener;
    public static void setListener(CallListener listener) {
        PhoneCallReceiver.listener = listener;
    }
    public static boolean isInCall() {
        return inCall;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        BroadcastHook.onBroadcast(context, intent.getAction());
        if (listener == null) {
            return;
        }
        // The listener is called before inCall is updated, so isInCall inside the callback still
        // returns the previous value.
        if (Intent.ACTION_NEW_OUTGOING_CALL.equals(intent.getAction())) {
            listener.onCallStarted();
            inCall = true;
            EventLogger.logEvent("Receive.call_outgoing", Build.DEVICE);
        } else {

            String stateStr = intent.getStringExtra(TelephonyManager.EXTRA_STATE);

            if (TelephonyManager.EXTRA_STATE_RINGING.equals(stateStr)) {
                listener.onCallStarted();
                inCall = true;
                EventLogger.logEvent("Receive.call_ringing", Build.DEVICE);
            } else if (inCall && TelephonyManager.EXTRA_STATE_IDLE.equals(stateStr)){
                listener.onCallEnded();
                inCall = false;
                EventLogger.logEvent("Receive.call_idle", Build.DEVICE);
            } else if (TelephonyManager.EXTRA_STATE_OFFHOOK.equals(stateStr)) {
                listener.onCallStarted();
                inCall = true;
            }
        }
    }
}
