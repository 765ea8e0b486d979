package com.base.permission.callback;

import java.util.List;

/**
 * 每次权限申请处理一条权限，并通知继续
 */
public interface GrantCallback {
    /**
     * The request classes here never read the granted list; any grant just moves the flow on.
     */
    void onPermissionGranted(List<String> grantedPermissions);

    void onPermissionDenied();
}
