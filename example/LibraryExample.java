/*
 * Drives the permission library and the WeChat login in one Robolectric test, printing what each
 * callback receives instead of asserting anything. The permission request starts a prompt activity
 * for result. The test idles the main looper, reads that prompt back, grants CAMERA on the shadow
 * application, then delivers a result carrying the names and grant results. For login it loads
 * ExcConfig, registers the app id and then runs two rounds, one with error code 0 and one with -2.
 * Each round starts a login and then builds WechatBaseActivity with an answer intent that carries
 * that code and the state of the request just sent.
 */
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.base.permission.PermissionHelper;
import com.base.permission.PermissionUtils;
import com.base.permission.callback.GrantCallback;
import com.solritor.core.runtime.ExcConfig;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.WXApiStandIn;
import com.valdera.wechatlib.utils.AppConfig;
import com.valdera.wechatlib.utils.WechatBaseActivity;
import com.valdera.wechatlib.utils.WechatLoginManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import java.util.List;

/**
 * The host app's part for the permission library and the WeChat login, under Robolectric:
 * mvn -q -B test -Dtest=LibraryExample
 * The example plays the system's permission prompt (the user grants) and WeChat's answer.
 */
@RunWith(RobolectricTestRunner.class)
public class LibraryExample {

    @Test
    public void run() {
        final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        final String[] camera = {Manifest.permission.CAMERA};
        // onPermissionGranted gets the permissions still refused; onPermissionDenied means none
        // is left to ask for.
        PermissionHelper.requestPermissions(activity, camera, new GrantCallback() {
            public void onPermissionGranted(List<String> refused) {
                System.out.println("permission: refused " + refused);
            }

            public void onPermissionDenied() {
                System.out.println("permission: nothing left to ask, granted="
                        + PermissionUtils.hasAllPermissions(activity, camera));
            }
        });
        // Idling the main looper runs what the request posted, so the prompt activity has been
        // started before the next line reads it back.
        shadowOf(Looper.getMainLooper()).idle();
        ShadowActivity.IntentForResult prompt = shadowOf(activity).getNextStartedActivityForResult();
        System.out.println("permission: system prompt " + prompt.intent.getAction());
        // The grant is made on the shadow application before the result is delivered, so a
        // hasAllPermissions check made inside a callback sees CAMERA as granted.
        shadowOf(activity.getApplication()).grantPermissions(camera);
        // The names array and the results array pair by index; 0 is the value of
        // PackageManager.PERMISSION_GRANTED, so the one requested permission comes back granted.
        shadowOf(activity).receiveResult(prompt.intent, Activity.RESULT_OK, new Intent()
                .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES", camera)
                .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_RESULTS", new int[]{0}));

        // the SDK loads its settings at start (AppInitializer); AppConfig.APP_ID comes from them
        ExcConfig.load(activity.getApplication(), activity.getPackageName());
        // Registration uses the id that is readable only after ExcConfig.load above, and it comes
        // before any login call.
        WechatLoginManager.register(activity, AppConfig.APP_ID);
        // One full login round trip per error code, each with a fresh callback, so the two answers
        // are printed separately.
        for (int errCode : new int[]{0, -2}) {
            WechatLoginManager.login(activity, AppConfig.APP_ID, new WechatLoginManager.LoginCallback() {
                public void onSuccess(String code) {
                    System.out.println("wechat: logged in, code=" + code);
                }

                public void onError(String errorMsg) {
                    System.out.println("wechat: error " + errorMsg);
                }
            });
            // WeChat answers the app's callback activity with the state that login() sent
            Intent answer = new Intent(activity, WechatBaseActivity.class)
                    .putExtra(WXApiStandIn.EXTRA_ERR_CODE, errCode)
                    .putExtra(WXApiStandIn.EXTRA_STATE, ((SendAuth.Req) WXApiStandIn.lastReq).state)
                    .putExtra(WXApiStandIn.EXTRA_CODE, "code-from-wechat");
            // Only create() is called, so the answer reaches the activity through its onCreate
            // step alone, without start or resume.
            Robolectric.buildActivity(WechatBaseActivity.class, answer).create();
        }
    }
}
