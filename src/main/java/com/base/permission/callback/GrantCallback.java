package com.base.permission.callback;

import java.util.List;

/**
 * 每次权限申请处理一条权限，并通知继续
 */
public interface GrantCallback {
    /**
     * Called with the permissions the user refused. The request classes here never read the list;
     * any answer just moves the flow on.
     */
    void onPermissionGranted(List<String> refusedPermissions);

    void onPermissionDenied();
}
