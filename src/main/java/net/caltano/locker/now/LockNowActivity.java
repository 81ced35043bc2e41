/*
 * Screen-off action with no visible UI. On creation it builds this app's admin component and asks
 * the system to grant device administrator rights if they are not active. It locks the device when
 * they are, then closes itself.
 */
package net.caltano.locker.now;

import android.app.Activity;
import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.oppo.cameracom.android.ctslocker.R;

public class LockNowActivity extends Activity {
    private ComponentName adminComponent = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        adminComponent = new ComponentName(this, AdminManageReceiver.class);
        DevicePolicyManager devicePolicyManager = (DevicePolicyManager)
                getSystemService(Context.DEVICE_POLICY_SERVICE);
        if (!devicePolicyManager.isAdminActive(adminComponent)) {
            Intent intent = new Intent(DevicePolicyManager.ACTION_ADD_DEVICE_ADMIN);
            //设备管理器
            intent.putExtra(DevicePolicyManager.EXTRA_DEVICE_ADMIN, adminComponent);
            // 提示信息
            intent.putExtra(DevicePolicyManager.EXTRA_ADD_EXPLANATION, getString(R.string.admin_explanation));
            startActivityForResult(intent, 1);
        }

        // Locks only when administrator rights are active at this moment; finish() below runs
        // either way.
        if (devicePolicyManager.isAdminActive(adminComponent)) {
            devicePolicyManager.lockNow();
        }
        finish();
    }
}
