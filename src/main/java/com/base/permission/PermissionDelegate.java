/*
 * Routes runtime permission requests through a headless fragment on the activity, and shows the
 * dialog that sends the user to system settings. requestPermissions finds or adds a
 * PermissionFragment, which asks the system and answers the GrantCallback. showSettingDialog
 * builds an alert that cannot be cancelled. When its confirm button is pressed and permissions are
 * still missing, it opens settings and registers an app-wide lifecycle listener. On a later
 * activity resume with every permission granted, that listener closes the dialog and reports back.
 * The static dismissed flag is shared by all dialogs, and currentDialog holds only the latest
 * OBB-type one.
 */
package com.base.permission;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.app.Fragment;
import android.app.FragmentManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;

import com.base.permission.callback.DenyCallback;
import com.base.permission.callback.DenyWithSettingsCallback;
import com.base.permission.callback.GrantCallback;
import com.base.permission.jump.SettingsJumper;
import com.base.permission.request.task.PermissionTask;
import com.base.util.HandlerUtils;
import com.base.util.ResourceUtils;

import java.util.concurrent.atomic.AtomicInteger;

public class PermissionDelegate {
    private static final String FRAGMENT_TAG = "delegateFragment";
    /**
     * Type codes are distinct powers of two. In showSettingDialog they are compared with ==, and
     * only TYPE_OBB changes how the dialog behaves.
     */
    public static final int TYPE_VISITOR = 1;
    public static final int TYPE_OBB = 2;
    public static final int TYPE_IMG = 4;
    public static final int TYPE_ACCOUNT = 8;
    public static final int TYPE_SHOOT = 16;
    public static final int TYPE_UPLOAD = 32;
    /**
     * Reset to false each time showSettingDialog runs, and set true once a resume finds every
     * permission granted; after that, later resumes return early. Because it is static, a newer
     * dialog also resets it for any older listener still registered.
     */
    private static boolean dismissed = false;

    public static Runnable pendingRunnable;
    public static Dialog currentDialog;
    public static AtomicInteger requestCounter = new AtomicInteger(0);

    private static PermissionFragment getOrCreateFragment(Activity activity) {
        PermissionFragment fragment = null;
        // Returns null for a missing or finishing activity; callers then do nothing, and the
        // callback is never called.
        if (activity == null || activity.isFinishing()) {
            return fragment;
        }

        FragmentManager fragmentManager = activity.getFragmentManager();
        fragment = (PermissionFragment)fragmentManager.findFragmentByTag(FRAGMENT_TAG);
        if (fragment == null) {
            fragment = new PermissionFragment();
            // commitAllowingStateLoss does not attach the fragment at once, so the returned
            // fragment may not be attached yet. PermissionFragment queues requests until onAttach
            // in that case.
            fragmentManager.beginTransaction().add(fragment, FRAGMENT_TAG).commitAllowingStateLoss();
        }
        return fragment;
    }

    public static void requestPermissions(Activity activity, final GrantCallback callback, String[] permissions) {
        PermissionFragment fragment = getOrCreateFragment(activity);
        if(fragment != null)
            fragment.requestPermission(activity, callback, permissions);
    }

    public static void requestPermissionsFromFragment(Fragment fragment, GrantCallback callback, String[] permissions){
        // getActivity() is null when the fragment is not attached, and getOrCreateFragment turns
        // that into a silent no-op.
        requestPermissions(fragment.getActivity(), callback, permissions);
    }

