/*
 * Checks that a cancelled WeChat login ends the login activity. The test plays WeChat's answer by
 * starting WechatBaseActivity with error code -2 and the state of the request the login activity
 * sent. It then expects the cancel toast and the login activity finishing.
 */
package com.solritor.inland.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.solritor.inland.excitation.Excitation;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.WXApiStandIn;
import com.valdera.wechatlib.utils.WechatBaseActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class WXActivityTest {

    @Test
    public void aCancelledLoginGivesAToastAndFinishes() {
        Excitation.init(RuntimeEnvironment.getApplication());
        WXActivity wx = Robolectric.buildActivity(WXActivity.class).setup().get();
        // The state must be the one from the last sent request, or the answer would not match the
        // pending login.
        Intent answer = new Intent(RuntimeEnvironment.getApplication(), WechatBaseActivity.class)
                .putExtra(WXApiStandIn.EXTRA_ERR_CODE, -2)
                .putExtra(WXApiStandIn.EXTRA_STATE, ((SendAuth.Req) WXApiStandIn.lastReq).state);
        // Building the receiving activity is what delivers the answer.
        Robolectric.buildActivity(WechatBaseActivity.class, answer).setup();
        assertEquals("用户取消登录", Screens.toast());
        assertTrue(wx.isFinishing());
    }
}
