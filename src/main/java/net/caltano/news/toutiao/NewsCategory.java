/*
 * Pages through one category of the remote stream, keyed by behot times in seconds rather than
 * page numbers. Nothing loads until init supplies a non-empty access token. refresh then asks for
 * items newer than mMaxTime, and loadMore for items older than mMinTime. The async callback parses
 * the reply, prepends or appends the batch, and caches refresh replies for when a later request
 * fails while the list is empty. addArticle widens the time window as items arrive and stamps each
 * item with the token and category its stat parameters need. mIsRefreshing blocks a second request
 * until the callback clears it.
 */
package net.caltano.news.toutiao;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;

import com.androidquery.AQuery;
import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;

import java.util.HashMap;

import net.caltano.common.ConfigHolder;
import net.caltano.device.LocationProvider;
import net.caltano.filecache.FileCache;
import net.caltano.json.JsonParser;
import com.selledex.text.json.JsonProperty;
import net.caltano.news.BaseCategory;

import org.json.JSONObject;

public class NewsCategory extends BaseCategory {

    private final static String TAG = "NewsCategory";
    private final String ARTICLE_LIST_URL = "https://open.snssdk.com/data/stream/v3/";

    private String mCategory;
    private JsonParser mJsonParser = new JsonParser();
    private String mAccessToken;
    private boolean mIsRefresh = false;
    private boolean mIsRefreshing = false;
    private long mMinTime;
    private long mMaxTime;
    private long mLastUpdate = 0;

    public NewsCategory(String category, Context context) {
        super(context);
        mCategory = category;

        // Example: created at 1,000,000 s, mMinTime is 1,000,000 and mMaxTime is 999,990, so the
        // first refresh asks for items newer than ten seconds before creation.
        mMinTime = System.currentTimeMillis()/1000;
        mMaxTime = mMinTime - 10;
    }


    private void load(long minTime, long maxTime) {

        // Starts from the shared base parameters. A bound passed as -1 is left out of the request.
        HashMap<String, String> params = ToutiaoNewsModel.getParams();
        params.put("access_token", mAccessToken);
        params.put("category", mCategory);
        params.put("union_rit", "UNION_RIT_PLACEHOLDER");
        if (minTime != -1) {
            params.put("min_behot_time", Long.toString(minTime));
        }
        if (maxTime != -1) {
            params.put("max_behot_time", Long.toString(maxTime));
        }
        params.put("Imei", ConfigHolder.IMEI);
        params.put("dt", Build.MODEL);
        params.put("ac", ConfigHolder.getNetworkType(mContext));
        params.put("uuid", ConfigHolder.getDeviceId(mContext));
        params.put("language", ConfigHolder.getLanguage());
        params.put("type", "1");
        params.put("os_version", Build.VERSION.RELEASE);
        params.put("os", "Android");
        params.put("device_brand", Build.BRAND);
        params.put("https", "0");
        params.put("resolution", ConfigHolder.getResolution(mContext));
        String location = LocationProvider.getLocation(mContext);
        if (!TextUtils.isEmpty(location)) {
            // Location is read as "latitude,longitude": the first part is latitude and the second
            // is longitude.
            String[] locs = location.split(",");
            params.put("latitude", locs[0]);
            params.put("longitude", locs[1]);
        }

        AjaxCallback cb = new AjaxCallback<JSONObject>() {
            @Override
            public void callback(String url, JSONObject object, AjaxStatus status) {
                if (object != null) {
                    mJsonParser.parse(object, NewsCategory.this);
                    insertAdPosition();
                    if (mIsRefresh) {
                        mArticles.addAll(0, mLoadArticles);
                        // The reply is cached under "<category>.js", which is what the empty-list
                        // fallback below reads.
                        FileCache.writeJson("article", mCategory + ".js", object);
                    } else {
                        mArticles.addAll(mLoadArticles);
                    }
                } else if (mArticles.isEmpty()){
                    object = FileCache.readJson("article", mCategory + ".js");
                    if (object != null) {
                        mJsonParser.parse(object, NewsCategory.this);
                        mArticles.addAll(mLoadArticles);
                    }
                }
                notifyNewsUpdated();
                mLoadArticles.clear();
                mIsRefreshing = false;
            }
        };

        new AQuery(mContext).ajax(ARTICLE_LIST_URL, params, JSONObject.class, cb);
    }

    public void init(String token) {
        // Passing the same token again does not reload; only a new non-empty token stores it and
        // triggers a refresh.
        if (!TextUtils.isEmpty(token) && !token.equals(mAccessToken)) {
            mAccessToken = token;
            refresh();
        }
    }

    @JsonProperty("data")
    public void addArticle(ArticleInfo article) {
        // Items already shown and items whose layout code is 0 are dropped. Accepted items get the
        // token and category needed later by their stat parameters.
        if (!mArticles.contains(article) && article.getLayoutType() != 0) {
            article.setAccessToken(mAccessToken);
            article.setCategory(mCategory);
            mLoadArticles.add(article);
            // Because of the else-if, an item either raises mMaxTime or lowers mMinTime, never
            // both. With the starting values above, an item at 999,995 sets mMaxTime to 999,995
            // and leaves mMinTime at 1,000,000.
            if (article.getBehotTime() > mMaxTime) {
                mMaxTime = article.getBehotTime();
            } else if (article.getBehotTime() < mMinTime) {
                mMinTime = article.getBehotTime();
            }
        }
    }

    @Override
    public boolean refresh() {
        boolean refresh = !mIsRefreshing;
        if (refresh) {
            mIsRefreshing = true;
            // Sends only min_behot_time, asking for items newer than mMaxTime; the callback reads
            // mIsRefresh to decide whether to prepend.
            load(mMaxTime, -1);
            mIsRefresh = true;
        }
        return refresh;
    }

    @Override
    public void loadMore() {
        // Guarded by mIsRefreshing like refresh, so the two never overlap and change mIsRefresh
        // under each other.
        if (!mIsRefreshing) {
            mIsRefreshing = true;
            // Sends only max_behot_time, asking for items older than mMinTime, which are then
            // appended.
            load(-1, mMinTime);
            mIsRefresh = false;
        }
    }

    @Override
    public void checkUpdate() {
        // 300,000 ms: an empty list refreshes on every call, and a filled one at most once every
        // five minutes through this path.
        if (mArticles.isEmpty() || mLastUpdate + 5 * 60 * 1000 < System.currentTimeMillis()) {
            mLastUpdate = System.currentTimeMillis();
            refresh();
        }
    }
}
