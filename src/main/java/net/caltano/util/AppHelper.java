/*
 * Helpers for installed and downloadable apps: they pack version strings into comparable longs,
 * cache app icons, list launcher and installed packages, and fetch update APKs. In downloadUpdate,
 * URLs marked for store delivery first go to a known app store. Otherwise getApkFile derives a
 * cache file, installApk handles any existing copy, and AQuery downloads a missing one, with the
 * callback calling installApk again.
 */
package net.caltano.util;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.drawable.Drawable;
import android.net.Uri;

import com.androidquery.AQuery;
import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.selledex.util.ApkChecker;

import java.io.File;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.WeakHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.caltano.common.EventLogger;
import net.caltano.common.HashUtils;
import net.caltano.news.MainApplication;

public final class AppHelper {

    /**
     * Groups 1, 3, 5 and 7 capture up to four numeric parts; the even groups only wrap the
     * optional dot segments.
     */
    private static final Pattern VERSION_PATTERN = Pattern.compile("(\\d+)(\\.(\\d+))?(\\.(\\d+))?(\\.(\\d+))?");


    /**
     * Packs each part into 16 bits, most significant first, so larger versions compare greater:
     * "2.5.1" gives 2<<48 | 5<<32 | 1<<16. Text with no digits returns -1.
     */
    public static final long parseVersion(String versionText){
        Matcher matcher = VERSION_PATTERN.matcher(versionText);
        long version = -1;
        if(matcher.find()){
            version = 0;
            // groupCount() is 7, so i runs 0 to 3 over groups 1, 3, 5 and 7; missing parts stay
            // zero.
            for (int i = 0; i*2 < matcher.groupCount(); i++) {
                String segment = matcher.group(i*2+1);
                if(segment != null){
                    version |= Long.parseLong(segment) << ((3-i)*16);
                }
            }
        }
        return version;
    }

    /**
     * Keyed by package name; entries may disappear once a key string is no longer referenced
     * elsewhere.
     */
    private static WeakHashMap<String, Drawable> drawableCache = new WeakHashMap<String, Drawable>();

    public static Drawable getAppIcon(Context context, String pkg) {
        Drawable d = drawableCache.get(pkg);
        if (d == null) {
            try {
                PackageManager pm = context.getPackageManager();
                // Lookup failures such as an uninstalled package are swallowed and return null.
                // Null is not cached, so the next call retries.
                ApplicationInfo appInfo = pm.getApplicationInfo(pkg, 0);
                d = appInfo.loadIcon(pm);
                drawableCache.put(pkg, d);
            } catch (Exception e) {
            }
        }
        return d;
    }

    public static String getLauncherPackageNames(Context context){
        // Comma-joined, in query order. A package with several launcher activities appears once
        // per activity, and no matches give an empty string.
        String names = "";
        PackageManager pm = context.getPackageManager();
        Intent intent = new Intent(Intent.ACTION_MAIN, null);
        intent.addCategory(Intent.CATEGORY_LAUNCHER);
        List<ResolveInfo> list =  pm.queryIntentActivities(intent,0);
        for (int i = 0; i < list.size(); i++) {
            ResolveInfo resolveInfo = list.get(i);
            if(i!=0){
                names += ",";
            }
            names += resolveInfo.activityInfo.packageName;
        }
        return names;
    }

    public static boolean isLaunchable(Context context, String... pkgs) {
        try {
            PackageManager pm = context.getPackageManager();
            // 只检查第一个包名
            for (int i =0; i<1 ; i++) {
                // Only pkgs[0] is checked. An empty array throws inside the try and yields false.
                Intent intent = pm.getLaunchIntentForPackage(pkgs[i]);
                if(intent != null) return true;
            }
        } catch (Exception e) {
        }
        return false;
    }

    public static File getApkFile(String url){
        // Named from a hash of the URL, so the same URL always maps to the same cached file.
        return MainApplication.getCacheFile("update", HashUtils.hash(url) + ".apk");
    }

