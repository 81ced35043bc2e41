package net.caltano.util;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.provider.AlarmClock;
import android.provider.MediaStore;

import java.util.List;

public final class IntentUtils2 {

    public static Intent createImageCaptureIntent(){
        return new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
    }

    public static PackageInfo findPackageContaining(Context context, String key) {
        PackageManager pm = context.getPackageManager();
        List<PackageInfo> packageInfos = pm.getInstalledPackages(0);
        for (int i = 0; i < packageInfos.size(); i++) {
            PackageInfo packageInfo = packageInfos.get(i);
            String packageName = packageInfo.packageName;
            if(packageInfo.packageName.toLowerCase().contains(key)) return packageInfo;
        }
        return null;
    }

    public static Intent createAlarmIntent(){
        String action;
        if (Build.VERSION.SDK_INT >= 19) {
            action = AlarmClock.ACTION_SHOW_ALARMS;
        } else {
            action = AlarmClock.ACTION_SET_ALARM;
        }
        return new Intent(action);
    }
}