    public static void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
    }

    public static void showSettingDialog(final Context context, PermissionTask task, final DenyCallback callback) {
        dismissed = false;

        final String[] permissions = task.getPermissions();
        int type = task.getType();
        task.getConfig();
        // The message is the rationale text, a CRLF, then the settings hint. The title is the same
        // whatever permissions are passed.
        String message = PermissionUtils.getRationaleMessage(context, type) + "\r\n";

        message = message + ResourceUtils.getString(context, "ads_permission_setting_content");

        String title = PermissionUtils.getRationaleTitle(context, permissions);

        String confirmText = ResourceUtils.getString(context, "ads_permission_setting_deauthorize");
        String cancelText = ResourceUtils.getString(context, "ads_permission_setting_cancel");
        // The positive listener is null here and is set after show(), because getButton returns
        // null until the dialog has been created. The key listener consumes every key, Back
        // included, so with setCancelable(false) the dialog closes only through its buttons or the
        // resume check.
        AlertDialog.Builder builder = (new AlertDialog.Builder(context, android.R.style.Theme_Material_Light_Dialog_Alert))
                .setTitle(title)
                .setMessage(message).setPositiveButton(confirmText, null)
                .setOnKeyListener(new DialogInterface.OnKeyListener() {
                    public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                        return true;
                    }
                })
                .setCancelable(false);

        // OBB-type dialogs get no cancel button, so the settings button is the only way out.
        if (PermissionUtils.isNotObbType(type)) {
            builder.setNegativeButton(cancelText, null);
        }

        final AlertDialog dialog = builder.create();
        dialog.show();
        // For OBB type the window's decor view is brought to the front, and the dialog is kept in
        // currentDialog.
        if (type == PermissionDelegate.TYPE_OBB) {
            View decorView = dialog.getWindow().getDecorView();
            decorView.bringToFront();
        }

        // The dialog's internal title and message views exist only once it has been created, so
        // this wrapping step runs after show().
        PermissionUtils.fixDialogSingleLine(context, dialog);

        if (type == TYPE_OBB) {
            currentDialog = dialog;
        }

        final Application.ActivityLifecycleCallbacks lifecycleCallbacks = new Application.ActivityLifecycleCallbacks() {
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
            }

            public void onActivityStarted(Activity activity) {
            }

            // Runs for any activity of the app, including the one resumed on return from settings.
            // When every permission is granted it closes the dialog, reports through
            // callback.onDenied(), and removes itself one second later. dismissed keeps it from
            // firing again in that second.
            public void onActivityResumed(final Activity activity) {
                if (dismissed) {
                    return;
                }

                boolean allGranted = PermissionUtils.hasAllPermissions(context, permissions);
                if (allGranted) {
                    dialog.dismiss();
                    callback.onDenied();
                    final Application.ActivityLifecycleCallbacks self = this;
                    Runnable unregisterTask = new Runnable() {
                        public void run() {
                            activity.getApplication().unregisterActivityLifecycleCallbacks(self);
                        }
                    };
                    HandlerUtils.postDelayed(unregisterTask, 1000L);
                    dismissed = true;
                }
            }

            public void onActivityPaused(Activity activity) {
            }

            public void onActivityStopped(Activity activity) {
            }

            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
            }

            public void onActivityDestroyed(Activity activity) {
            }
        };
        // Setting the listener on the button itself replaces the default auto-dismiss, so the
        // dialog stays open while the user is in settings.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                // If everything is already granted there is no trip to settings: the dialog closes
                // and reports at once. Otherwise the lifecycle listener waits for the return from
                // settings.
                boolean allGranted = PermissionUtils.hasAllPermissions(context, permissions);
                if (allGranted) {
                    if (dialog != null) {
                        dialog.dismiss();
                        callback.onDenied();
                    }

                } else {
                    // Taken off first, so a second press does not register it twice.
                    ((Application)context.getApplicationContext()).unregisterActivityLifecycleCallbacks(lifecycleCallbacks);
                    ((Application)context.getApplicationContext()).registerActivityLifecycleCallbacks(lifecycleCallbacks);
                    SettingsJumper.jumpToSettings(context);
                }
            }
        });
        if (PermissionUtils.isNotObbType(type)) {
            // The negative button exists only for non-OBB types.
            dialog.getButton(DialogInterface.BUTTON_NEGATIVE).setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {
                    // Cancel closes the dialog and calls onOpenSettings when the callback is a
                    // DenyWithSettingsCallback, or onDenied otherwise. It then removes the resume
                    // listener so a later return does not report a second time.
                    dialog.dismiss();
                    if (callback instanceof DenyWithSettingsCallback) {
                        ((DenyWithSettingsCallback)callback).onOpenSettings();
                    } else {
                        callback.onDenied();
                    }

                    ((Application)context.getApplicationContext()).unregisterActivityLifecycleCallbacks(lifecycleCallbacks);
                }
            });
        }

    }
}
