/*
 * Holds one article from the gy feed, filled field by field as a JSON parser calls the
 * @JsonProperty-annotated setters with the matching keys. Image urls pile up through addImg, and
 * getLayoutType later derives a layout code from how many there are and from the "isbig" flag.
 * Showing the item records that it was shown and when, and only ads also go through the base
 * class's show handling.
 */
package net.caltano.news.gy;

import android.view.View;

import java.text.SimpleDateFormat;
import java.util.ArrayList;

import com.selledex.text.json.JsonProperty;
import net.caltano.news.BaseArticle;

public class ArticleInfo extends BaseArticle {

    private final static String TAG = "ArticleInfo";

    /**
     * Parses "create_time" text in the device's default time zone; the field is static, so one
     * formatter serves every article.
     */
    private static final SimpleDateFormat mDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm");

    private boolean mIsAd;
    private boolean mIsBigImage;

    @JsonProperty("isad")
    public void setIsAd(boolean flag) {
        mIsAd = flag;
    }

    @Override
    public boolean isAd() {
        return mIsAd;
    }

    @JsonProperty("img")
    public void addImg(String url) {
        mImages.add(url);
    }

    @JsonProperty("create_time")
    public void setDate(String time) {
        try {
            // Any failure, such as a null or badly formatted value, falls back to the current time
            // so the article still gets a timestamp.
            mPublishTime = mDateFormat.parse(time).getTime();
        } catch (Exception e) {
            mPublishTime = System.currentTimeMillis();
        }
    }

    @JsonProperty("title")
    public void setTitle(String title) {
        mTitle = title;
    }

    @JsonProperty("url")
    public void setUrl(String url) {
        // The share url starts out as the article url; whichever of this and setShareUrl the
        // parser calls last decides mShareUrl.
        mShareUrl = mUrl = url;
    }

    @JsonProperty("source")
    public void setSource(String source) {
        mSource = source;
    }

    @JsonProperty("id")
    public void setItemId(String id) {
        mItemId = id;
    }

    @Override
    public String getSdkBrand() {
        return "gy";
    }

    @Override
    @JsonProperty("type")
    public void setCategory(String category) {
        mCategory = category;
    }

    @JsonProperty("isvideo")
    public void setIsVideo(boolean hasVideo) {
        this.mHasVideo = hasVideo;
    }

    @JsonProperty("comment_count")
    public void setCommentCount(int commentCount) {
        this.mCommentCount = commentCount;
    }

    @JsonProperty("share_url")
    public void setShareUrl(String shareUrl) {
        this.mShareUrl = shareUrl;
    }

    @JsonProperty("cookie")
    public void setCookieEnabled(boolean b) {
        this.mCookieEnabled = b;
    }

    @JsonProperty("isbig")
    public void setIsBigImage(boolean isBig) {
        this.mIsBigImage = isBig;
    }

    @Override
    public int getLayoutType() {
        // Pick the layout from the number and size of the images
        if (mType == 0 && !mImages.isEmpty()) {
            if (mImages.size() >= 3) {
                mType = 101;
            } else if (mIsBigImage) {
                mType = 102;
            } else {
                mType = 100;
            }
        }
        return super.getLayoutType();
    }

    @Override
    public void onShowAD(View view) {
        if (isAd()) {
            super.onShowAD(view);
        }
        // Recorded for every item, whether it is an ad or not.
        mHasShow = true;
        mShowTime = System.currentTimeMillis();
    }

    @Override
    public ArrayList<Object> getFilterWords() {
        // This feed has no filter words, so callers get null rather than an empty list.
        return null;
    }
}
