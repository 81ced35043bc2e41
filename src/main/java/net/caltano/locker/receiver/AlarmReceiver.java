/*
 * Detects when an alarm clock starts and stops, using broadcasts from many clock apps, and reports
 * both to one listener. register builds a single process-wide receiver and fills its filter and
 * two action lists together, so each filtered action counts as either a start or a stop. A start
 * sets the static active flag and notifies the listener. Where usage access allows, it also hands
 * the handler to a foreground-app watcher on the alarm app. A stop broadcast, or message 1 on that
 * handler, clears the flag and notifies the listener.
 */
package net.caltano.locker.receiver;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Handler;
import android.os.Message;

import java.util.ArrayList;
import java.util.List;

import com.selledex.oom.BroadcastHook;
import com.selledex.sys.task.ForegroundAppTask;
import net.caltano.permission.RomCompat;
import net.caltano.util.IntentUtils;

public final class AlarmReceiver extends BroadcastReceiver implements Handler.Callback {
    /**
     * Process-wide singleton created by the first register call.
     */
    private static AlarmReceiver instance;

    private List<String> alarmActions;
    private List<String> stopActions;

    public interface AlarmListener {
        void onAlarmStarted();

        void onAlarmStopped();
    }

    private AlarmListener listener;

    private Handler handler = new Handler(this);