    private static String installApk(Context context, File file){
        // Returns the package name only for a valid APK whose package could be read and whose
        // install was requested. An invalid existing file is deleted and null is returned.
        String pkg = null;
        if(ApkChecker.isValidApk(file)){
            pkg = ApkChecker.getApkPackageName(context, file.getAbsolutePath());
            if(pkg != null){
                Intent installIntent = new Intent(Intent.ACTION_VIEW);
                installIntent.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive");
                installIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
                IntentUtils.startActivityWithIntent(context, installIntent);
                EventLogger.log("download", "install",file.getName(), pkg);
            }
        }else if(file!=null && file.exists()){
            file.delete();
        }
        return pkg;
    }

    /**
     * 获取已安装的应用程序包名
     */
    public static HashSet<String> getInstalledPackageNames(Context context){
        PackageManager pm = context.getPackageManager();
        List<PackageInfo> packageInfos = pm.getInstalledPackages(0);
        HashSet<String> packageNames = new HashSet<String>();
        for (int i = 0; i < packageInfos.size(); i++) {
            packageNames.add(packageInfos.get(i).packageName);
        }
        return packageNames;
    }

    /**
     * 下载安装更新包
     */
    public static boolean downloadUpdate(final Context context, String url) {
        boolean isByAppMarket = false;
        // 判断更新是否要由应用市场下载
        if(url.contains("gylocker_update")){
            Intent marketIntent = new Intent(Intent.ACTION_VIEW);
            marketIntent.setData(Uri.parse("market://details?id="+context.getPackageName()));
            PackageManager pm = context.getPackageManager() ;
            List<ResolveInfo> infos = pm.queryIntentActivities(marketIntent,0);
            List<String> markets = new ArrayList<String>();
            // Gathers the apps that can open the market URI. The first MARKET_PACKAGES entry among
            // them is used, so that array's order sets the preference.
            for (int i = 0; i < infos.size(); i++) {
                markets.add(infos.get(i).activityInfo.packageName);
            }
            for (int i = 0; i < MARKET_PACKAGES.length; i++) {
                String marketPkg = MARKET_PACKAGES[i];
                if(markets.contains(marketPkg)){
                    marketIntent.setPackage(marketPkg);
                    // If starting the store fails, the direct download below runs.
                    isByAppMarket = IntentUtils.startActivityWithIntent(context, marketIntent);
                    break;
                }
            }
        }
        if(!isByAppMarket){
            // Stripped before hashing, so neither the cache file name nor the download URL
            // contains it.
            if(url.contains("#Intent;")) url = url.substring(0, url.indexOf("#Intent;"));
            final File file = getApkFile(url);
            // This runs before the exists check. A valid cached APK goes straight to the installer
            // and skips the download. An invalid one is deleted here, so the branch below fetches
            // it again.
            installApk(context, file);
            if(!file.exists()){
                file.getParentFile().mkdirs();
                // The download completes asynchronously. A null file in the callback means it
                // failed.
                new AQuery(context).download(url, file, new AjaxCallback<File>() {
                    @Override
                    public void callback(String url, File object, AjaxStatus status) {
                        if(object!=null) {
                            String pkg = installApk(context, object);
                            EventLogger.log("download", "finish", object.getName(), pkg);
                        }else{
                            EventLogger.log("download", "error", file.getName());
                        }
                    }
                });
                EventLogger.log("download", "start",file.getName(), url);
            }
            // True means the direct path was taken, not that the download finished; false only
            // when a store was started.
            return true;
        }
        return false;
    }

    /**
     * Checked in this order; the first that handles the market URI wins.
     */
    private static final String[] MARKET_PACKAGES = new String[]{
            "com.oppo.market",
            "com.bbk.appstore",
            "com.huawei.appmarket",
            "com.qihoo.appstore",
            "com.tencent.android.qqdownloader",
            "com.baidu.appsearch",
    };
}
