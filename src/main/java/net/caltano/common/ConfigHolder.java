package net.caltano.common;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;

import java.io.File;
import java.net.NetworkInterface;
import java.util.Collections;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import net.caltano.util.PackageChecker;

/**
 * Device and app facts sent with every request, filled once by init at app start.
 */
public final class ConfigHolder {
    /**
     * The news and account server; a run points it elsewhere with -Dnews.host.
     */
    public static String host = System.getProperty("news.host", "https://news.example");

    public static String hid;
    public static String uid;
    public static int appVer;
    public static String channel;
    public static String phone;
    private static String sim;
    private static final Map<String, Object> values = new HashMap<>();

    public static void init(Context context) {
        // Null when the device gives no Android ID.
        hid = getAndroidId(context);
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            // Stays 0 when the package info can't be read.
            appVer = info.versionCode;
        } catch (Exception e) {
            EventLogger.log(e);
        }
        Map<String, String> channelInfo = com.b.a.a.c.a(new File(com.b.a.a.g.a(context)));
        // Falls back to "default" when no channel entry is found.
        channel = channelInfo != null && channelInfo.get("channel") != null ? channelInfo.get("channel") : "default";
        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        // Null when there is no telephony service.
        sim = tm == null ? null : tm.getSimOperator();
    }

    public static void set(String key, Object value) {
        values.put(key, value);
    }

    public static String getDid() {
        // Null until set("uuid", …) is called; a non-string value fails this cast.
        return (String) values.get("uuid");
    }

    public static String getAgent() {
        // For example, appVer 12 gives "caltano/12 " followed by the http.agent property.
        return "caltano/" + appVer + " " + System.getProperty("http.agent");
    }

    public static String getUserAgent(Context context) {
        // The context is unused.
        return System.getProperty("http.agent");
    }

    public static String getNetType(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        if (info == null || !info.isConnected()) {
            return "none";
        }
        // Any connected type other than Wi-Fi, Ethernet included, counts as "mobile".
        return info.getType() == ConnectivityManager.TYPE_WIFI ? "wifi" : "mobile";
    }

    public static boolean hasWeixin(Context context) {
        return PackageChecker.isInstalled(context, "com.tencent.mm");
    }

    public static String getAndroidId(Context context) {
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    public static String getSim() {
        return sim;
    }

    public static int getPpi(Context context) {
        // Dots per inch, e.g. 480.
        return context.getResources().getDisplayMetrics().densityDpi;
    }

    public static String getLanguage() {
        return Locale.getDefault().getLanguage();
    }

    public static String getScreen(Context context) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        // Width comes first, in the current orientation, e.g. "1080x1920".
        return metrics.widthPixels + "x" + metrics.heightPixels;
    }

    public static String getMacAddress() {
        try {
            for (NetworkInterface ni : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                byte[] mac = ni.getHardwareAddress();
                // Only wlan0 counts; every other interface is skipped.
                if ("wlan0".equals(ni.getName()) && mac != null) {
                    StringBuilder sb = new StringBuilder();
                    for (byte b : mac) {
                        // Lower-case hex pairs joined by colons; for example, bytes 0x0a and 0xff
                        // give "0a:ff".
                        sb.append(sb.length() > 0 ? ":" : "").append(String.format("%02x", b));
                    }
                    return sb.toString();
                }
            }
        } catch (Exception e) {
            EventLogger.log(e);
        }
        // Returned when wlan0 has no readable address or listing the interfaces fails.
        return "02:00:00:00:00:00";
    }
}
