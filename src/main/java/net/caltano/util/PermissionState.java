/*
 * Answers whether system-level capabilities this app relies on are currently on, mapping string
 * keys to individual checks. getPermissionState returns null for unrecognised keys, and
 * getPermissionOrDefault turns that null into a caller-chosen value.
 */
package net.caltano.util;

import android.accessibilityservice.AccessibilityServiceInfo;
import android.content.ComponentName;
import android.content.Context;
import android.hardware.Camera;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.accessibility.AccessibilityManager;

import java.util.List;

import net.caltano.permission.RomCompat;

/**
 * 系统级权限状态查询
 */

public final class PermissionState {

    /**
     * 查询权限状态
     * @return null表示权限状态未知
     */
    public static Boolean getPermissionState(Context context, String perm){
        // Unknown keys fall through to null. "disable_keyguard" reads true when no secure lock is
        // set.
        switch (perm){
            case "ACCESSIBILITY":
                return isAccessibilityOpen(context);
            case "AUTO_RUN":
                return RomCompat.getAutoRunState(context);
            case "disable_keyguard":
                return !ScreenUtils.isKeyguardSecure(context);
            case "SHOW_NOTIFICATIONS":
                return isNotificationListenerEnabled(context);
        }
        return null;
    }

    /**
     * 查询摄像头权限
     */
    public static final boolean isCameraAvailable() {
        boolean isAvailable = false;
        try {
            // Opens and immediately releases camera 0. Any failure, such as the camera being held
            // elsewhere or absent, gives false.
            Camera.open(0).release();
            isAvailable = true;
        } catch (Exception e) {
            // 摄像头不能用
        }
        return isAvailable;
    }

    /**
     * 无障碍界面是否已经开启
     */
    private static boolean isAccessibilityOpen(Context context) {
        String pkg = context.getPackageName();
        AccessibilityManager am = (AccessibilityManager) context.getSystemService(Context.ACCESSIBILITY_SERVICE);
        if (!am.isEnabled()) {
            return false;
        }
        // Only services registered with generic feedback are listed, and a match on this app's
        // package alone counts.
        List<AccessibilityServiceInfo> runningServices = am.getEnabledAccessibilityServiceList(AccessibilityServiceInfo.FEEDBACK_GENERIC);
        for (int i = 0; i < runningServices.size(); i++) {
            AccessibilityServiceInfo serviceInfo = runningServices.get(i);
            if (pkg.equals(serviceInfo.getResolveInfo().serviceInfo.packageName)) {
                return true;
            }
        }
        return false;
    }

    /**
     * 通知栏监控是否开启
     */
    public static boolean isNotificationListenerEnabled(Context context) {
        if(context==null){
            return false;
        }
        String pkgName = context.getPackageName();
        // The setting holds colon-separated flattened component names. Unparsable entries are
        // skipped, and any component from this package counts.
        final String flat = Settings.Secure.getString(context.getContentResolver(),"enabled_notification_listeners");
        if (!TextUtils.isEmpty(flat)) {
            final String[] names = flat.split(":");
            for (int i = 0; i < names.length; i++) {
                final ComponentName cn = ComponentName.unflattenFromString(names[i]);
                if (cn != null) {
                    if (cn.getPackageName().equals(pkgName)) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    public static boolean getPermissionOrDefault(Context context, String perm, boolean defaultValue){
        Boolean value = getPermissionState(context, perm);
        // For example, the unhandled key "CAMERA" returns defaultValue.
        return value == null?defaultValue: value;
    }

}
