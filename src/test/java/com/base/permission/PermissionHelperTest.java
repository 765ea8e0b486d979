package com.base.permission;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.provider.Settings;

import com.base.permission.callback.DenyWithSettingsCallback;
import com.base.permission.callback.GrantCallback;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.util.Arrays;
import java.util.List;

/**
 * The requests go out through PermissionFragment as the system's permission intent; the tests
 * answer it as the system would. A task's DenyCallback.onDenied is its end signal, also after a
 * grant. Each test uses its own type: PermissionTask drops a repeat of one type within a second.
 */
@RunWith(RobolectricTestRunner.class)
public class PermissionHelperTest {
    private static final String[] CAMERA = {"android.permission.CAMERA"};
    private static final String NAMES = "android.content.pm.extra.REQUEST_PERMISSIONS_NAMES";
    private static final String RESULTS = "android.content.pm.extra.REQUEST_PERMISSIONS_RESULTS";

    private ActivityController<Activity> controller;
    private Activity activity;
    private final StringBuilder events = new StringBuilder();
    private final DenyWithSettingsCallback callback = new DenyWithSettingsCallback() {
        public void onOpenSettings() { events.append("settings;"); }
        public void onDenied() { events.append("denied;"); }
    };

    @Before
    public void setUp() {
        controller = Robolectric.buildActivity(Activity.class).setup();
        activity = controller.get();
    }

    /** Plays the system: answers the pending permission request with one result for all. */
    private void answer(int result) {
        shadowOf(Looper.getMainLooper()).idle();
        ShadowActivity.IntentForResult request = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(10001, request.requestCode);
        String[] names = request.intent.getStringArrayExtra(NAMES);
        int[] results = new int[names.length];
        Arrays.fill(results, result);
        if (result == PackageManager.PERMISSION_GRANTED) {
            shadowOf(activity.getApplication()).grantPermissions(names);
        }
        shadowOf(activity).receiveResult(request.intent, Activity.RESULT_OK,
                new Intent().putExtra(NAMES, names).putExtra(RESULTS, results));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Records what a GrantCallback hears: onPermissionGranted gets the refused ones, onPermissionDenied says none was. */
    private GrantCallback recorder(final String name) {
        return new GrantCallback() {
            public void onPermissionGranted(List<String> p) { events.append(name).append(" refused ").append(p).append(';'); }
            public void onPermissionDenied() { events.append(name).append(" granted;"); }
        };
    }

    @Test
    public void alreadyGrantedAnswersAtOnce() {
        shadowOf(activity.getApplication()).grantPermissions(CAMERA);
        PermissionHelper.requestPermissions(activity, CAMERA, recorder("camera"));
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(shadowOf(activity).peekNextStartedActivityForResult());
        assertFalse(PermissionUtils.isAskOnce(activity));
        assertEquals("camera granted;", events.toString());
    }

    @Test
    public void anAnswerReachesTheCallbackOfItsOwnRequest() {
        PermissionDelegate.requestPermissions(activity, recorder("camera"), CAMERA);
        shadowOf(Looper.getMainLooper()).idle();
        String[] audio = {"android.permission.RECORD_AUDIO"};
        shadowOf(activity.getApplication()).grantPermissions(audio);
        PermissionDelegate.requestPermissions(activity, recorder("audio"), audio);
        answer(PackageManager.PERMISSION_DENIED);
        assertEquals("audio granted;camera refused [android.permission.CAMERA];", events.toString());
    }

    @Test
    public void grantEndsTheTaskWithoutDialog() {
        PermissionRequestFactory.createDefaultRequest(activity, PermissionDelegate.TYPE_VISITOR, CAMERA)
                .askPermission(activity, callback);
        assertTrue(PermissionUtils.isAskOnce(activity));
        answer(PackageManager.PERMISSION_GRANTED);
        assertEquals("denied;", events.toString());
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        assertFalse(PermissionUtils.isHasRefused(activity));
    }

    @Test
    public void denyShowsTheRationaleDialog() {
        shadowOf(activity.getPackageManager()).setShouldShowRequestPermissionRationale("android.permission.WRITE_EXTERNAL_STORAGE", true);
        PermissionRequestFactory.createDefaultRequest(activity, PermissionDelegate.TYPE_ACCOUNT, CAMERA)
                .askPermission(activity, callback);
        answer(PackageManager.PERMISSION_DENIED);
        assertTrue(PermissionUtils.isHasRefused(activity));
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        assertEquals("", events.toString());
        dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("denied;", events.toString());
    }

    @Test
    public void denyWithSettingsOpensAppSettingsAndEndsWhenGrantedThere() {
        PermissionRequestFactory.createDefaultRequest(activity, PermissionDelegate.TYPE_IMG, CAMERA)
                .askPermission(activity, callback);
        answer(PackageManager.PERMISSION_DENIED);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(shadowOf(dialog).getMessage().toString().contains("settings"));
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Intent settings = shadowOf(activity).getNextStartedActivity();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.getAction());
        assertEquals("package:" + activity.getPackageName(), settings.getDataString());
        assertTrue(dialog.isShowing());

        shadowOf(activity.getApplication()).grantPermissions(CAMERA);
        controller.pause().resume();
        assertFalse(dialog.isShowing());
        assertEquals("denied;", events.toString());
    }

    @Test
    public void fileUriIsTheFileProvidersContentUri() {
        File file = new File(activity.getFilesDir(), "share/report.txt");
        Intent intent = new Intent(Intent.ACTION_VIEW);
        assertEquals("content://com.qwerui.mars.brf.fileProvider/files/share/report.txt",
                FileUriHelper.getFileUri(intent, file, activity).toString());
        assertEquals(Intent.FLAG_GRANT_READ_URI_PERMISSION, intent.getFlags());
    }

    @Test
    public void persistentRationaleRefusedTellsTheSettingsCallback() {
        PermissionRequestFactory.buildRequest(activity, true, true, PermissionDelegate.TYPE_UPLOAD, CAMERA)
                .askPermission(activity, callback);
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("settings;", events.toString());
    }
}
