// Stand-in for the WeChat OpenSDK (com.tencent.mm.opensdk), which no registry serves.
package com.tencent.mm.opensdk.openapi;

import android.content.Intent;

import com.tencent.mm.opensdk.modelbase.BaseReq;

/**
 * The OpenSDK interface declares more methods than these, such as isWXAppInstalled.
 */
public interface IWXAPI {
    boolean registerApp(String appId);

    boolean sendReq(BaseReq req);

    /**
     * Reads a WeChat answer out of the intent and hands it to handler.onResp. Returns false when
     * the intent carries no answer.
     */
    boolean handleIntent(Intent intent, IWXAPIEventHandler handler);
}
