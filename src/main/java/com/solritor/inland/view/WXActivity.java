package com.solritor.inland.view;

import android.content.Context;
import android.os.Bundle;

import com.solritor.exc.client.b.ResponseDispatcher;
import com.solritor.inland.manager.UserManager;
import com.solritor.inland.model.AuthCode;
import com.solritor.inland.model.WechatUser;
import com.solritor.inland.net.PropertyApiClient;
import com.valdera.wechatlib.utils.AppConfig;
import com.valdera.wechatlib.utils.WechatLoginManager;

/**
 * The market entrance's WeChat step: logs in, binds the code on the server, marks the user bound
 * and the gift received, and finishes. An error gives a toast and finishes.
 */
public class WXActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        WechatLoginManager.login(this, AppConfig.APP_ID, new WechatLoginManager.LoginCallback() {
            @Override
            public void onSuccess(String code) {
                AuthCode authCode = new AuthCode();
                authCode.appId = AppConfig.APP_ID;
                authCode.code = code;
                PropertyApiClient.getInstance().bindWechat(authCode, new ResponseDispatcher.Listener<WechatUser>() {
                    @Override
                    public void onResult(ResponseDispatcher.ErrorInfo error, WechatUser data) {
                        if (error != null) {
                            fail(error.getMsg());
                            return;
                        }
                        UserManager.getInstance().setBindWechat(true);
                        getSharedPreferences("ElectronicCommerceDialog", Context.MODE_PRIVATE)
                                .edit().putBoolean("isReceived", true).apply();
                        finish();
                    }

                    @Override
                    public void onError(Throwable throwable) {
                        fail(String.valueOf(throwable.getMessage()));
                    }
                });
            }

            @Override
            public void onError(String errorMsg) {
                fail(errorMsg);
            }
        });
    }

    private void fail(String msg) {
        ToastUtils.showShort(this, msg);
        finish();
    }
}
