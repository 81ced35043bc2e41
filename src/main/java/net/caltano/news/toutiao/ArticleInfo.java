/*
 * Holds one item from the stream loaded by this package's NewsCategory, filled by a JSON parser
 * through the annotated setters, and builds the parameter maps used to report views and clicks.
 * The image setters pick the layout code while parsing, so the order in which they are called
 * matters. An item counts as an ad when it carries log_extra. onShowAD and onClick pass the item
 * to NewsStat, which picks getAdShowParams, getAdClickParams or getNewsClickParams. The owning
 * category stamps on the access token and category before those maps are built.
 */
package net.caltano.news.toutiao;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;
import android.view.View;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;

import net.caltano.account.AccountStore;
import net.caltano.common.ConfigHolder;
import com.selledex.text.json.JsonProperty;
import net.caltano.news.BaseArticle;
import net.caltano.res.R;

public class ArticleInfo extends BaseArticle {

    private final static String TAG = "ArticleInfo";

    private static final int MINUTE = 60*1000;
    private static final int HOUR = 60*MINUTE;
    private static final int DAY = 24*HOUR;

    private static final SimpleDateFormat mDateFormat = new SimpleDateFormat("MM-dd HH:mm");

    private long mBehotTime;
    private String mAccessToken;
    private String mGroupId;
    private String mLogExtra;
    /**
     * Declared here, so it hides any inherited field of the same name; onShowAD and
     * getAdClickParams both use this one, which stays -1 until the item is shown.
     */
    private long mShowTime = -1;
    private long mAdId;

    private ArrayList<Object> mFilterWords = new ArrayList<>();

    @JsonProperty("ad_id")
    public void setAdId(long adId) {
        this.mAdId = adId;
    }

    @JsonProperty("label")
    public void setLabel(String label) {
        this.mLabel = label;
    }

    @JsonProperty("image_list")
    public void addImage(ImageInfo image) {
        // Example: middle_image sets 100 with one url. The first image_list entry then clears that
        // url and sets 101, and later entries only append because mType is now 101. A large image
        // resets the list to one url with 102, but an image_list entry parsed after it clears the
        // list again.
        if (mType == 102 ||
                mType == 100) {
            mImages.clear();
        }
        if (image.getUrl() != null) {
            mType = 101;
            mImages.add(image.getUrl());
        }
    }

    @JsonProperty("middle_image")
    public void setMiddleImage(ImageInfo image) {
        // Used only as a fallback when no image has been added yet.
        if (image.getUrl() != null &&
                mImages.isEmpty()) {
            mType = 100;
            mImages.add(image.getUrl());
        }
    }

    @JsonProperty("large_image_list")
    public void setLargeImage(ImageInfo image) {
        if (image.getUrl() != null) {
            mType = 102;
            mImages.clear();
            mImages.add(image.getUrl());
        }
    }

    @JsonProperty("filter_words")
    public void addFilterWord(FilterWord word) {
        mFilterWords.add(word);
    }

    @JsonProperty("has_video")
    public void setHasVideo(boolean hasVideo) {
        this.mHasVideo = hasVideo;
    }

    @JsonProperty("publish_time")
    public void setPublishTime(long publishTime) {
        // Converts seconds to milliseconds, for example 1,500 becomes 1,500,000.
        mPublishTime = publishTime * 1000;
    }

    @JsonProperty("behot_time")
    public void setBehotTime(long time) {
        // Kept in seconds as received; NewsCategory compares it against its own second-based time
        // bounds.
        this.mBehotTime = time;
    }

    @JsonProperty("comment_count")
    public void setCommentCount(int commentCount) {
        this.mCommentCount = commentCount;
    }

    @JsonProperty("group_id")
    public void setGroupId(String groupId) {
        this.mGroupId = groupId;
    }

    @JsonProperty("title")
    public void setTitle(String title) {
        mTitle = title;
    }

    @JsonProperty("article_url")
    public void setUrl(String url) {
        mUrl = url;
    }

    @JsonProperty("source")
    public void setSource(String source) {
        mSource = source;
    }

    @JsonProperty("item_id")
    public void setItemId(String itemId) {
        mItemId = itemId;
    }

