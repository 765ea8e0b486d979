/*
 * Receives WeChat SDK callbacks by passing its launching or new intent to an IWXAPI, which then
 * calls onResp. onResp maps the response code to a toast and to the static LoginCallback held by
 * WechatLoginManager, then finishes the activity. A success only reaches onSuccess when its state
 * matches the one login stored, and that state is accepted once. onCreate must run before
 * onNewIntent, because it creates wxApi.
 */
package com.valdera.wechatlib.utils;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.Toast;

import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

/**
 * 注意：此Activity并不是用来显示界面的信息，
 * 而是用来接收微信的回调,
 * 不管登录的结果如何，此Activity都会捕捉到，
 * 然后通过WechatLoginManager的回调返回结果
 */
public class WechatBaseActivity extends Activity implements IWXAPIEventHandler {

    private IWXAPI wxApi;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // This instance uses AppConfig.APP_ID, not the appId given to WechatLoginManager.login.
        wxApi = WXAPIFactory.createWXAPI(this, AppConfig.APP_ID, false);
        //处理Intent的数据，因为Intent里面包含回调的数据
        wxApi.handleIntent(getIntent(), this);
    }

    /**
     * 处理新Intent中的回调数据，然后关闭此Activity
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Keeps getIntent() returning the newest intent once the activity is reused.
        setIntent(intent);
        wxApi.handleIntent(intent, this);
        finish();
    }

    @Override
    public void onReq(BaseReq baseReq) {
    }

    @Override
    public void onResp(BaseResp baseResp) {
        //errCode:0-----登录成功 -2----取消登录 -4----用户拒绝登录
        switch (baseResp.errCode) {
            case -4:
                Toast.makeText(this, "用户拒绝登录", Toast.LENGTH_LONG).show();
                if (WechatLoginManager.getCallback() != null) {
                    WechatLoginManager.getCallback().onError("用户拒绝登录");
                }
                finish();
                break;
            case -2:
                Toast.makeText(this, "用户取消登录", Toast.LENGTH_LONG).show();
                if (WechatLoginManager.getCallback() != null) {
                    WechatLoginManager.getCallback().onError("用户取消登录");
                }
                finish();
                break;
            case 0:
                // Assumes a success response is the SendAuth.Resp answering the request sent by
                // login.
                SendAuth.Resp resp = (SendAuth.Resp) baseResp;
                // A state that doesn't match the pending one, or a repeat delivery after it was
                // consumed, closes the activity without calling the callback.
                if (!WechatLoginManager.consumeState(resp.state)) {
                    finish();
                    break;
                }
                //获取授权code，交给回调处理
                String code = resp.code;
                if (WechatLoginManager.getCallback() != null) {
                    WechatLoginManager.getCallback().onSuccess(code);
                }
                finish();
                break;
            // Every code other than 0, -2 and -4 lands here.
            default:
                Toast.makeText(this, "未知错误", Toast.LENGTH_LONG).show();
                if (WechatLoginManager.getCallback() != null) {
                    WechatLoginManager.getCallback().onError("未知错误");
                }
                finish();
                break;
        }
    }

}
