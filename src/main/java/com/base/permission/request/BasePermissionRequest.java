/*
 * Holds the task that the PermissionTask constructor binds through setTask, and routes each
 * request. Subclasses supply askPermission, which runs only when
 * PermissionUtils.shouldShowRationale is true. Without a rationale, the outcome depends on the
 * task's kind and type.
 */
package com.base.permission.request;

import android.content.Context;

import com.base.permission.PermissionDelegate;
import com.base.permission.PermissionUtils;
import com.base.permission.callback.DenyCallback;
import com.base.permission.callback.PermissionHandler;
import com.base.permission.request.task.PermissionTask;
import com.base.permission.request.task.PersistentTask;

/**
 * 基础权限请求
 */
public abstract class BasePermissionRequest implements PermissionHandler {

    /**
     * Set by the PermissionTask constructor before any request can run; requestPermission
     * dereferences it.
     */
    private PermissionTask task;


    public int mode = 1;

    public PermissionTask getTask() {
        return task;
    }

    @Override
    public void setTask(PermissionTask task) {
        this.task = task;
    }


    /**
     * When shouldShowRationale holds, the subclass's askPermission runs. Otherwise persistent
     * tasks and TYPE_IMG go to the settings dialog, and the rest end in onDenied.
     */
    @Override
    public void requestPermission(final Context context, final DenyCallback callback) {
        if (PermissionUtils.shouldShowRationale(context)) {
            askPermission(context, callback);
        } else {
            final int type = task.getType();
            // Persistent tasks get the settings dialog here whatever their type; only transient
            // tasks are split by type.
            if (task instanceof PersistentTask) {
                // 引导设置的
                PermissionDelegate.showSettingDialog(context, getTask(), callback);
            } else {
                if (type == PermissionDelegate.TYPE_IMG) {
                    PermissionDelegate.showSettingDialog(context, getTask(), callback);
                } else {
                    callback.onDenied();
                }
            }
        }
    }


}
