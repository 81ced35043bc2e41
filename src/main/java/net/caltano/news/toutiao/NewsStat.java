/*
 * Sends view and click reports for this package's ArticleInfo items as fire-and-forget requests.
 * Ads go to the ad endpoint with their show or click parameters. Non-ad clicks go to the news
 * endpoint, and views of non-ad items are not reported.
 */
package net.caltano.news.toutiao;

import android.content.Context;

import com.androidquery.AQuery;
import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;

import java.util.HashMap;

public class NewsStat {

    private static final String TAG = "NewsStat";

    public static final String REPORT_EVENTS_AD = "https://open.snssdk.com/log/app_log_for_partner/v4/";

    public static final String REPORT_EVENTS = "https://open.snssdk.com/log/app_log_for_partner/v3/";

    private static void send(Context context, String url, HashMap<String, String> params) {
        // The callback is empty, so the response and status are ignored and a failed report is not
        // retried.
        AjaxCallback<String> cb = new AjaxCallback<String>() {
            @Override
            public final void callback(String url, String object, AjaxStatus status) {
            }
        };
        new AQuery(context).ajax(url, params, String.class, cb);
    }


    public static void onClick(Context context, ArticleInfo info) {
        if (info.isAd()) {
            send(context, REPORT_EVENTS_AD, info.getAdClickParams(context));
        } else {
            // Non-ad clicks carry the item's category, which NewsCategory.addArticle stamped on.
            send(context, REPORT_EVENTS, info.getNewsClickParams());
        }
    }

    public static void onShow(Context context, ArticleInfo info) {
        // Only ads are reported on show; plain items send nothing here.
        if (info.isAd()) {
            send(context, REPORT_EVENTS_AD, info.getAdShowParams(context));
        }
    }


}
