/*
 * Maps system-dialog broadcasts to home-key and recent-apps callbacks on one listener. The
 * singleton receiver is registered once; later register calls only swap the listener.
 */
package net.caltano.locker.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.text.TextUtils;

import net.caltano.util.IntentUtils;

/**
 * 监听Home键和最近任务键是否被点击了
 */
public final class SystemDialogReceiver extends BroadcastReceiver {
    public interface SystemDialogListener {
        void onHomeKey();

        void onRecentApps();
    }

    private SystemDialogListener listener;
    private static SystemDialogReceiver instance;

    public static void register(Context context, SystemDialogListener listener) {
        if (instance == null) {
            instance = new SystemDialogReceiver();
            IntentFilter intentFilter = new IntentFilter(
                    Intent.ACTION_CLOSE_SYSTEM_DIALOGS);
            intentFilter.addAction("com.android.systemui.ACTION_ENTER_SYSTEMUI");
            intentFilter.addAction("net.caltano.recent_apps");
            IntentUtils.registerReceiver(context, instance, intentFilter);
        }
        instance.listener = listener;
    }

    @Override
    public final void onReceive(Context context, Intent intent) {
        if (listener == null) {
            return;
        }
        // TextUtils.equals tolerates a null action or reason, so such broadcasts fall through
        // without a callback.
        if (TextUtils.equals(intent.getAction(),
                Intent.ACTION_CLOSE_SYSTEM_DIALOGS)) {
            String reason = intent.getStringExtra("reason");
            // Only the homekey and recentapps reasons are reported; any other reason, or none, is
            // ignored.
            if (TextUtils.equals(reason, "homekey")) {
                listener.onHomeKey();
            } else if (TextUtils.equals(reason, "recentapps")) {
                listener.onRecentApps();
            }
        } else if (TextUtils.equals(intent.getAction(),
                "com.android.systemui.ACTION_ENTER_SYSTEMUI")) {
            // The system UI entry action and the app's own recent_apps action both count as a
            // recent-apps press, so the listener cannot tell them apart.
            listener.onRecentApps();
        } else if (TextUtils.equals(intent.getAction(),
                "net.caltano.recent_apps")) {
            listener.onRecentApps();
        }
    }
}
