package net.caltano.util;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Build;
import android.provider.AlarmClock;
import android.provider.MediaStore;

import java.util.List;

import net.caltano.common.EventLogger;

public final class IntentUtils {

    /**
     * Registers the receiver for broadcasts from any app; failures are logged, not thrown.
     */
    public static Intent registerReceiver(Context context, BroadcastReceiver receiver, IntentFilter filter) {
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                return context.registerReceiver(receiver, filter, Context.RECEIVER_EXPORTED);
            }
            return context.registerReceiver(receiver, filter);
        } catch (Exception e) {
            EventLogger.logError(e);
        }
        return null;
    }

    public static void sendBroadcastWithIntent(Context context, Intent intent) {
        try {
            context.sendBroadcast(intent);
        } catch (Exception e) {
            EventLogger.logError(e);
        }
    }

    /**
     * The activity the intent opens, or null when none does.
     */
    public static ComponentName resolveActivityComponent(Context context, Intent intent) {
        ResolveInfo info = context.getPackageManager().resolveActivity(intent, 0);
        if (info == null || info.activityInfo == null) {
            return null;
        }
        return new ComponentName(info.activityInfo.packageName, info.activityInfo.name);
    }

    public static boolean openUriInPackage(Context context, String uri, String pkg) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(uri));
        intent.setPackage(pkg);
        return startActivityWithIntent(context, intent);
    }

    /**
     * Starts the activity, in a new task when the context is not an activity; false when it fails.
     */
    public static boolean startActivityWithIntent(Context context, Intent intent) {
        try {
            if (!(context instanceof Activity)) {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            }
            context.startActivity(intent);
            return true;
        } catch (Exception e) {
            EventLogger.logError(e);
        }
        return false;
    }

    public static Intent createImageCaptureIntent(){
        return new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
    }

    public static PackageInfo findPackageContaining(Context context, String key) {
        PackageManager pm = context.getPackageManager();
        List<PackageInfo> packageInfos = pm.getInstalledPackages(0);
        for (int i = 0; i < packageInfos.size(); i++) {
            PackageInfo packageInfo = packageInfos.get(i);
            if(packageInfo.packageName.toLowerCase().contains(key)) return packageInfo;
        }
        return null;
    }

    public static Intent createAlarmIntent(){
        String action;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            action = AlarmClock.ACTION_SHOW_ALARMS;
        } else {
            action = AlarmClock.ACTION_SET_ALARM;
        }
        return new Intent(action);
    }
}
