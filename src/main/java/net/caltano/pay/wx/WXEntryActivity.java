/*
 * Receives WeChat Open SDK callbacks. onCreate and onNewIntent both pass the incoming intent to
 * the shared WxResponseHandler, which calls back into onReq or onResp on this activity. onResp
 * stores the response's value in the handler's result field, then finishes the activity.
 */
package net.caltano.pay.wx;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelbiz.SubscribeMessage;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;

public class WXEntryActivity extends Activity implements
        IWXAPIEventHandler {

    private WxResponseHandler handler;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        handler = WxResponseHandler.getInstance(this);
        handler.handleIntent(getIntent(), this);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // A new intent for an already running instance is routed the same way, reusing the handler
        // from onCreate.
        handler.handleIntent(intent, this);
    }

    @Override
    public void onReq(BaseReq baseReq) { }

    @Override
    public void onResp(BaseResp baseResp) {
        // A subscribe-message response stores its openId with no error-code check. A login
        // response stores its auth code only when errCode is ERR_OK, and otherwise leaves result
        // unchanged.
        if (baseResp instanceof SubscribeMessage.Resp) { // 订阅消息
            handler.result = baseResp.openId;
        } else if (baseResp instanceof SendAuth.Resp) { // 登录

            SendAuth.Resp resp = (SendAuth.Resp) baseResp;
            if (resp.errCode == BaseResp.ErrCode.ERR_OK)
                handler.result = resp.code;
        }
        // Every response, including unrecognised types, closes the activity.
        finish();
    }
}