    public String getGroupId() {
        return mGroupId;
    }

    public String getItemId() {
        return mItemId;
    }

    public long getPublishTime() {
        return mPublishTime;
    }

    public long getBehotTime() {
        return mBehotTime;
    }

    @JsonProperty("abstract")
    public void setText(String text) {
        mDesc = text;
    }

    @JsonProperty("share_url")
    public void setShareUrl(String url) {
        mShareUrl = url;
    }

    @JsonProperty("log_extra")
    public void setLogExtra(String extra) {
        mLogExtra = extra;
        // Any item with log_extra also gets the default ad logo.
        mAdLogo = R.drawable.ic_logo_ad_def;
    }

    @Override
    public String getSdkBrand() {
        return "toutiao";
    }

    private HashMap<String, String> getParams() {
        // The time is in seconds, and the same value feeds both the base map and client_at, so
        // both carry the same request time.
        String time = String.valueOf(System.currentTimeMillis()/1000);
        HashMap<String, String> params = ToutiaoNewsModel.getParams(time);
        params.put("access_token", mAccessToken);
        params.put("client_at", time);
        params.put("group_id", mGroupId);
        params.put("os_version", Build.VERSION.RELEASE);
        // "type" follows isAd here; the ad show and click maps overwrite it with "ad".
        params.put("type", isAd()? "ad":"news");

        return params;
    }

    private int getNetWorkTypeCode(Context context) {
        String richNetworkType = ConfigHolder.getNetworkType(context);
        int netType = 0;
        // Maps the network name to a code: wifi 4, 4g 3, 3g 2, 2g 1. Any other name leaves 0.
        switch (richNetworkType) {
            case "wifi":
                netType = 4;
                break;
            case "4g":
                netType = 3;
                break;
            case "3g":
                netType = 2;
                break;
            case "2g":
                netType = 1;
                break;
        }
        return netType;
    }

    public HashMap<String, String> getAdShowParams(Context context) {
        HashMap<String, String> params = getParams();

        params.put("nt", Integer.toString(getNetWorkTypeCode(context)));
        params.put("client_ip", (String) AccountStore.getInstance(context).getInfo("ip"));
        params.put("ua", ConfigHolder.getUserAgent(context));
        params.put("label", "show");
        params.put("type", "ad");
        params.put("pdid", ConfigHolder.getDeviceId(context));
        params.put("device_type", "andriod");
        params.put("log_extra", mLogExtra);
        params.put("ad_id", Long.toString(mAdId));

        return params;
    }

    public HashMap<String, String> getAdClickParams(Context context) {
        // The click report is the show report with the label switched to "click" plus show_time.
        HashMap<String, String> params = getAdShowParams(context);

        params.put("label", "click");
        // Milliseconds since the last onShowAD call on this item.
        params.put("show_time", Long.toString(System.currentTimeMillis() - mShowTime));

        return params;
    }

    public HashMap<String, String> getNewsClickParams() {
        HashMap<String, String> params = getParams();

        params.put("category", getCategory());

        return params;
    }

    @Override
    public boolean isAd() {
        // Ad status depends only on log_extra being non-empty, so an item becomes an ad exactly
        // when setLogExtra receives text.
        return !TextUtils.isEmpty(mLogExtra);
    }

    public void setAccessToken(String token) {
        mAccessToken = token;
    }

    @Override
    public void onShowAD(View view) {
        if (isAd()) {
            super.onShowAD(view);
        }
        mHasShow = true;
        // Recorded for every item, although NewsStat.onShow reports only ads.
        mShowTime = System.currentTimeMillis();
        NewsStat.onShow(view.getContext(), this);
    }

    @Override
    public boolean timeout() {
        // An item never times out before it has been shown.
        return mHasShow && super.timeout();
    }

    @Override
    public void onClick(View view) {
        super.onClick(view);
        NewsStat.onClick(view.getContext(), this);
    }

    @Override
    public String getSpotId() {
        String spotId = super.getSpotId();
        // Falls back to the category when the base class has no spot id.
        return spotId == null ? getCategory() : spotId;
    }

    @Override
    public ArrayList<Object> getFilterWords() {
        return mFilterWords;
    }
}
