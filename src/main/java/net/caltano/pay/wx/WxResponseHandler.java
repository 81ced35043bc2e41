package net.caltano.pay.wx;

import android.content.Context;
import android.content.Intent;

import com.oppo.cameracom.android.ctslocker.R;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

/**
 * Hands WeChat's responses to their handler through the SDK and keeps the last result: an openId
 * or a login code.
 */
public final class WxResponseHandler {
    private static WxResponseHandler instance;
    private final IWXAPI api;
    public String result;

    private WxResponseHandler(Context context) {
        api = WXAPIFactory.createWXAPI(context, context.getString(R.string.wx_app_id), false);
    }

    public static synchronized WxResponseHandler getInstance(Context context) {
        if (instance == null) {
            instance = new WxResponseHandler(context.getApplicationContext());
        }
        return instance;
    }

    public boolean handleIntent(Intent intent, IWXAPIEventHandler handler) {
        return api.handleIntent(intent, handler);
    }
}
