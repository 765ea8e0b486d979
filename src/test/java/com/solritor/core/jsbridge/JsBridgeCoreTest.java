package com.solritor.core.jsbridge;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.solritor.core.SdkCore;
import com.solritor.inland.excitation.Excitation;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.HashMap;

@RunWith(RobolectricTestRunner.class)
public class JsBridgeCoreTest {

    @Test
    public void withoutRuleScriptInitFailsAndRuleCallsSayInitNotCalled() {
        Activity activity = Robolectric.setupActivity(Activity.class);
        Excitation.init(activity.getApplication());
        Excitation.initSdk(activity, null);
        assertTrue(RulePage.event("RuleManagerInitFailed"));

        final String[] error = {null};
        SdkCore.getInstance().callRuleWithResult("triggerRoute", new HashMap<String, Object>(), 8, new SdkCore.ResultCallback() {
            @Override
            public void onSuccess(String data) {
            }

            @Override
            public void onFailure(String e) {
                error[0] = e;
            }
        });
        assertEquals("JavascriptCore init not called", error[0]);
    }
}
