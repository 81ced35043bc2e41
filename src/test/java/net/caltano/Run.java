package net.caltano;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

/**
 * Lets the main looper run while replies from the stub server come in.
 */
public final class Run {
    public interface Condition {
        boolean met();
    }

    /**
     * Runs the main looper until the condition holds, for at most five seconds; true when it held.
     */
    public static boolean until(Condition condition) {
        for (int i = 0; i < 250; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.met()) {
                return true;
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                return false;
            }
        }
        return false;
    }

    /**
     * Runs the main looper for the given time, clock and real time alike.
     */
    public static void forMillis(long millis) {
        for (long i = 0; i < millis; i += 50) {
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(50));
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                return;
            }
        }
    }

    /**
     * Drops the process-wide singletons, so that the next test's application starts as a new
     * process would.
     */
    public static void fresh() {
        String[][] fields = {
                {"net.caltano.locker.receiver.ScreenReceiver", "instance"},
                {"net.caltano.locker.receiver.AlarmReceiver", "instance"},
                {"net.caltano.locker.receiver.AlarmReceiver", "active"},
                {"net.caltano.locker.receiver.SystemDialogReceiver", "instance"},
                {"net.caltano.locker.receiver.PhoneCallReceiver", "listener"},
                {"net.caltano.locker.receiver.PhoneCallReceiver", "inCall"},
                {"com.selledex.sys.monitor.AirplaneModeMonitor", "instance"},
                {"com.selledex.sys.monitor.BrightnessMonitor", "instance"},
                {"com.selledex.sys.monitor.DataMonitor", "instance"},
                {"com.selledex.sys.monitor.VolumeMonitor", "instance"},
                {"com.selledex.sys.monitor.WifiMonitor", "instance"},
                {"com.selledex.sys.task.ForegroundAppTask", "instance"},
                {"net.caltano.account.AccountStore", "instance"},
                {"com.selledex.conf.Settings", "instance"},
                {"com.selledex.conf.ConfigStore", "instance"},
                {"com.selledex.conf.RuntimeConfig", "instance"},
                {"net.caltano.news.gy.GyNewsModel", "mInstance"},
                {"net.caltano.settings.SettingsRepository", "instance"},
                {"net.caltano.pay.wx.WxResponseHandler", "instance"},
                {"net.caltano.base.ActionHandler", "instance"},
        };
        try {
            for (String[] f : fields) {
                java.lang.reflect.Field field = Class.forName(f[0]).getDeclaredField(f[1]);
                field.setAccessible(true);
                field.set(null, field.getType() == boolean.class ? (Object) false : null);
            }
            net.caltano.util.WindowOverlay.removeAll();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
