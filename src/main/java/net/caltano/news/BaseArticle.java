package net.caltano.news;

import android.view.View;

import java.util.ArrayList;

import net.caltano.common.EventLogger;

/**
 * A news or ad item of a feed; two items are the same when their ids are.
 */
public abstract class BaseArticle {
    protected String mItemId;
    protected String mTitle;
    protected String mUrl;
    protected String mShareUrl;
    protected String mSource;
    protected String mCategory;
    protected long mPublishTime;
    protected ArrayList<String> mImages = new ArrayList<>();
    protected boolean mHasVideo;
    protected int mCommentCount;
    protected boolean mCookieEnabled;
    /**
     * The row layout: 0 none yet, 100 one small image, 101 three images, 102 one big image.
     */
    protected int mType;
    protected boolean mHasShow;
    protected long mShowTime;

    public abstract boolean isAd();

    public abstract String getSdkBrand();

    public abstract ArrayList<Object> getFilterWords();

    public void setCategory(String category) {
        mCategory = category;
    }

    public String getCategory() {
        return mCategory;
    }

    public String getTitle() {
        return mTitle;
    }

    public String getUrl() {
        return mUrl;
    }

    public String getSource() {
        return mSource;
    }

    public int getLayoutType() {
        return mType;
    }

    /**
     * Counts an ad as shown.
     */
    public void onShowAD(View view) {
        EventLogger.logEvent("ad_show", getSdkBrand() + ":" + mItemId);
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof BaseArticle && mItemId != null && mItemId.equals(((BaseArticle) o).mItemId);
    }

    @Override
    public int hashCode() {
        return mItemId == null ? 0 : mItemId.hashCode();
    }
}
