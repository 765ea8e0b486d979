/*
 * Static WeChat login helper. login registers the shared IWXAPI if needed, sends a SendAuth
 * request with a fresh random state, and stores the callback that WechatBaseActivity later reads.
 * consumeState accepts each state once. All state is static, so only one login is tracked at a
 * time.
 */
package com.valdera.wechatlib.utils;

import android.content.Context;
import android.util.Log;

import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.math.BigInteger;
import java.security.SecureRandom;

/**
 * 工具类，封装使用微信登录的一些操作，
 * 包括：
 * 1、注册微信登录APP
 * 2、实现登录操作
 */
public class WechatLoginManager {

    private static IWXAPI api;

    private static final SecureRandom RANDOM = new SecureRandom();

    /**
     * Last state sent by login; it is cleared once a matching response consumes it and replaced by
     * each new login.
     */
    private static String pendingState;

    /**
     * 注册App登录到微信
     */
    public static void register(Context context, String appId) {
        api = WXAPIFactory.createWXAPI(context, appId, true);
        api.registerApp(appId);
        Log.e("App", "微信注册");
    }

    /**
     * 实现微信登录的方法
     */
    public static void login(Context context, String appId, final LoginCallback callback) {
        // Creates and registers the API lazily when register() has not run.
        if (api == null) {
            register(context, appId);
        }
        final SendAuth.Req req = new SendAuth.Req();
        //授权读取用户信息
        req.scope = "snsapi_userinfo";
        //自定义信息
        pendingState = new BigInteger(130, RANDOM).toString(32);
        // 130 random bits written in base 32 give a state of at most 26 characters.
        req.state = pendingState;
        // Not sent (WeChat missing or the app not registered): the caller hears of it at once.
        if (!api.sendReq(req)) {
            callback.onError("登录请求发送失败");
            return;
        }
        // Stored only after a successful send, so a failed send leaves the previous callback in
        // place.
        WechatLoginManager.callback = callback;
    }

    //登录结果的回调接口
    public interface LoginCallback {

        void onSuccess(String code);

        void onError(String errorMsg);
    }

    private static LoginCallback callback;

    public static LoginCallback getCallback() {
        return callback;
    }

    /**
     * Synchronized so two responses with the same state can't both pass; a null or mismatched
     * state returns false.
     */
    static synchronized boolean consumeState(String state) {
        if (pendingState == null || !pendingState.equals(state)) {
            return false;
        }
        pendingState = null;
        return true;
    }
}
