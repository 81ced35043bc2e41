package net.caltano.permission;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;

import net.caltano.util.AppHelper;
import net.caltano.util.Reflect;

/**
 * What the vendor ROM restricts, read from Build and system properties; a plain device has no
 * vendor ROM and gets the plain answers.
 */
public final class RomCompat {

    static String prop(String name) {
        try {
            return (String) Reflect.invokeStatic(Class.forName("android.os.SystemProperties"), "get", name);
        } catch (Exception e) {
            return null;
        }
    }

    private static boolean propAtLeast(String name, String version) {
        String value = prop(name);
        return !TextUtils.isEmpty(value) && AppHelper.parseVersion(value) >= AppHelper.parseVersion(version);
    }

    public static boolean isOppoRomAtLeast31() {
        return propAtLeast("ro.build.version.opporom", "3.1");
    }

    public static boolean isVivoNewOs() {
        return propAtLeast("ro.vivo.os.version", "3.0");
    }

    public static boolean isEmuiAtLeast5() {
        return propAtLeast("ro.build.version.emui", "5.0");
    }

    /**
     * From KitKat on, the ROMs that restrict auto start also limit background work.
     */
    public static boolean isRestrictedOnKitKat() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT && isAutoStartRestricted();
    }

    /**
     * MIUI, ColorOS and vivo's OS let an app start on boot only when the user allows it.
     */
    public static boolean isAutoStartRestricted() {
        return !TextUtils.isEmpty(prop("ro.miui.ui.version.name")) || !TextUtils.isEmpty(prop("ro.build.version.opporom"))
                || !TextUtils.isEmpty(prop("ro.vivo.os.version"));
    }

    /**
     * EMUI and MIUI stop background apps that do not hold the notification listener.
     */
    public static boolean needsBackgroundCheck() {
        return !TextUtils.isEmpty(prop("ro.build.version.emui")) || !TextUtils.isEmpty(prop("ro.miui.ui.version.name"));
    }

    public static boolean isPreLollipop() {
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP;
    }

    /**
     * The keyguard state needs a permission on vivo's new OS.
     */
    public static boolean isPermissionNeeded() {
        return isVivoNewOs();
    }

    /**
     * True where nothing restricts auto start; null where the ROM restricts it and its state can't be read.
     */
    public static Boolean getAutoRunState(Context context) {
        return isAutoStartRestricted() ? null : Boolean.TRUE;
    }

    public static boolean getAutoRunOrDefault(Context context, boolean defaultValue) {
        Boolean state = getAutoRunState(context);
        return state == null ? defaultValue : state;
    }
}
