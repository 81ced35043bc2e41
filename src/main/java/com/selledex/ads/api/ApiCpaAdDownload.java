/*
 * Downloads API ads' APKs and launches their installation. Each ad's URL, stripped of any
 * "#Intent;" suffix, maps through AppHelper.getApkFile to a local file. install tries that file
 * first and downloads only when no file is left; the download callback tries the file again once
 * it arrives. installFromFile is the shared step: it opens the system installer for a valid APK
 * whose package isn't installed, and it passes the package name back to the ad.
 */
package com.selledex.ads.api;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import com.androidquery.AQuery;
import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.selledex.utils.ApkChecker;

import java.io.File;

import net.caltano.common.ConfigHolder;
import net.caltano.common.EventLogger;
import net.caltano.util.AppHelper;
import net.caltano.util.IntentUtils;

public class ApiCpaAdDownload {
    private static final String TAG = "ApiCpaAdDownload";

    /**
     * 下载 or 安装 应用
     *
     * @param ctx       ctx
     * @param apiAdInfo apiAdInfo
     * @return 始终返回true
     */
    public static boolean install(Context ctx, ApiAdInfo apiAdInfo) {
        String downUrl = getDownloadUrl(apiAdInfo);
        File f = AppHelper.getApkFile(downUrl);
        // Tries any file already on disk. With deleteInvalid true a broken file is removed here,
        // so the exists check below then starts a fresh download. A valid file whose package is
        // already installed leads to neither step.
        installFromFile(ctx, f, apiAdInfo, true);
        if (!f.exists()) {
            f.getParentFile().mkdirs();
            AQuery aq = new AQuery(ctx);
            DownloadCallback cb = new DownloadCallback(ctx, apiAdInfo);
            // These setters are static, so the agent and client reuse apply to every AjaxCallback,
            // not only to this download.
            DownloadCallback.setAgent(ConfigHolder.getUserAgent(ctx));
            DownloadCallback.setReuseHttpClient(true);
            cb.redirect(true);
            aq.download(downUrl, f, cb);
            EventLogger.log("download", "start", f.getName(), downUrl);
        }
        return true;
    }

    /**
     * The ad's URL without its "#Intent;" suffix: what is downloaded and what names the APK file.
     */
    private static String getDownloadUrl(ApiAdInfo apiAdInfo) {
        String downUrl = apiAdInfo.getUrl();
        if (downUrl.contains("#Intent;")) {
            downUrl = downUrl.substring(0, downUrl.indexOf("#Intent;"));
        }
        return downUrl;
    }

    /**
     * Returns the package name read from a valid APK, or null when the file isn't a valid APK. The
     * name is returned even when the package is already installed and no prompt opens.
     */
    private static String installFromFile(Context ctx, File f, ApiAdInfo apiAdInfo, boolean deleteInvalid) {
        String pkgName = null;
        if (ApkChecker.isValidApk(f)) {
            pkgName = ApkChecker.getPackageName(ctx, f.getAbsolutePath());
            if (!TextUtils.isEmpty(pkgName)) {
                apiAdInfo.setPkgName(pkgName);
            }
            if (pkgName != null && !IntentUtils.isInstalled(ctx, pkgName)) {
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setDataAndType(Uri.fromFile(f), "application/vnd.android.package-archive");
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
                IntentUtils.startActivity(ctx, intent);
                apiAdInfo.onInstall(ctx);
                EventLogger.log("download", "install", f.getName(), pkgName);
            }
        } else if (deleteInvalid && f != null && f.exists()) {
            f.delete();
        }
        return pkgName;
    }

    /**
     * Passes deleteInvalid false, so an invalid file stays on disk. True means a valid APK was
     * found, whether or not the installer was opened.
     */
    public static boolean installIfDownloaded(Context context, ApiAdInfo apiAdInfo) {
        File f = AppHelper.getApkFile(getDownloadUrl(apiAdInfo));
        String pkg = installFromFile(context, f, apiAdInfo, false);
        return pkg != null;
    }

    private static class DownloadCallback extends AjaxCallback<File> {
        private ApiAdInfo mApiAdInfo;
        private Context mContext;

        public DownloadCallback(Context context, ApiAdInfo apiAdInfo) {
            // Holds the application context so a pending download keeps no reference to the
            // caller's context.
            mContext = context.getApplicationContext();
            mApiAdInfo = apiAdInfo;
        }

        @Override
        public void callback(String url, File object, AjaxStatus status) {
            if (object != null) {
                mApiAdInfo.onDownloaded(mContext);
                final String pkgName = installFromFile(mContext, object, mApiAdInfo, true);
                EventLogger.log("download", "finish", object.getName(), pkgName);
            } else {
                // A failed download falls back to opening the URL through IntentUtils.
                IntentUtils.openUrl(mContext, url);
                EventLogger.log("download", "error", url);
            }
            // Cleared on both success and failure.
            mApiAdInfo.setDownloadStatus(false);
        }
    }
}
