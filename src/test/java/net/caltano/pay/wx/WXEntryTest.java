package net.caltano.pay.wx;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Bundle;

import com.tencent.mm.opensdk.channel.MMessageActV2;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.modelmsg.ShowMessageFromWX;
import com.tencent.mm.opensdk.modelmsg.WXAppExtendObject;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;

import net.caltano.Run;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class WXEntryTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @After
    public void fresh() {
        Run.fresh();
    }

    private boolean respond(BaseResp resp) {
        Bundle bundle = new Bundle();
        resp.toBundle(bundle);
        return respond(bundle);
    }

    /** Opens the entry with the message, sent the way WeChat sends it; true when it finished. */
    private boolean respond(Bundle bundle) {
        // The SDK's handler reads a message only when it carries this token, as WeChat's own
        // messages do.
        bundle.putString("wx_token_key", "com.tencent.mm.openapi.token");
        MMessageActV2.Args args = new MMessageActV2.Args();
        args.targetPkgName = app.getPackageName();
        args.content = "weixin://sendresp";
        args.bundle = bundle;
        assertTrue(MMessageActV2.send(app, args));
        Intent sent = shadowOf(app).getNextStartedActivity();
        // The reply goes to the package's .wxapi.WXEntryActivity, so the entry must keep that
        // class name.
        assertEquals(app.getPackageName() + ".wxapi.WXEntryActivity", sent.getComponent().getClassName());
        // Finishing shows that the entry handled the message and closed.
        return Robolectric.buildActivity(WXEntryActivity.class, sent).create().get().isFinishing();
    }

    @Test
    public void loginResponseKeepsTheCodeOnlyOnSuccess() {
        // A cancelled login leaves the result null even though a code was sent.
        SendAuth.Resp failed = new SendAuth.Resp();
        failed.errCode = BaseResp.ErrCode.ERR_USER_CANCEL;
        failed.code = "bad";
        assertTrue(respond(failed));
        assertNull(WxResponseHandler.getInstance(app).result);

        SendAuth.Resp ok = new SendAuth.Resp();
        ok.errCode = BaseResp.ErrCode.ERR_OK;
        ok.code = "C1";
        assertTrue(respond(ok));
        assertEquals("C1", WxResponseHandler.getInstance(app).result);
    }

    @Test
    public void subscribeResponseKeepsTheOpenIdWhateverTheError() {
        ShowMessageFromWX.Req req = new ShowMessageFromWX.Req();
        req.message = new WXMediaMessage(new WXAppExtendObject());
        // The openid is kept even though ret is -2.
        req.message.messageExt = "weixin://r?wx_internal_resptype=subscribemessage&openid=o1&ret=-2";
        Bundle bundle = new Bundle();
        req.toBundle(bundle);
        assertTrue(respond(bundle));
        assertEquals("o1", WxResponseHandler.getInstance(app).result);
    }
}
