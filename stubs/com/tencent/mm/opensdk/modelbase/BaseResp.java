// Stand-in for the WeChat OpenSDK (com.tencent.mm.opensdk), which no registry serves.
package com.tencent.mm.opensdk.modelbase;

/**
 * An answer from WeChat, handed to IWXAPIEventHandler.onResp. errCode: 0 ok, -2 cancelled by the
 * user, -4 refused by the user.
 */
public abstract class BaseResp {
    /**
     * Only errCode exists here; the OpenSDK's BaseResp also has errStr, transaction, openId and
     * getType.
     */
    public int errCode;
}
