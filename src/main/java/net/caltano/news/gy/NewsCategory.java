/*
 * Loads one category's articles page by page from the configured host into the inherited article
 * list. refresh and loadMore set mIsRefresh and call loadPage, which sends the request with the
 * paging keys taken from the last response. The async callback parses the reply into mLoadArticles
 * through the annotated setters, then prepends the batch on refresh or appends it on load more. A
 * refresh reply is written to the file cache, and that cache is read back when a request returns
 * nothing while the list is still empty. mIsRefreshing stays true from the request until the
 * callback, so a second load is refused in between.
 */
package net.caltano.news.gy;

import android.content.Context;

import com.androidquery.AQuery;
import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;

import net.caltano.account.AccountStore;
import net.caltano.common.ConfigHolder;
import net.caltano.filecache.FileCache;
import net.caltano.json.JsonParser;
import com.selledex.text.json.JsonProperty;
import net.caltano.news.BaseCategory;

import org.json.JSONException;
import org.json.JSONObject;

public class NewsCategory extends BaseCategory {

    private final static String TAG = "NewsCategory";
    private final String ARTICLE_LIST_URL;

    private String mCategory;
    private JsonParser mJsonParser = new JsonParser();
    private AccountStore mAccountStore;
    private boolean mIsRefresh = false;
    private boolean mIsRefreshing = false;
    private int mMinKey = 0;
    private int mMaxKey = 0;
    private long mLastUpdate = 0;

    public NewsCategory(String category, Context context) {
        super(context);
        mAccountStore = AccountStore.getInstance(context);
        // The base url is fixed per category; paging and user parameters are appended on each
        // request.
        ARTICLE_LIST_URL = ConfigHolder.host + "/news?type=" + category;
        mCategory = category;
    }


    private void loadPage() {
        mIsRefreshing = true;
        // loadflag is 0 for refresh and 1 for load more. minkey and maxkey echo what the last
        // parsed response set, and both start at 0.
        String url = ARTICLE_LIST_URL + "&uid=" + mAccountStore.getUid() +
                "&minkey=" + mMinKey +
                "&maxkey=" + mMaxKey +
                "&loadflag=" + (mIsRefresh ? 0 : 1);

        AjaxCallback<JSONObject> cb = new AjaxCallback<JSONObject>() {
            @Override
            public void callback(String url, JSONObject object, AjaxStatus status) {
                if (object != null) {
                    try {
                        // If "response" is missing, the exception is ignored and the whole reply
                        // is parsed as it is.
                        object = object.getJSONObject("response");
                    } catch (JSONException ignored) {}
                }

                if (object != null) {
                    mJsonParser.parse(object, NewsCategory.this);
                    insertAdPosition();
                    if (mIsRefresh) {
                        // New items go to the top on refresh. The parsed object is cached under
                        // "<category>.gy.js" as the fallback for a later failed load.
                        mArticles.addAll(0, mLoadArticles);
                        FileCache.writeJson("article", mCategory + ".gy.js", object);
                    } else {
                        mArticles.addAll(mLoadArticles);
                    }
                } else if (mArticles.isEmpty()){
                    // Reached only when the request returned nothing and there is nothing to show
                    // yet.
                    object = FileCache.readJson("article", mCategory + ".gy.js");
                    if (object != null) {
                        mJsonParser.parse(object, NewsCategory.this);
                        mArticles.addAll(mLoadArticles);
                    }
                }
                notifyNewsUpdated();
                // Cleared after notifying, so the next load starts from an empty batch.
                mLoadArticles.clear();
                mIsRefreshing = false;
            }
        };
        AjaxCallback.setAgent(ConfigHolder.getAgent());
        new AQuery(mContext).ajax(url, JSONObject.class, cb);
    }

    @JsonProperty("minkey")
    public void setMinKey(int minKey) {
        mMinKey = minKey;
    }

    @JsonProperty("maxkey")
    public void setMaxKey(int maxKey) {
        mMaxKey = maxKey;
    }

    @JsonProperty("news")
    public void addArticle(ArticleInfo article) {
        // Drops items already in the displayed list, using that list's contains check.
        if (!mArticles.contains(article)) {
            mLoadArticles.add(article);
        }
    }

    @Override
    public boolean refresh() {
        // Returns false without loading while a request is still in flight.
        boolean refresh = !mIsRefreshing;
        if (refresh) {
            mIsRefresh = true;
            loadPage();
        }
        return refresh;
    }

    @Override
    public void loadMore() {
        if (!mIsRefreshing) {
            mIsRefresh = false;
            loadPage();
        }
    }

    @Override
    public void checkUpdate() {
        // 5 * 60 * 1000 = 300,000 ms. An empty list triggers a refresh on every call, while a
        // non-empty one triggers at most once every five minutes through this path.
        if (mArticles.isEmpty() || mLastUpdate + 5 * 60 * 1000 < System.currentTimeMillis()) {
            mLastUpdate = System.currentTimeMillis();
            refresh();
        }
    }
}
