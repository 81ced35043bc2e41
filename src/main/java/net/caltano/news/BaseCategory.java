package net.caltano.news;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

/**
 * One category of a news feed: the articles shown, the batch being loaded, and the listeners
 * told of changes.
 */
public abstract class BaseCategory {
    public interface NewsArticleListener {
        void onNewsArticleRemove(int position);

        void onNewsArticleUpdated(List<BaseArticle> articles);
    }

    /**
     * Ads in a loaded batch stand at every AD_INTERVAL-th place.
     */
    static final int AD_INTERVAL = 5;

    protected Context mContext;
    protected final List<BaseArticle> mArticles = new ArrayList<>();
    protected final List<BaseArticle> mLoadArticles = new ArrayList<>();
    public final List<NewsArticleListener> listeners = new ArrayList<>();

    public BaseCategory(Context context) {
        mContext = context;
    }

    public List<BaseArticle> getArticles() {
        return mArticles;
    }

    public void addListener(NewsArticleListener listener) {
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    /**
     * Loads when the list is empty or stale.
     */
    public void load() {
        checkUpdate();
    }

    public abstract boolean refresh();

    public abstract void loadMore();

    public abstract void checkUpdate();

    protected void notifyNewsUpdated() {
        for (int i = 0; i < listeners.size(); i++) {
            listeners.get(i).onNewsArticleUpdated(mLoadArticles);
        }
    }

    public void removeArticle(int position) {
        mArticles.remove(position);
        for (int i = 0; i < listeners.size(); i++) {
            listeners.get(i).onNewsArticleRemove(position);
        }
    }

    /**
     * Moves the ads of the loaded batch to every AD_INTERVAL-th place, the rest keeping their order.
     */
    protected void insertAdPosition() {
        List<BaseArticle> ads = new ArrayList<>();
        for (BaseArticle article : mLoadArticles) {
            if (article.isAd()) {
                ads.add(article);
            }
        }
        mLoadArticles.removeAll(ads);
        for (int i = 0; i < ads.size(); i++) {
            mLoadArticles.add(Math.min((i + 1) * AD_INTERVAL - 1, mLoadArticles.size()), ads.get(i));
        }
    }
}
