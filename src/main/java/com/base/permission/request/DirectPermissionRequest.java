/*
 * Prompts straight away with the system permission request, with no custom dialog first. Any
 * answer from the user, grant or refusal, starts a re-check through a fresh basic request from
 * PermissionRequestFactory.
 */
package com.base.permission.request;

import android.content.Context;

import com.base.permission.PermissionHelper;
import com.base.permission.PermissionOptions;
import com.base.permission.PermissionRequestFactory;
import com.base.permission.PermissionUtils;
import com.base.permission.callback.DenyCallback;
import com.base.permission.callback.GrantCallback;

import java.util.List;

/**
 * 引导权限请求,直接拉起权限提示的
 */

public class DirectPermissionRequest extends BasePermissionRequest {

    @Override
    public void askPermission(final Context context, final DenyCallback callback) {
        // Captured before the asynchronous request, so that the same config can be restored when
        // the answer arrives.
        final PermissionOptions config = getTask().getConfig();
        PermissionHelper.requestPermissions(context, getTask().getPermissions(), new GrantCallback() {
            @Override
            public void onPermissionGranted(List<String> refusedPermissions) {
                // Restored before the factory call because the new task's constructor reads
                // PermissionUtils.getConfig and reuses it only when its type matches.
                PermissionUtils.setConfig(config);
                PermissionRequestFactory.createBasicRequest(context, getTask().getType(), getTask().getPermissions()).checkAndRequest(context, callback);
            }


            @Override
            public void onPermissionDenied() {
                callback.onDenied();
            }

        });
    }
}
