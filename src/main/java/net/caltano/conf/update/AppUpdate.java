package net.caltano.conf.update;

import android.content.Context;

import com.androidquery.AQuery;
import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;

import org.json.JSONObject;

import net.caltano.common.ConfigHolder;
import net.caltano.common.EventLogger;
import net.caltano.util.AppHelper;

/**
 * Asks the update server for the latest version and downloads it when it is newer than this one.
 */
public final class AppUpdate {
    private final Context context;

    public AppUpdate(Context context) {
        this.context = context;
    }

    public void update() {
        // The server is sent versionCode, while the reply is compared with versionName.
        String url = ConfigHolder.host + "/update?pkg=" + context.getPackageName() + "&app_ver=" + ConfigHolder.appVer;
        new AQuery(context).ajax(url, JSONObject.class, new AjaxCallback<JSONObject>() {
            @Override
            public void callback(String url, JSONObject json, AjaxStatus status) {
                // A failed request gives null json, and nothing happens.
                if (json != null && isNewer(json.optString("version"))) {
                    AppHelper.downloadUpdate(context, json.optString("url"));
                }
            }
        });
    }

    private boolean isNewer(String version) {
        try {
            String current = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
            return AppHelper.parseVersion(version) > AppHelper.parseVersion(current);
        } catch (Exception e) {
            EventLogger.log(e);
        }
        return false;
    }
}
