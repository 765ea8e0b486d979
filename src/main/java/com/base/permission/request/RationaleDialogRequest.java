/*
 * Shows a custom rationale AlertDialog whose title comes from the task's permissions and whose
 * message comes from its type. On Allow, it starts the system request through PermissionHelper.
 * Persistent tasks get a dialog whose Allow re-checks through a fresh basic request and whose
 * Refuse prefers onOpenSettings; Refuse is left out when PermissionUtils.isNotObbType is false.
 * Other tasks get a dialog where every outcome ends in onDenied. Both dialogs consume key events
 * and cannot be cancelled, so a button press is the only way out.
 */
package com.base.permission.request;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.KeyEvent;

import com.base.permission.PermissionDelegate;
import com.base.permission.PermissionHelper;
import com.base.permission.PermissionRequestFactory;
import com.base.permission.PermissionUtils;
import com.base.permission.callback.DenyCallback;
import com.base.permission.callback.DenyWithSettingsCallback;
import com.base.permission.callback.GrantCallback;
import com.base.permission.request.task.PersistentTask;
import com.base.util.ResourceUtils;

import java.util.List;

/**
 * 权限请求的显示自定义dialog请求
 */
public class RationaleDialogRequest extends BasePermissionRequest {

    @Override
    public void askPermission(final Context context, final DenyCallback callback) {
        // Persistent tasks take the branch that re-checks after the system prompt; all other tasks
        // take the one-shot branch.
        boolean isKeepPopUp = getTask() instanceof PersistentTask;
        final int type = getTask().getType();
        String title = PermissionUtils.getRationaleTitle(context, getTask().getPermissions());
        String message = PermissionUtils.getRationaleMessage(context, type);

        String allow, refuse;
        // Button labels are looked up by resource name at runtime through ResourceUtils.
        allow = ResourceUtils.getString(context, "ads_permission_allow");
        refuse = ResourceUtils.getString(context, "ads_permission_refuse");

        if (isKeepPopUp) {
            AlertDialog.Builder builder = new AlertDialog.Builder(context, android.R.style.Theme_Material_Light_Dialog_Alert);
            builder.setTitle(title)
                    .setMessage(message)
                    .setPositiveButton(allow, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {

                            PermissionHelper.requestPermissions(context, getTask().getPermissions(), new GrantCallback() {
                                @Override
                                public void onPermissionGranted(List<String> refusedPermissions) {
                                    // The answer itself is ignored: a new basic request for the
                                    // same type and permissions runs its checkAndRequest with the
                                    // caller's callback.
                                    PermissionRequestFactory.createBasicRequest(context, type, getTask().getPermissions()).checkAndRequest(context, callback);
                                }

                                @Override
                                public void onPermissionDenied() {
                                    callback.onDenied();
                                }
                            });
                        }
                    }).setOnKeyListener(new DialogInterface.OnKeyListener() {

                @Override
                public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                    // Returning true consumes every key, Back included, so together with
                    // setCancelable(false) the dialog can only be left through a button.
                    return true;
                }
            }).setCancelable(false);

            // When this is false, no negative button is added and the persistent dialog offers
            // only Allow.
            if (PermissionUtils.isNotObbType(type)) {
                builder.setNegativeButton(refuse, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Callers that can open system settings get onOpenSettings instead of
                        // onDenied.
                        if (callback instanceof DenyWithSettingsCallback) {
                            ((DenyWithSettingsCallback) callback).onOpenSettings();
                        } else {
                            callback.onDenied();
                        }
                    }
                });
            }
            AlertDialog dialog = builder.create();
            dialog.show();
            // For TYPE_OBB the decor view is raised after show(), once the dialog window is up.
            if (type == PermissionDelegate.TYPE_OBB) {
                dialog.getWindow().getDecorView().bringToFront();
            }
            // Called after show(), once the dialog's views have been built.
            PermissionUtils.fixDialogSingleLine(context, dialog);
            if (type == PermissionDelegate.TYPE_OBB) {
                // Only a TYPE_OBB dialog from this persistent branch is stored in currentDialog. The
                // other branch never sets it.
                PermissionDelegate.currentDialog = dialog;
            }
        } else {
            // One-shot branch: every path ends in onDenied, so the caller's single callback marks
            // the end of the attempt.
            AlertDialog.Builder builder = new AlertDialog.Builder(context, android.R.style.Theme_Material_Light_Dialog_Alert);
            builder.setTitle(title)
                    .setMessage(message)
                    .setPositiveButton(allow, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            PermissionHelper.requestPermissions(context, getTask().getPermissions(), new GrantCallback() {
                                @Override
                                public void onPermissionGranted(List<String> refusedPermissions) {
                                    // Even a grant ends here with onDenied; this branch makes no
                                    // re-check.
                                    callback.onDenied();
                                }

                                @Override
                                public void onPermissionDenied() {
                                    callback.onDenied();
                                }
                            });
                        }
                    })
                    .setNegativeButton(refuse, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Refuse here always reports onDenied, even when the callback supports
                            // onOpenSettings.
                            callback.onDenied();
                        }
                    })
                    .setOnKeyListener(new DialogInterface.OnKeyListener() {

                        @Override
                        public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                            return true;
                        }
                    })
                    .setCancelable(false);

            AlertDialog dialog = builder.create();
            dialog.show();
            // Same decor-view raise after show() as in the persistent branch.
            if (type == PermissionDelegate.TYPE_OBB) {
                dialog.getWindow().getDecorView().bringToFront();
            }
            // Applied after show() for the same reason as in the persistent branch.
            PermissionUtils.fixDialogSingleLine(context, dialog);
        }
    }

}
