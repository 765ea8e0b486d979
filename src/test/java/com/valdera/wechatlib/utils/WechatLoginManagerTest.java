package com.valdera.wechatlib.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;

import com.solritor.core.runtime.ExcConfig;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.WXApiStandIn;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.nio.file.Files;
import java.nio.file.Paths;

/** The tests play WeChat: its answer is the intent that reaches WechatBaseActivity. */
@RunWith(RobolectricTestRunner.class)
public class WechatLoginManagerTest {
    /**
     * Outcome log shared by the callback and the assertions; one test clears it between its cases.
     */
    private final StringBuilder events = new StringBuilder();
    private final WechatLoginManager.LoginCallback callback = new WechatLoginManager.LoginCallback() {
        public void onSuccess(String code) { events.append("ok:").append(code).append(';'); }
        public void onError(String msg) { events.append("error:").append(msg).append(';'); }
    };
    private Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        ExcConfig.load(app, app.getPackageName());
        // Registration comes after the settings are loaded and before every test's login.
        WechatLoginManager.register(app, AppConfig.APP_ID);
    }

    private String login() {
        WechatLoginManager.login(app, AppConfig.APP_ID, callback);
        // The state of the auth request just sent; answers must echo it.
        return ((SendAuth.Req) WXApiStandIn.lastReq).state;
    }

    private Activity answer(int errCode, String state, String code) {
        Intent intent = new Intent(app, WechatBaseActivity.class)
                .putExtra(WXApiStandIn.EXTRA_ERR_CODE, errCode)
                .putExtra(WXApiStandIn.EXTRA_STATE, state)
                .putExtra(WXApiStandIn.EXTRA_CODE, code);
        // Only create is run; finishing is read from the returned activity.
        return Robolectric.buildActivity(WechatBaseActivity.class, intent).create().get();
    }

    @Test
    public void loginAnsweredWithTheIssuedStateGivesTheCode() throws Exception {
        // The path is relative to the working directory, so the test must run from the module
        // root.
        String settings = new String(Files.readAllBytes(Paths.get("src/test/resources/settings/EXCFG.json")), "UTF-8");
        assertEquals(new JSONObject(settings).getString("wxAppID"), AppConfig.APP_ID);
        String state = login();
        assertEquals("snsapi_userinfo", ((SendAuth.Req) WXApiStandIn.lastReq).scope);
        assertTrue(answer(0, state, "code-1").isFinishing());
        assertEquals("ok:code-1;", events.toString());
    }

    @Test
    public void aLoginThatCannotBeSentFailsAtOnce() {
        WechatLoginManager.register(app, ""); // WeChat refuses the registration
        login();
        // Without a sent request the callback fails at once, with no answer needed.
        assertEquals("error:登录请求发送失败;", events.toString());
    }

    @Test
    public void staleOrRepeatedStateIsIgnored() {
        // Two logins: only the second state stays current.
        String first = login();
        String second = login();
        answer(0, first, "stale");
        answer(0, second, "code-2");
        // A repeated answer with the used state adds nothing.
        answer(0, second, "again");
        assertEquals("ok:code-2;", events.toString());
    }

    @Test
    public void refusalCancelAndOtherCodesGiveErrorWithToast() {
        // Each pair is an error code and the message expected in both the callback and the toast.
        String[][] cases = {{"-2", "用户取消登录"}, {"-4", "用户拒绝登录"}, {"-1", "未知错误"}};
        for (String[] c : cases) {
            events.setLength(0);
            assertTrue(answer(Integer.parseInt(c[0]), login(), null).isFinishing());
            assertEquals("error:" + c[1] + ";", events.toString());
            assertEquals(c[1], ShadowToast.getTextOfLatestToast());
        }
    }
}
