// Stand-in for the WeChat OpenSDK (com.tencent.mm.opensdk), which no registry serves.
package com.tencent.mm.opensdk.modelmsg;

import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;

/**
 * The login (authorisation) exchange: Req asks for a scope and carries the caller's state, Resp
 * brings the same state back with an authorisation code.
 */
public final class SendAuth {

    private SendAuth() {
    }

    /**
     * The OpenSDK's Req and Resp also have getType, checkArgs and Bundle conversion, which are
     * missing here.
     */
    public static class Req extends BaseReq {
        public String scope;
        public String state;
    }

    public static class Resp extends BaseResp {
        public String code;
        public String state;
    }
}
