/*
 * Loads native ads of one type from a JSON endpoint and hands them to the listener. init gathers
 * device info into a parameter map and adds the app and ad ids. Each loadAD adds the count, passes
 * the map to CRC.sign, and posts it to the type's URL. The response is parsed back into this
 * object, so each "ads" entry reaches addAdInfo, and the listener then receives the collected
 * list.
 */
package com.selledex.ads.api;

import android.content.Context;

import com.androidquery.AQuery;
import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.selledex.ads.IAdInfo;
import com.selledex.ads.IAdSdk;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import net.caltano.account.AccountStore;
import net.caltano.check.CRC;
import net.caltano.common.ConfigHolder;
import net.caltano.json.JsonParser;
import com.selledex.text.json.JsonProperty;

import org.apache.http.cookie.Cookie;
import org.json.JSONObject;

public class ApiAdSdk extends IAdSdk {
    private static final String TAG = "ApiAdSdk";
    private String mType;
    private String mUrl;
    private List<IAdInfo> mAdList;
    private Map<String, String> mParams;
    private JsonParser mJsonParser;
    private AccountStore mAccountContext;
    private AQuery mAQuery;
    /**
     * Runs for each response. On failure object is null, but the listener is still called, with
     * the empty list that loadAD just made. Cookies from every response go to the account store.
     */
    private AjaxCallback<JSONObject> mAdCallback = new AjaxCallback<JSONObject>() {
        @Override
        public void callback(String url, JSONObject object, AjaxStatus status) {
            if (object != null) {
                mJsonParser.parse(object, ApiAdSdk.this);
            }
            if (mNativeADListener != null) {
                mNativeADListener.onADLoaded(mAdList);
            }
            List<Cookie> cookies = status.getCookies();
            mAccountContext.setCookies(cookies);
        }
    };

    public ApiAdSdk(String type) {
        mType = type;
        mAdList = new ArrayList<>();
        // The type becomes a path segment; for example, type "feed" gives ".../feed/".
        mUrl = String.format("http://api.adhost.example/%s/", mType);
    }

    @Override
    public void init(Context ctx, String appId, String adId) {
        mAQuery = new AQuery(ctx.getApplicationContext());
        mAccountContext = AccountStore.getInstance(ctx);
        mJsonParser = new JsonParser();
        mParams = mAccountContext.getDeviceInfo();
        mParams.put("app_id", appId);
        mParams.put("ad_id", adId);
    }

    /**
     * init must run first, since this uses mParams and mAQuery, which are set there.
     */
    @Override
    public void loadAD(int count) {
        // Each load reports only its own ads.
        mAdList = new ArrayList<>();
        // Count is set before signing so that CRC.sign gets the full parameter set.
        mParams.put("count", Integer.toString(count));
        CRC.sign(mAQuery.getContext(), mParams);
        AjaxCallback.setAgent(ConfigHolder.getUserAgent(mAQuery.getContext()));
        AjaxCallback.setReuseHttpClient(true);
        AjaxCallback.setGZip(true);
        mAdCallback.redirect(false);
        mAQuery.ajax(mUrl, mParams, JSONObject.class, mAdCallback);
    }

    @JsonProperty("ads")
    public void addAdInfo(ApiAdInfo adInfo) {
        adInfo.setSdkBrand(mType);
        mAdList.add(adInfo);
    }
}
