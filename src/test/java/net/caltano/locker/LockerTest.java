package net.caltano.locker;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AppOpsManager;
import android.app.Application;
import android.app.usage.UsageStatsManager;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.app.KeyguardManager;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiManager;
import android.os.PowerManager;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.TextView;

import com.oppo.cameracom.android.ctslocker.R;
import com.selledex.conf.RuntimeConfig;
import com.selledex.sys.task.ProcessCache;

import net.caltano.Run;
import net.caltano.locker.receiver.AlarmReceiver;
import net.caltano.locker.receiver.ScreenReceiver;
import net.caltano.locker.receiver.SystemDialogReceiver;
import net.caltano.util.IntentUtils;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowUsageStatsManager;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * The test shares one Application per test, and Run.fresh runs after each one so that the next
 * test starts from its own state.
 */
@RunWith(RobolectricTestRunner.class)
public class LockerTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @After
    public void fresh() {
        Run.fresh();
    }

    /** The lock service the application started. */
    private LockService service() {
        // This takes the next started service from the queue, so a second call in the same test
        // reads a later start or none.
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(LockService.class.getName(), started.getComponent().getClassName());
        // The service is built from the very intent the app started, so it sees the same extras as
        // on a device.
        return Robolectric.buildService(LockService.class, started).create().get();
    }

    private void send(Intent intent) {
        app.sendBroadcast(intent);
        // This gives the broadcast 50 ms to be handled before the caller checks the lock view.
        Run.forMillis(50);
    }

    private Intent phone(String state) {
        return new Intent(TelephonyManager.ACTION_PHONE_STATE_CHANGED).putExtra(TelephonyManager.EXTRA_STATE, state);
    }

    @Test
    public void lockScreenShowsOnScreenOffStepsAsideForCallsAndAlarmsAndGoesOnUnlock() {
        // The lock view exists from creation but is attached only once the screen goes off.
        View lock = service().getLockView();
        assertFalse(lock.isAttachedToWindow());
        send(new Intent(Intent.ACTION_SCREEN_OFF));
        assertTrue(lock.isAttachedToWindow());
        assertFalse(((TextView) lock.findViewById(R.id.time)).getText().toString().isEmpty());

        // A ringing call hides the lock, and the idle state that ends the call brings it back.
        send(phone(TelephonyManager.EXTRA_STATE_RINGING));
        assertFalse(lock.isAttachedToWindow());
        send(phone(TelephonyManager.EXTRA_STATE_IDLE));
        assertTrue(lock.isAttachedToWindow());

        // An alarm alert marks the alarm active and hides the lock until ALARM_DONE.
        send(new Intent("com.android.deskclock.ALARM_ALERT"));
        assertTrue(AlarmReceiver.isActive());
        assertFalse(lock.isAttachedToWindow());
        send(new Intent("com.android.deskclock.ALARM_DONE"));
        assertTrue(lock.isAttachedToWindow());

        // The home key does not dismiss the lock; only ACTION_USER_PRESENT does.
        send(new Intent(Intent.ACTION_CLOSE_SYSTEM_DIALOGS).putExtra("reason", "homekey"));
        assertTrue(lock.isAttachedToWindow());
        send(new Intent(Intent.ACTION_USER_PRESENT));
        assertFalse(lock.isAttachedToWindow());

        // After an unlock, requestLock attaches the same view again.
        ScreenReceiver.requestLock(app);
        Run.forMillis(50);
        assertTrue(lock.isAttachedToWindow());
    }

    @Test
    public void monitorsPushStatesAndTappingDataShowsTheTip() {
        View lock = service().getLockView();
        WifiManager wifi = (WifiManager) app.getSystemService(Context.WIFI_SERVICE);
        wifi.setWifiEnabled(false);
        send(new Intent(WifiManager.WIFI_STATE_CHANGED_ACTION));
        assertEquals("WLAN 关", ((TextView) lock.findViewById(R.id.wifi)).getText().toString());
        Settings.System.putInt(app.getContentResolver(), Settings.System.AIRPLANE_MODE_ON, 1);
        send(new Intent(Intent.ACTION_AIRPLANE_MODE_CHANGED));
        assertEquals("飞行模式 开", ((TextView) lock.findViewById(R.id.airplane)).getText().toString());

        TelephonyManager tm = (TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE);
        shadowOf(tm).setSimState(TelephonyManager.SIM_STATE_ABSENT);
        // With no SIM, tapping data gives the no-SIM tip and does nothing more.
        lock.findViewById(R.id.data).performClick();
        assertEquals(app.getString(R.string.tips_data_no_sim), ShadowToast.getTextOfLatestToast());
        shadowOf(tm).setSimState(TelephonyManager.SIM_STATE_READY);
        lock.findViewById(R.id.data).performClick();
        // With a SIM, the tap cannot switch data here, so it shows the off tip and opens the data
        // usage settings screen.
        assertEquals("this system has no setter: data stays off", app.getString(R.string.tips_data_change_off), ShadowToast.getTextOfLatestToast());
        assertEquals("移动数据 关", ((TextView) lock.findViewById(R.id.data)).getText().toString());
        assertEquals("com.android.settings.Settings$DataUsageSummaryActivity",
                shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }

    /** Records what a listener was told. */
    static final class Events implements AlarmReceiver.AlarmListener, ScreenReceiver.ScreenListener,
            SystemDialogReceiver.SystemDialogListener {
        final List<String> seen = new ArrayList<>();

        public void onAlarmStarted() { seen.add("alarm"); }
        public void onAlarmStopped() { seen.add("alarm stop"); }
        public void onScreenStateChanged(boolean on) { seen.add("screen " + on); }
        public void onUserUnlocked() { seen.add("unlock"); }
        public void onHomeKey() { seen.add("home"); }
        public void onRecentApps() { seen.add("recent"); }
    }

    /**
     * ALARM_DONE with no alarm active must give no event.
     */
    @Test
    public void alarmChangedStopsOnlyWhenSetAndPastHalfASecondAndStopsOnlyAnActiveAlarm() {
        Events events = new Events();
        AlarmReceiver.register(app, events);
        send(new Intent("com.android.deskclock.ALARM_DONE"));
        assertTrue(events.seen.isEmpty());

        send(new Intent("com.android.deskclock.ALARM_ALERT"));
        Intent changed = new Intent("android.intent.action.ALARM_CHANGED");
        // This comes within 50 ms of the alert, so it is too early to stop the alarm.
        send(new Intent(changed).putExtra("alarmSet", true));
        // Without alarmSet, ALARM_CHANGED never stops the alarm, however late it comes.
        send(changed);
        // A real sleep pushes the alert more than half a second into the past.
        sleep(600);
        send(changed);
        assertEquals(List.of("alarm"), events.seen);
        // Now set and past 500 ms: for example, 600 ms after the alert this stops it.
        send(new Intent(changed).putExtra("alarmSet", true));
        assertEquals(List.of("alarm", "alarm stop"), events.seen);
        assertFalse(AlarmReceiver.isActive());
    }

    @Test
    public void alarmStopsWhenTheWatchedClockAppLeavesTheForeground() {
        // The clock app is what resolves the alarm intent, so it is the package being watched.
        ResolveInfo clock = new ResolveInfo();
        clock.activityInfo = new ActivityInfo();
        clock.activityInfo.packageName = "com.android.deskclock";
        clock.activityInfo.name = "com.android.deskclock.DeskClock";
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(IntentUtils.createAlarmIntent(), clock);
        AppOpsManager appOps = (AppOpsManager) app.getSystemService(Context.APP_OPS_SERVICE);
        // Usage stats are readable only with this app op allowed.
        shadowOf(appOps).setMode(AppOpsManager.OPSTR_GET_USAGE_STATS, android.os.Process.myUid(), app.getPackageName(), AppOpsManager.MODE_ALLOWED);
        ShadowUsageStatsManager usage = shadowOf((UsageStatsManager) app.getSystemService(Context.USAGE_STATS_SERVICE));
        long now = System.currentTimeMillis();
        usage.addUsageStats(UsageStatsManager.INTERVAL_BEST, ShadowUsageStatsManager.UsageStatsBuilder.newBuilder()
                .setPackageName("com.android.deskclock").setFirstTimeStamp(now - 1000).setLastTimeStamp(now + 60000).setLastTimeUsed(now).build());

        Events events = new Events();
        AlarmReceiver.register(app, events);
        send(new Intent("com.android.deskclock.ALARM_ALERT"));
        // Up to here the clock app is the last used package, so the alarm must keep running.
        sleep(400);
        Run.forMillis(50);
        assertEquals(List.of("alarm"), events.seen);
        // The launcher's later lastTimeUsed, now + 1000 against now, makes it the foreground app.
        usage.addUsageStats(UsageStatsManager.INTERVAL_BEST, ShadowUsageStatsManager.UsageStatsBuilder.newBuilder()
                .setPackageName("com.android.launcher").setFirstTimeStamp(now - 1000).setLastTimeStamp(now + 60000).setLastTimeUsed(now + 1000).build());
        // The stop arrives on the receiver's own poll, so the test waits for it rather than for a
        // set time.
        assertTrue(Run.until(() -> events.seen.size() == 2));
        assertEquals(List.of("alarm", "alarm stop"), events.seen);
    }

    @Test
    public void systemDialogsTellHomeAndRecentAppsOnly() {
        Events events = new Events();
        SystemDialogReceiver.register(app, events);
        Intent dialogs = new Intent(Intent.ACTION_CLOSE_SYSTEM_DIALOGS);
        send(new Intent(dialogs).putExtra("reason", "homekey"));
        send(new Intent(dialogs).putExtra("reason", "recentapps"));
        send(new Intent(dialogs).putExtra("reason", "assist"));
        send(dialogs);
        send(new Intent("com.android.systemui.ACTION_ENTER_SYSTEMUI"));
        assertEquals(List.of("home", "recent", "recent"), events.seen);
    }

    @Test
    public void callIdleEndsOnlyACallAndOutgoingStartsOne() {
        // An IDLE state with no call in progress must not change the lock.
        LockService service = service();
        send(new Intent(Intent.ACTION_SCREEN_OFF));
        send(phone(TelephonyManager.EXTRA_STATE_IDLE));
        assertTrue(service.getLockView().isAttachedToWindow());
        // An outgoing call hides the lock before any OFFHOOK arrives.
        send(new Intent(Intent.ACTION_NEW_OUTGOING_CALL));
        assertFalse(service.getLockView().isAttachedToWindow());
        send(phone(TelephonyManager.EXTRA_STATE_OFFHOOK));
        send(phone(TelephonyManager.EXTRA_STATE_IDLE));
        assertTrue(service.getLockView().isAttachedToWindow());
    }

    @Test
    public void screenReceiverPollsPowerAndKeyguardAndRunsAPendingLockOnPause() {
        Events events = new Events();
        ScreenReceiver.setListener(app, events);
        send(new Intent("activity_pause"));
        assertTrue(events.seen.isEmpty());
        ScreenReceiver.markPendingLock();
        send(new Intent("activity_pause"));
        assertEquals(List.of("screen true"), events.seen);

        // The power state is polled, so the test waits 300 ms for the change to be seen.
        shadowOf((PowerManager) app.getSystemService(Context.POWER_SERVICE)).setIsInteractive(false);
        Run.forMillis(300);
        assertEquals(List.of("screen true", "screen false"), events.seen);
        send(new Intent("activity_pause"));
        // The screen change cleared the pending lock, so this pause adds no event.
        assertEquals("a screen change clears the pending lock", 2, events.seen.size());

        shadowOf((PowerManager) app.getSystemService(Context.POWER_SERVICE)).setIsInteractive(true);
        KeyguardManager keyguard = (KeyguardManager) app.getSystemService(Context.KEYGUARD_SERVICE);
        // The restricted input mode turning off after being on is taken as a user unlock.
        shadowOf(keyguard).setinRestrictedInputMode(true);
        Run.forMillis(300);
        shadowOf(keyguard).setinRestrictedInputMode(false);
        Run.forMillis(300);
        assertEquals(List.of("screen true", "screen false", "screen true", "unlock"), events.seen);
    }

    private static void sleep(long millis) {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The time shown after the broadcast, which must be the time now in the pattern. */
    private void assertTimeAfter(Intent intent, TextView time, String pattern) {
        String before = new SimpleDateFormat(pattern).format(new Date());
        send(intent);
        String after = new SimpleDateFormat(pattern).format(new Date());
        String shown = time.getText().toString();
        assertTrue(shown, shown.equals(before) || shown.equals(after));
    }

    @Test
    public void clockFollowsThe24HourSettingUntilTheServiceStops() {
        LockService service = service();
        TextView time = (TextView) service.getLockView().findViewById(R.id.time);
        Settings.System.putString(app.getContentResolver(), Settings.System.TIME_12_24, "24");
        assertTimeAfter(new Intent(Intent.ACTION_TIME_TICK), time, "HH:mm");
        Settings.System.putString(app.getContentResolver(), Settings.System.TIME_12_24, "12");
        assertTimeAfter(new Intent(Intent.ACTION_TIMEZONE_CHANGED), time, "h:mm");
        // Once destroyed, the service no longer updates the clock, so the emptied text stays
        // empty.
        service.onDestroy();
        time.setText("");
        send(new Intent(Intent.ACTION_TIME_TICK));
        assertEquals("", time.getText().toString());
    }

    @Test
    public void aProcessThatHasExitedIsReadWithoutAName() throws Exception {
        // The process has exited and been waited for, so its pid no longer names a live process;
        // the test passes if no exception is thrown.
        Process process = new ProcessBuilder("true").start();
        process.waitFor();
        new ProcessCache().new ProcessEntry((int) process.pid());
    }

    @Test
    public void configResetDropsCachesOnlyInStateZero() {
        RuntimeConfig config = RuntimeConfig.getInstance(app);
        config.primaryCache = "a";
        config.secondaryCache = "b";
        config.state = 1;
        send(new Intent(Intent.ACTION_LOCALE_CHANGED));
        assertEquals("a", config.primaryCache);
        config.state = 0;
        send(new Intent(Intent.ACTION_LOCALE_CHANGED));
        assertNull(config.primaryCache);
        assertNull(config.secondaryCache);
    }
}
