/*
 * Request strategy bound to one task through setTask. requestPermission picks the route, and
 * askPermission shows the actual prompt.
 */
package com.base.permission.callback;

import android.content.Context;

import com.base.permission.request.task.PermissionTask;

/**
 * 权限处理类
 */
public interface PermissionHandler {
    void requestPermission(Context context, DenyCallback callback);

    void setTask(PermissionTask task);

    void askPermission(Context context, DenyCallback callback);
}
