/*
 * Tracks API ads by package name and tells the matching ad when its package gets installed. A
 * single receiver, registered once per process by init, listens for package added and removed
 * broadcasts. An added package is looked up in the static map that addApiAdInfo fills.
 */
package com.selledex.ads.api;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import java.util.HashMap;

import net.caltano.common.EventLogger;
import net.caltano.util.IntentUtils;

public class ApiCpaAdStat {
    private static final String TAG = "ApiCpaAdStat";
    /**
     * Keyed by what getPackageName returns at the time of adding. A later ad with the same package
     * replaces the earlier one.
     */
    private static HashMap<String, ApiAdInfo> mApiCpaAds = new HashMap<>();
    private static BroadcastReceiver mReceiver = null;

    public static void addApiAdInfo(ApiAdInfo apiAdInfo) {
        String pkgName = apiAdInfo.getPackageName();
        mApiCpaAds.put(pkgName, apiAdInfo);
    }

    public static void init(Context ctx) {
        if (mReceiver == null) {
            mReceiver = new BroadcastReceiver() {
                @Override
                public final void onReceive(Context context, Intent intent) {
                    // Package broadcasts carry a "package:" URI, so the scheme-specific part is
                    // the package name.
                    final String pkg = intent.getData().getSchemeSpecificPart();
                    switch (intent.getAction()) {
                        case Intent.ACTION_PACKAGE_REMOVED: {
                            EventLogger.log("app", "remove", pkg);
                            break;
                        }
                        case Intent.ACTION_PACKAGE_ADDED: {
                            onInstalled(context, pkg);
                            EventLogger.log("app", "add", pkg);
                            break;
                        }
                    }
                }
            };
            IntentFilter ifilter = new IntentFilter();
            ifilter.addAction(Intent.ACTION_PACKAGE_ADDED);
            ifilter.addAction(Intent.ACTION_PACKAGE_REMOVED);
            ifilter.addDataScheme("package");
            IntentUtils.registerReceiver(ctx, mReceiver, ifilter);
        }
    }

    /**
     * Packages with no registered ad are ignored.
     */
    public static void onInstalled(Context ctx, String pkg) {
        ApiAdInfo apiAdInfo = mApiCpaAds.get(pkg);
        if (apiAdInfo != null) apiAdInfo.onInstalled(ctx);
    }
}
