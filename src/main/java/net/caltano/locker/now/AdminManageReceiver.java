/*
 * Device administrator receiver that the lock activity names as its admin component; it adds
 * nothing to the platform handling.
 */
package net.caltano.locker.now;

import android.app.admin.DeviceAdminReceiver;
import android.content.Context;
import android.content.Intent;

public class AdminManageReceiver extends DeviceAdminReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        super.onReceive(context, intent);
    }
}
