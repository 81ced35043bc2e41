/*
 * Tracks screen on/off and user unlock for one listener, from broadcasts and, except on
 * pre-Lollipop devices, also from polling. getInstance builds one registered receiver and starts a
 * ScreenMonitor whose handler re-reads PowerManager every interval. While the screen is on and the
 * unlock check is enabled, the monitor also samples the keyguard every 100 ms. Both paths feed
 * onScreenChanged, which updates the cached screenOn, tells the listener, re-evaluates keyguard
 * sampling and clears pendingLock. LOCK_NOW and activity_pause broadcasts re-send the current
 * screen state.
 */
package net.caltano.locker.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.Message;
import android.os.PowerManager;

import com.selledex.conf.ConfigStore;

import net.caltano.common.EventLogger;
import net.caltano.permission.RomCompat;
import net.caltano.util.IntentUtils;
import net.caltano.util.ScreenUtils;

public final class ScreenReceiver extends BroadcastReceiver {
    /**
     * Handler messages: 1 polls the screen power state every interval, and 2 samples the keyguard
     * every KEYGUARD_INTERVAL ms.
     */
    final class ScreenMonitor implements Handler.Callback {
        private Context appContext;
        private Handler handler;
        private long interval;

        private ScreenMonitor(Context context) {
            appContext = context.getApplicationContext();
            handler = new Handler(this);
        }

        /**
         * Keyguard sampling runs only while the screen is on, the unlock check is enabled and
         * RomCompat needs no permission; otherwise any pending sample is cancelled.
         */
        private void checkKeyguard() {
            boolean needKeyguard = screenOn && ConfigStore.getInstance(appContext).isUnlockCheckEnabled()
                    && !RomCompat.isPermissionNeeded();
            if (needKeyguard) {
                handler.sendEmptyMessageDelayed(2, KEYGUARD_INTERVAL);
            } else {
                handler.removeMessages(2);
            }
        }

        final void poll() {
            // Catches a missed broadcast: since the real state differs from the cache, passing
            // !screenOn equals the real state.
            if (screenOn != powerManager.isScreenOn()) {
                try {
                    onScreenChanged(!screenOn);
                } catch (Exception e) {
                    EventLogger.logError(e);
                }
            }
            // Reschedules itself every time, so polling never stops; start only changes the
            // interval.
            handler.sendEmptyMessageDelayed(1, interval);
        }

        /**
         * Resyncs the cache without notifying the listener. It clears both message kinds so
         * restarts never stack duplicate loops, and sets the interval every later poll uses.
         */
        public final void start(long millis) {
            // ensure screen state correct
            screenOn = powerManager.isScreenOn();
            interval = millis;
            handler.removeMessages(1);
            handler.removeMessages(2);
            checkKeyguard();
            handler.sendEmptyMessageDelayed(1, interval);
        }

        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    poll();
                    break;
                case 2:
                    boolean locked = ScreenUtils.isKeyguardLocked(appContext);
                    // Only a locked-to-unlocked change notifies, and that stops sampling;
                    // otherwise sampling continues. keyguardLocked starts false, so the first
                    // sample never notifies.
                    if (keyguardLocked && !locked) {
                        notifyUserUnlock();
                    } else {
                        handler.sendEmptyMessageDelayed(2, KEYGUARD_INTERVAL);
                    }
                    keyguardLocked = locked;
                    break;
            }
            return false;
        }
    }

    /**
     * Static; markPendingLock sets it and any real screen change clears it. While it is set,
     * activity_pause re-sends the screen state.
     */
    private static boolean pendingLock;
    private PowerManager powerManager;
    private boolean screenOn = true;
    private boolean keyguardLocked = false;
    static final long KEYGUARD_INTERVAL = 100L;
    static ScreenReceiver instance;
    ScreenMonitor monitor;

    public interface ScreenListener {
        void onScreenStateChanged(boolean screenOn);

        void onUserUnlocked();
    }

    private ScreenListener listener;

    // 标记有待锁屏
    public static void markPendingLock() {
        pendingLock = true;
    }

    // 请求立刻执行锁屏操作
    public static void requestLock(Context context) {
        Intent intent = new Intent("net.caltano.locker.LOCK_NOW");
        intent.setPackage(context.getPackageName());
        IntentUtils.sendBroadcastWithIntent(context, intent);
    }

    public static void setListener(Context context, ScreenListener listener) {
        getInstance(context).listener = listener;
    }

    /**
     * Ignores repeats of the cached state. With no listener, the cache is not updated either.
     */
    private void onScreenChanged(final boolean screenOn2) {
        if (screenOn != screenOn2 && listener != null) {
            screenOn = screenOn2;
            listener.onScreenStateChanged(screenOn);
            if (monitor != null) {
                monitor.checkKeyguard();
            }
            pendingLock = false;
        }
    }

    public static ScreenReceiver getInstance(Context context) {
        if (instance == null) {
            instance = new ScreenReceiver();
            IntentFilter screenFilter = new IntentFilter(
                    Intent.ACTION_SCREEN_ON);
            screenFilter.addAction(Intent.ACTION_SCREEN_OFF);
            screenFilter.addAction("net.caltano.locker.LOCK_NOW");
            screenFilter.addAction("activity_pause");
            screenFilter.addAction(Intent.ACTION_USER_PRESENT);
            // Highest priority, so ordered deliveries of these actions reach this receiver first.
            screenFilter.setPriority(Integer.MAX_VALUE);

            IntentUtils.registerReceiver(context, instance, screenFilter);
            instance.powerManager = (PowerManager) context
                    .getSystemService(Context.POWER_SERVICE);
            // Pre-Lollipop devices rely on broadcasts alone. No monitor is created, so
            // refreshScreenState only resyncs the cache and scheduleCheck does nothing.
            if (!RomCompat.isPreLollipop()) {
                instance.monitor = instance.new ScreenMonitor(context);
                instance.monitor.start(100L);
            }
        }
        return instance;
    }

    public static void refreshScreenState() {
        if (instance != null) {
            if (instance.monitor != null) {
                instance.monitor.start(100L);
            }
            instance.screenOn = instance.powerManager.isScreenOn();
        }
    }

    /**
     * Slows polling to once a second until the next start call, since poll reuses the stored
     * interval.
     */
    public static void scheduleCheck() {
        if (instance != null && instance.monitor != null) {
            instance.monitor.start(1000L);
        }
    }

    private void notifyUserUnlock() {
        listener.onUserUnlocked();
    }

    @Override
    public final void onReceive(Context context, Intent intent) {
        if (listener == null || intent.getAction() == null) {
            return;
        }

        switch (intent.getAction()) {
            case Intent.ACTION_USER_PRESENT:
                notifyUserUnlock();
                break;
            case Intent.ACTION_SCREEN_ON:
                onScreenChanged(true);
                break;
            case Intent.ACTION_SCREEN_OFF:
                onScreenChanged(false);
                break;
            case "net.caltano.locker.LOCK_NOW":
                if (listener != null) {
                    // Cleared so that the next keyguard sample cannot report an unlock based on a
                    // state seen before the lock.
                    keyguardLocked = false;
                    listener.onScreenStateChanged(screenOn);
                }
                break;
            case "activity_pause":
                if (pendingLock && listener != null) {
                    listener.onScreenStateChanged(screenOn);
                }
                break;
        }
    }
}