    /**
     * The filter and lists are built and registered only once. Later calls just swap the listener,
     * and a null listener makes onReceive ignore every broadcast.
     */
    public static void register(Context context, AlarmListener listener) {
        if (instance == null) {
            instance = new AlarmReceiver();
            instance.alarmActions = new ArrayList<String>();
            instance.stopActions = new ArrayList<String>();
            IntentFilter intentFilter = new IntentFilter();
            instance.addAlarmActions(intentFilter, "com.android.alarmclock");//android
            instance.addAlarmActions(intentFilter, "com.android.deskclock");
            instance.addAlarmActions(intentFilter, "com.lge.clock.alarmclock");//LG
            instance.addAlarmActions(intentFilter, "com.sonyericsson.alarm");//索爱
            instance.addAlarmActions(intentFilter, "com.htc.android.worldclock");//HTC
            instance.addAlarmActions(intentFilter, "com.htc.worldclock");//HTC
            instance.addAlarmActions(intentFilter, "com.lenovomobile.deskclock");//联想
            instance.addAlarmActions(intentFilter, "com.cn.google.AlertClock");
            instance.addAlarmActions(intentFilter, "com.htc.android.worldclock.intent.action");

            instance.addAlarmActions(intentFilter, "com.lenovo.deskclock");//lenovo
            instance.addAlarmActions(intentFilter, "com.oppo.alarmclock.alarmclock");//oppo

            instance.addAlarmActions(intentFilter, "com.zdworks.android.zdclock");

            instance.addAlarmActions(intentFilter, "com.samsung.sec.android.clockpackage.alarm");

            addAction(intentFilter, instance.alarmActions, "START_ALARM");

            addAction(intentFilter, instance.stopActions, "STOP_ALARM");
            addAction(intentFilter, instance.stopActions, "com.android.alarmclock.alarm_killed");
            addAction(intentFilter, instance.stopActions, "alarm_killed");
            addAction(intentFilter, instance.stopActions, "android.intent.action.ALARM_CHANGED");
            addAction(intentFilter, instance.stopActions, "com.android.deskclock.ALARM_SNOOZE");
            addAction(intentFilter, instance.stopActions, "com.android.deskclock.ALARM_DISMISS");
            // From API 21, on one manufacturer's devices, screen-off also counts as a stop.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP &&
                    "huawei".equalsIgnoreCase(Build.MANUFACTURER)) {
                addAction(intentFilter, instance.stopActions, Intent.ACTION_SCREEN_OFF);
            }

            IntentUtils.registerReceiver(context, instance, intentFilter);
        }
        instance.listener = listener;
    }

    /**
     * Expands one prefix into four actions, two starts and two stops. For example, prefix
     * com.android.deskclock yields com.android.deskclock.ALARM_ALERT as a start and
     * com.android.deskclock.ALARM_DONE as a stop.
     */
    private void addAlarmActions(IntentFilter intentFilter, String actionPrefix){
        addAction(intentFilter, alarmActions, actionPrefix + ".ALARM_ALERT");
        addAction(intentFilter, alarmActions, actionPrefix + ".ALARM_STARTED_IN_ALERT");
        addAction(intentFilter, stopActions, actionPrefix + ".ALARM_DONE");
        addAction(intentFilter, stopActions, actionPrefix + ".ALARM_STOPPED_IN_ALERT");
    }

    /**
     * Keeps the filter and the list in step, so onReceive can classify any action it was
     * registered for by list membership.
     */
    private static void addAction(IntentFilter filter, List<String> collection, String action) {
        filter.addAction(action);
        collection.add(action);
    }

    /**
     * Static, so isActive reports the shared receiver's state. Any start action sets it, and
     * stopAlarm clears it.
     */
    private static boolean active = false;

    public static boolean isActive() {
        return active;
    }

    private void stopAlarm() {
        active = false;
        listener.onAlarmStopped();
    }

    @Override
    public boolean handleMessage(Message msg) {
        if (msg.what == 1) {
            stopAlarm();
        }
        return false;
    }

    /**
     * Time of the latest start action, used to ignore ALARM_CHANGED broadcasts that arrive within
     * 500 ms of it.
     */
    private long lastAlarmTime = 0;

    @Override
    public final void onReceive(Context context, Intent intent) {
        BroadcastHook.onBroadcast(context, intent.getAction());
        if (listener == null) {
            return;
        }
        String action = intent.getAction();
        if (alarmActions.contains(action)) {
            active = true;
            listener.onAlarmStarted();
            ForegroundAppTask foregroundTask = ForegroundAppTask.getInstance(context);

            // Watching is skipped when isRestrictedOnKitKat is true; the alarm then ends only
            // through a stop broadcast.
            if (!RomCompat.isRestrictedOnKitKat()) {
                label1:
                {
                    // Usage access is checked only above API 23; at or below it the watch starts
                    // without the check.
                    boolean noUsageStatsPermission = Build.VERSION.SDK_INT > Build.VERSION_CODES.M;
                    if (noUsageStatsPermission) {
                        // 检测是否有UsageStats权限
                        foregroundTask.init(context);
                        noUsageStatsPermission = !foregroundTask.useRunningTasks &&
                                !foregroundTask.usageStatsAllowed;
                        if (noUsageStatsPermission) {
                            noUsageStatsPermission = !ForegroundAppTask.hasUsageStatsPermission(context);
                        }
                        if(noUsageStatsPermission)
                            break label1;
                    }

                    // 监视闹钟应用，停止时由handler通知
                    ComponentName alarmComponent = IntentUtils.resolveActivityComponent(context,
                            IntentUtils.createAlarmIntent());
                    // Nothing is watched when no activity resolves for the alarm intent, so only a
                    // stop broadcast can end the alarm.
                    if (alarmComponent != null && alarmComponent.getPackageName() != null) {
                        ForegroundAppTask.getInstance(context).watch(alarmComponent).schedule(handler);
                    }
                }
            }
            lastAlarmTime = System.currentTimeMillis();
        } else if (active && stopActions.contains(action)) {
            // Stop actions are ignored unless an alarm is active, so a stray stop does not call
            // onAlarmStopped twice.
            boolean shouldStop = true;

            boolean isAlarmChanged = "android.intent.action.ALARM_CHANGED".equals(action);
            if (isAlarmChanged) {
                // ALARM_CHANGED仅在alarmSet为true且距闹钟响起超过0.5秒时视为停止
                boolean alarmSet = intent.getBooleanExtra("alarmSet", false);
                shouldStop = false;
                if (alarmSet) {
                    // Example: a start recorded at t=1000 and a broadcast at t=1300 gives 1500 <
                    // 1300, false, so it is ignored; at t=1600 it stops.
                    if (lastAlarmTime + 500 < System.currentTimeMillis()) {
                        shouldStop = true;
                    }
                }
            }

            if(shouldStop){
                ForegroundAppTask.reset();
                stopAlarm();
            }
        }
    }
}
