package com.selledex.ads;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.view.WindowManager;

import net.caltano.util.IntentUtils;

public final class AdsUtils {
    /**
     * Lets the activity show over the lock screen.
     */
    public static void setActivityShowOnLock(Activity activity) {
        // setShowWhenLocked exists from API 27 (O_MR1), so older releases set the window flag
        // instead.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O_MR1) {
            activity.setShowWhenLocked(true);
        } else {
            activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);
        }
    }

    /**
     * Tells ScreenReceiver that an activity over the lock screen paused, so a pending lock can run.
     */
    public static void sendAdsActivityPauseBroadcast(Context context) {
        Intent intent = new Intent("activity_pause");
        // Limits delivery to this app's own receivers, so no other app gets the pause.
        intent.setPackage(context.getPackageName());
        IntentUtils.sendBroadcastWithIntent(context, intent);
    }
}
