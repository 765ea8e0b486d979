// Stand-in for the WeChat OpenSDK (com.tencent.mm.opensdk), which no registry serves.
package com.tencent.mm.opensdk.openapi;

import android.content.Context;
import android.content.Intent;

import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelmsg.SendAuth;

/**
 * The IWXAPI that WXAPIFactory gives. Nothing is sent anywhere: sendReq only records the request
 * in {@link #lastReq}, and an answer exists only when someone builds the intent that
 * handleIntent reads (errCode, state and code under the EXTRA_* names below). It never logs
 * anyone in by itself.
 */
public class WXApiStandIn implements IWXAPI {
    /** int extra: the answer's errCode. Its presence is what marks an intent as an answer. */
    public static final String EXTRA_ERR_CODE = "wxstandin.errCode";
    /** String extra: the state of SendAuth.Resp. */
    public static final String EXTRA_STATE = "wxstandin.state";
    /** String extra: the authorisation code of SendAuth.Resp. */
    public static final String EXTRA_CODE = "wxstandin.code";

    /**
     * The last non-null request passed to sendReq by any instance, registered or not; null until
     * then.
     */
    public static volatile BaseReq lastReq;

    private boolean registered;

    /**
     * The context, app id and signature flag are accepted and not used.
     */
    WXApiStandIn(Context context, String appId, boolean checkSignature) {
    }

    /**
     * Registers this instance. A null or empty app id is refused.
     */
    @Override
    public boolean registerApp(String appId) {
        if (appId == null || appId.length() == 0) {
            return false;
        }
        registered = true;
        return true;
    }

    /**
     * Records the request, then answers whether it counts as sent: true once registerApp has
     * succeeded on this instance.
     */
    @Override
    public boolean sendReq(BaseReq req) {
        if (req == null) {
            return false;
        }
        lastReq = req;
        // Answers true once registered although nothing reaches WeChat, whereas the OpenSDK's
        // sendReq hands the request to the WeChat app.
        return registered;
    }

    /**
     * An intent with EXTRA_ERR_CODE becomes a SendAuth.Resp (errCode, state, code) passed to
     * handler.onResp. A null intent or handler, or an intent without that extra, gives false and
     * no call.
     */
    @Override
    public boolean handleIntent(Intent intent, IWXAPIEventHandler handler) {
        if (intent == null || handler == null || !intent.hasExtra(EXTRA_ERR_CODE)) {
            return false;
        }
        // Always builds a SendAuth.Resp and never calls onReq, whereas the OpenSDK picks the
        // request or response type from what WeChat sends.
        SendAuth.Resp resp = new SendAuth.Resp();
        resp.errCode = intent.getIntExtra(EXTRA_ERR_CODE, 0);
        resp.state = intent.getStringExtra(EXTRA_STATE);
        resp.code = intent.getStringExtra(EXTRA_CODE);
        handler.onResp(resp);
        return true;
    }
}
