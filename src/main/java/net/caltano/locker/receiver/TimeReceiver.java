/*
 * Keeps a time view and a date view current, refreshing on tick, time-set and timezone broadcasts.
 * On API 23 and later, for two device brands, it also runs a handler loop. That loop refreshes
 * when no update has happened for a minute and nudges the screen monitor's poll. The constructor
 * registers the receiver, so release must be called to unregister it.
 */
package net.caltano.locker.receiver;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.text.format.DateFormat;
import android.text.format.DateUtils;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.Date;

import com.selledex.oom.BroadcastHook;
import net.caltano.util.IntentUtils;

public final class TimeReceiver extends BroadcastReceiver implements Handler.Callback {
    private TextView timeView;
    private TextView dateView;
    private long lastUpdate;
    private Handler handler;

    /**
     * t must be non-null, since its context is used for the first update and for registration; d
     * may be null.
     */
    public TimeReceiver(TextView t, TextView d) {
        setViews(t, d);

        Context context = t.getContext();

        IntentFilter statusFilter = new IntentFilter();
        statusFilter.addAction(Intent.ACTION_TIME_TICK);//时间片
        statusFilter.addAction(Intent.ACTION_TIME_CHANGED);//时间被设定
        statusFilter.addAction(Intent.ACTION_TIMEZONE_CHANGED);//时区变化

        IntentUtils.registerReceiver(context, this, statusFilter);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && (Build.BRAND.equalsIgnoreCase("oppo")
                || Build.BRAND.equalsIgnoreCase("xiaomi"))) {
            handler = new Handler(this);
            handler.sendEmptyMessageDelayed(0, 60000L);
        }
    }

    @SuppressLint("SimpleDateFormat")
    public final void updateTime(Context context) {

        Date now = new Date();
        lastUpdate = now.getTime();

        if (dateView != null) {
            // show date
            final String dateString = DateUtils.formatDateTime(context, System.currentTimeMillis(),
                    DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_NO_YEAR | DateUtils.FORMAT_SHOW_WEEKDAY
                            | DateUtils.FORMAT_ABBREV_ALL);
            dateView.setText(dateString);
        }

        if (timeView != null) {
            // The 12-hour pattern has no AM/PM marker.
            SimpleDateFormat df = DateFormat.is24HourFormat(context)
                    ? new SimpleDateFormat("HH:mm") : new SimpleDateFormat("h:mm");

            String timeString = df.format(now);
            timeView.setText(timeString);
        }
    }

    public final void setViews(TextView t, TextView d) {
        timeView = t;
        dateView = d;
        updateTime(timeView.getContext());
    }

    @Override
    public boolean handleMessage(Message msg) {
        switch (msg.what){
            case 0:
                long delay = 60000L;
                // Refreshes only if no broadcast has updated the views for a full minute;
                // otherwise it just waits another 60 s.
                if (lastUpdate + 60000L <= System.currentTimeMillis()) {
                    updateTime(timeView.getContext());
                    if (ScreenReceiver.instance != null && ScreenReceiver.instance.monitor != null) {
                        ScreenReceiver.instance.monitor.poll();
                    }
                    // 对齐到下一整分钟
                    long remainder = System.currentTimeMillis() % 60000L;
                    // Example: a remainder of 25000 ms gives a delay of 60000 - 25000 + 100 =
                    // 35100, landing 100 ms past the next whole minute. Under 1000 ms, the plain
                    // 60 s delay is kept.
                    if (remainder >= 1000) {
                        delay = 60000L - remainder + 100;
                    }
                }
                // Always reschedules, so the poll runs until release.
                handler.sendEmptyMessageDelayed(0, delay);
                break;
        }
        return true;
    }

    /**
     * Stops the broadcasts and the poll once the views it updates are gone.
     */
    public final void release(Context context) {
        // Must be called only once, since unregistering a receiver that is not registered throws.
        context.unregisterReceiver(this);
        // handler is null when the fallback loop was never started.
        if (handler != null) {
            handler.removeMessages(0);
        }
    }

    @Override
    public final void onReceive(Context context, Intent intent) {
        // Every registered action just refreshes both views; the action itself is not checked.
        updateTime(context);
        BroadcastHook.onBroadcast(context, intent.getAction());
    }
}
