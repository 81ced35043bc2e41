package net.caltano.locker;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.oppo.cameracom.android.ctslocker.R;
import com.selledex.sys.monitor.AirplaneModeMonitor;
import com.selledex.sys.monitor.BrightnessMonitor;
import com.selledex.sys.monitor.DataMonitor;
import com.selledex.sys.monitor.VolumeMonitor;
import com.selledex.sys.monitor.WifiMonitor;

import net.caltano.locker.receiver.AlarmReceiver;
import net.caltano.locker.receiver.PhoneCallReceiver;
import net.caltano.locker.receiver.ScreenReceiver;
import net.caltano.locker.receiver.SystemDialogReceiver;
import net.caltano.locker.receiver.TimeReceiver;
import net.caltano.util.IntentUtils;
import net.caltano.util.WindowOverlay;

/**
 * The lock screen: joins the receivers and monitors and shows the lock overlay while locked,
 * stepping aside during a call or an alarm.
 */
public class LockService extends Service implements ScreenReceiver.ScreenListener, AlarmReceiver.AlarmListener,
        PhoneCallReceiver.CallListener, SystemDialogReceiver.SystemDialogListener,
        AirplaneModeMonitor.AirplaneModeListener, BrightnessMonitor.BrightnessListener, DataMonitor.DataListener,
        VolumeMonitor.VolumeListener, WifiMonitor.WifiListener, View.OnClickListener {

    private boolean locked;
    /**
     * Kept here: PhoneCallReceiver changes its own flag only after telling its listener.
     */
    private boolean inCall;
    private View lockView;
    private TimeReceiver timeReceiver;

    @Override
    public void onCreate() {
        super.onCreate();
        // Inflated once with no parent; this same view is added and removed as the overlay.
        lockView = LayoutInflater.from(this).inflate(R.layout.lock_screen, null);
        timeReceiver = new TimeReceiver((TextView) lockView.findViewById(R.id.time), (TextView) lockView.findViewById(R.id.date));
        // Only the data label takes clicks.
        lockView.findViewById(R.id.data).setOnClickListener(this);
        ScreenReceiver.setListener(this, this);
        AlarmReceiver.register(this, this);
        PhoneCallReceiver.setListener(this);
        SystemDialogReceiver.register(this, this);
        AirplaneModeMonitor airplane = AirplaneModeMonitor.getInstance(this);
        airplane.listeners.add(this);
        // Each monitor's current value is shown at once, not only after its first change.
        onAirplaneModeChanged(airplane.isAirplaneModeOn());
        BrightnessMonitor brightness = BrightnessMonitor.getInstance(this);
        brightness.listeners.add(this);
        onBrightnessChanged(brightness.brightness);
        DataMonitor data = DataMonitor.getInstance(this);
        data.listeners.add(this);
        onDataStateChanged(data.dataEnabled);
        VolumeMonitor volume = VolumeMonitor.getInstance(this);
        volume.listeners.add(this);
        // Volume is filled in by refresh rather than by a direct read.
        volume.refresh();
        WifiMonitor wifi = WifiMonitor.getInstance(this);
        wifi.listeners.add(this);
        onWifiStateChanged(wifi.isWifiEnabled());
    }

    @Override
    public void onDestroy() {
        // Only the time receiver is released here.
        timeReceiver.release(this);
        super.onDestroy();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Sticky, so the system restarts the service after killing it. The intent is not used.
        return START_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Not bindable.
        return null;
    }

    public View getLockView() {
        return lockView;
    }

    /**
     * Shows the overlay while locked and no call or alarm is on; hides it otherwise.
     */
    private void updateOverlay() {
        // A call or an active alarm takes precedence over the lock. The overlay returns when both
        // end while still locked.
        if (locked && !inCall && !AlarmReceiver.isActive()) {
            WindowOverlay.show(this, lockView);
        } else {
            WindowOverlay.remove(lockView);
        }
    }

    /**
     * Shows the label, a space, then the value; brightness 128 ends in " 128".
     */
    private void setState(int id, int labelRes, String value) {
        ((TextView) lockView.findViewById(id)).setText(getString(labelRes) + " " + value);
    }

    private void setState(int id, int labelRes, boolean on) {
        setState(id, labelRes, getString(on ? R.string.on : R.string.off));
    }

    @Override
    public void onScreenStateChanged(boolean screenOn) {
        // Any screen change, on or off, locks.
        locked = true;
        updateOverlay();
    }

    @Override
    public void onUserUnlocked() {
        // Only an unlock clears the locked flag.
        locked = false;
        updateOverlay();
    }

    @Override
    public void onAlarmStarted() {
        updateOverlay();
    }

    @Override
    public void onAlarmStopped() {
        updateOverlay();
    }

    @Override
    public void onCallStarted() {
        inCall = true;
        updateOverlay();
    }

    @Override
    public void onCallEnded() {
        inCall = false;
        updateOverlay();
    }

    /**
     * Home or recent apps would put another app over the lock screen, so it is put back on top.
     */
    @Override
    public void onHomeKey() {
        if (locked) {
            // Removed and shown again so that the overlay is back on top of whatever opened.
            WindowOverlay.remove(lockView);
            updateOverlay();
        }
    }

    @Override
    public void onRecentApps() {
        // Handled the same way as the home key.
        onHomeKey();
    }

    @Override
    public void onAirplaneModeChanged(boolean airplaneModeOn) {
        setState(R.id.airplane, R.string.airplane, airplaneModeOn);
    }

    @Override
    public void onBrightnessChanged(int brightness) {
        setState(R.id.brightness, R.string.brightness, String.valueOf(brightness));
    }

    @Override
    public void onDataStateChanged(boolean dataEnabled) {
        setState(R.id.data, R.string.data, dataEnabled);
    }

    @Override
    public void onVolumeChanged(int volume) {
        setState(R.id.volume, R.string.volume, String.valueOf(volume));
    }

    @Override
    public void onRingerModeChanged(boolean vibrate) {
        setState(R.id.vibrate, R.string.vibrate, vibrate);
    }

    @Override
    public void onWifiStateChanged(boolean wifiEnabled) {
        setState(R.id.wifi, R.string.wifi, wifiEnabled);
    }

    @Override
    public boolean handle(Intent intent) {
        return IntentUtils.startActivityWithIntent(this, intent);
    }

    @Override
    public void onClick(View v) {
        // The toast shows the text that the toggle returns.
        Toast.makeText(this, DataMonitor.getInstance(this).toggleMobileData(this), Toast.LENGTH_SHORT).show();
    }
}
