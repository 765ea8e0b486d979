/*
 * Checks how a rule call through SdkCore fails: first when the SDK starts without the rule script
 * in its assets, then when the script exists but the page load fails while the call waits. The
 * callback keeps only the failure text, so each phase can assert it.
 */
package com.solritor.core.jsbridge;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.solritor.core.SdkCore;
import com.solritor.inland.excitation.Excitation;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.HashMap;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = RulePage.Recorder.class)
public class JsBridgeCoreTest {

    @Test
    public void ruleCallsFailWhenTheRuleScriptIsMissingOrItsPageFails() throws Exception {
        Activity activity = Robolectric.setupActivity(Activity.class);
        // Initialising without RulePage.start leaves the assets without the rule script, which the
        // logged RuleManagerInitFailed event confirms.
        Excitation.init(activity.getApplication());
        Excitation.initSdk(activity, null);
        assertTrue(RulePage.event("RuleManagerInitFailed"));

        // One-element array, so the anonymous callback can write the error into a local variable.
        final String[] error = {null};
        SdkCore.ResultCallback result = new SdkCore.ResultCallback() {
            @Override
            public void onSuccess(String data) {
            }

            @Override
            public void onFailure(String e) {
                error[0] = e;
            }
        };
        SdkCore.getInstance().callRuleWithResult("triggerRoute", new HashMap<String, Object>(), 8, result);
        assertEquals("JavascriptCore init not called", error[0]);

        // with the script, a call queued while the page loads fails when the page fails
        RulePage.start(activity);
        error[0] = null;
        SdkCore.getInstance().callRuleWithResult("triggerRoute", new HashMap<String, Object>(), 8, result);
        // Null here shows the call is held while the page is still loading instead of failing at
        // once.
        assertNull(error[0]);
        // Failing the load answers the queued call with the same message as a missing script.
        RulePage.failLoad();
        assertEquals("JavascriptCore init not called", error[0]);
    }
}
