/*
 * Fetches 360 interactive native ads for a slot and keeps every ad parsed so far. init builds the
 * request URL from the slot and a hash of the device id. loadAD requests more only when fewer ads
 * are held than were asked for, and it parses the response back into this object through
 * addAdInfo.
 */
package com.selledex.ads.interactive._360;

import android.content.Context;
import android.text.TextUtils;

import com.androidquery.AQuery;
import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.selledex.ads.IAdInfo;
import com.selledex.ads.IAdSdk;

import java.util.ArrayList;
import java.util.List;

import net.caltano.account.AccountStore;
import net.caltano.common.ConfigHolder;
import net.caltano.common.HashUtils;
import net.caltano.json.JsonParser;
import com.selledex.text.json.JsonProperty;

import org.json.JSONObject;

public class _360AdSdk extends IAdSdk {
    private static final String TAG = "_360AdSdk";
    private static final String URL_PRE = "http://show-h.mediav.com/int?type=1&of=4&newf=1&showid=%s&md3=%s&os=1";
    private List<IAdInfo> mAdInfoList = new ArrayList<>();
    private Context mContext;
    private String mUrl;

    @JsonProperty("ads")
    public void addAdInfo(_360AdInfo adInfo) {
        mAdInfoList.add(adInfo);
    }

    @Override
    public void init(Context ctx, String appId, String slot) {
        mContext = ctx.getApplicationContext();
        final String udid = ConfigHolder.deviceId;
        // Falls back to the account store's UUID when ConfigHolder.deviceId is empty.
        mUrl = String.format(URL_PRE, slot, HashUtils.hash(TextUtils.isEmpty(udid) ? AccountStore.getInstance(mContext).getUuid() : udid));
    }

    @Override
    public void loadAD(int count) {
        // init must run first. Ads are never removed, so the listener receives the whole growing
        // list. With count 3 and 2 held, a request goes out; with 3 held, the held list is
        // reported; with count 0 and none held, nothing is reported.
        if (mAdInfoList.size() < count) {
            AQuery aq = new AQuery(mContext);
            final AjaxCallback<JSONObject> cb = new AjaxCallback<JSONObject>() {
                @Override
                public void callback(String url, JSONObject object, AjaxStatus status) {
                    if (object != null) {
                        JsonParser parser = new JsonParser();
                        parser.parse(object, _360AdSdk.this);
                    }

                    // Reached on failure too, reporting the list unchanged.
                    if (mNativeADListener != null) {
                        mNativeADListener.onADLoaded(mAdInfoList);
                    }
                }
            };
            AjaxCallback.setAgent(ConfigHolder.getUserAgent(mContext));
            aq.ajax(mUrl, JSONObject.class, cb);
        } else if (!mAdInfoList.isEmpty() && mNativeADListener != null) {
            mNativeADListener.onADLoaded(mAdInfoList);
        }
    }
}
