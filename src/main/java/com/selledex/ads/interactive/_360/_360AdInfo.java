/*
 * Holds one native ad parsed from the 360 interactive feed and reports its impressions and clicks.
 * The JSON setters fill the title, image, description and target URL, and the lists of show and
 * click tracking URLs. The first onShowAD stamps the times, fires the show URLs and starts
 * watching touches. onTouch records where and when the press happened, and onClick fires the click
 * URLs and opens the target. Placeholders in every URL are filled from those recorded values at
 * send time.
 */
package com.selledex.ads.interactive._360;

import android.content.Context;
import android.net.Uri;
import android.support.annotation.Keep;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;

import com.androidquery.AQuery;
import com.androidquery.callback.AjaxCallback;
import com.selledex.ads.IAdInfo;

import java.util.ArrayList;
import java.util.List;

import net.caltano.base.ActionHandler;
import net.caltano.common.ConfigHolder;
import com.selledex.text.json.JsonProperty;

public class _360AdInfo extends IAdInfo implements View.OnTouchListener {
    /**
     * Tracking URLs accumulate, one per JSON entry, and are never cleared.
     */
    private List<String> mOnShowUrls = new ArrayList<>();
    private List<String> mOnClickUrls = new ArrayList<>();
    private String mTargetUrl;
    private int mLastDownX;
    private int mLastDownY;
    private long mEndTime;
    private long mStartTime;
    private long mShowTime;

    @Keep
    public _360AdInfo() {
    }

    public boolean isAd() {
        return true;
    }

    @Override
    public String getSdkBrand() {
        return "360_interactive";
    }

    @Override
    public String getTitle() {
        String t = super.getTitle();
        return TextUtils.isEmpty(t) ? getDesc() : t;
    }

    @Override
    public String getUrl() {
        return mTargetUrl;
    }

    @Override
    public WebView getWebView() {
        return null;
    }

    /**
     * Fills the time and offset placeholders from the current fields. For example, a press at x
     * 120.7, y 40.2 turns "x=__OFFSET_X__&y=__OFFSET_Y__" into "x=120&y=40", since onTouch
     * truncates to int.
     */
    private String replaceClickPosition(String url) {
        //add time
        if (url.contains("__EVENT_")) {
            url = url.replace("__EVENT_TIME_START__", String.valueOf(mStartTime))
                    .replace("__EVENT_TIME_END__", String.valueOf(mEndTime))
                    .replace("__EVENT_IMP_TIME_START__", String.valueOf(mShowTime));
        }

        if (url.contains("__OFFSET_")) {
            url = url.replace("__OFFSET_X__", String.valueOf(mLastDownX))
                    .replace("__OFFSET_Y__", String.valueOf(mLastDownY));
        }
        return url;
    }

    @Override
    public void onShowAD(View adView) {
        if (!hasShow()) {//展示曝光
            final long current = System.currentTimeMillis();
            // All three times start equal, so show URLs sent now carry the show time as both start
            // and end. Offsets stay 0 until a touch.
            mStartTime = mEndTime = mShowTime = current;
            sendStatData(adView.getContext(), mOnShowUrls);
            adView.setOnTouchListener(this);
        }
        super.onShowAD(adView);
    }

    @Override
    public void onClick(View view) {
        sendStatData(view.getContext(), mOnClickUrls);
        // The placeholders stay in mTargetUrl, so each click fills in its own position and times.
        String targetUrl = replaceClickPosition(mTargetUrl);
        ActionHandler.handle(Uri.parse(targetUrl));
        super.onClick(view);
    }

    /**
     * Fires one GET per URL, each with a fresh AQuery and a plain callback; responses are ignored.
     */
    private void sendStatData(Context ctx, List<String> urls) {
        if (!urls.isEmpty())
            for (int i = 0; i < urls.size(); i++) {
                AQuery aq = new AQuery(ctx);
                String url = urls.get(i);
                url = replaceClickPosition(url);
                AjaxCallback<String> cb = new AjaxCallback<>();
                AjaxCallback.setAgent(ConfigHolder.getUserAgent(ctx));
                aq.ajax(url, String.class, cb);
            }
    }

    @JsonProperty("title")
    public void setTitle(String title) {
        mTitle = title;
    }

    @JsonProperty("img")
    public void setImageUrl(String imgUrl) {
        mImgUrl = imgUrl;
    }

    @JsonProperty("desc")
    public void setDesc(String desc) {
        mDesc = desc;
    }

    @JsonProperty("curl")
    public void setTargetUrl(String url) {
        mTargetUrl = url;
    }

    /**
     * Called once per entry, so a JSON array of click URLs adds them all.
     */
    @JsonProperty("clktk")
    public void addOnClickUrl(String url) {
        mOnClickUrls.add(url);
    }

    @JsonProperty("imptk")
    public void addOnShowUrl(String url) {
        mOnShowUrls.add(url);
    }

    /**
     * Returns false so the view still receives the touch and its click handling runs.
     */
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            mStartTime = System.currentTimeMillis();
            mLastDownX = (int) event.getX();
            mLastDownY = (int) event.getY();
        } else if (event.getAction() == MotionEvent.ACTION_UP) {
            mEndTime = System.currentTimeMillis();
        }
        return false;
    }
}
