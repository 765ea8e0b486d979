/*
 * Base for one permission request. It binds itself to its handler, builds or reuses a
 * PermissionOptions config, and gates requests before handing them to the subclass's
 * performRequest. askPermission is the entry point: it drops a repeat of the same type within one
 * second, and it skips types already asked or fully granted. checkAndRequest is the re-check path
 * used after a system prompt and skips those gates. The timing fields are static, so they are
 * shared by every task.
 */
package com.base.permission.request.task;

import android.content.Context;

import com.base.permission.PermissionDelegate;
import com.base.permission.PermissionOptions;
import com.base.permission.PermissionUtils;
import com.base.permission.callback.DenyCallback;
import com.base.permission.callback.DenyWithSettingsCallback;
import com.base.permission.callback.PermissionHandler;
import com.base.permission.request.DirectPermissionRequest;
import com.base.util.Logger;

/**
 * 代表权限任务
 */
public abstract class PermissionTask {

    private String[] permissions;

    protected PermissionHandler handler;

    private PermissionOptions config;

    private int type;

    public PermissionOptions getConfig() {
        return config;
    }

    public void setConfig(PermissionOptions config) {
        this.config = config;
    }

    public String[] getPermissions() {
        return permissions;
    }

    public PermissionHandler getHandler() {
        return handler;
    }

    public int getType() {
        return type;
    }

    /**
     * Registers itself with the handler before anything else, so the handler must be non-null and
     * serve only this task.
     */
    public PermissionTask(PermissionHandler handler, int type, String[] permissions) {
        this.permissions = permissions;
        this.handler = handler;
        this.handler.setTask(this);
        this.type = type;

        this.config = PermissionUtils.getConfig();
        // Reuses the shared config only when it was built for this type; a stored config of
        // another type is replaced by a fresh one for these permissions. Direct handlers get
        // sdkWindowFirst false; every other handler gets true.
        if (config == null || (config != null && config.getType() != type)) {
            this.config = new PermissionOptions();
            this.config.setPermissionName(permissions);
            if (handler instanceof DirectPermissionRequest) {
                this.config.setSdkWindowFirst(false);
            } else {
                this.config.setSdkWindowFirst(true);
            }
            this.config.setType(type);
        }
    }

    /**
     * Static, so the guard spans all instances: only a repeat of the last requested type is
     * dropped, and a different type passes at once.
     */
    private static long lastRequestTime = -1;
    private static long lastRequestType = -1;
    public static int requestCount = 0;

    public void askPermission(final Context context, final DenyCallback callback) {
        long costTime = System.currentTimeMillis() - lastRequestTime;
        Logger.log("askPermission-costTime:" + costTime);
        Logger.log("askPermission-askType:" + type);
        Logger.log("askPermission-return111");
        // 同一类型的请求在1秒内重复发起时忽略
        if (lastRequestTime != -1 && (lastRequestType == type) && costTime < 1000) {
            Logger.log("askPermission-return222");
            return;
        }
        Logger.log("askPermission-return333");
        // Updated only after the guard passes. For example, with calls at 0, 600 and 1200 ms for
        // one type, 600 is dropped (600 < 1000) and 1200 passes (1200 ms since 0). A dropped call
        // gets no callback at all.
        lastRequestTime = System.currentTimeMillis();
        lastRequestType = type;

        // The wrapper forwards to the caller's callback and keeps the settings variant visible to
        // instanceof checks such as the Refuse button's.
        DenyCallback wrapperCallback;
        if (callback instanceof DenyWithSettingsCallback) {
            wrapperCallback = new DenyWithSettingsCallback() {

                @Override
                public void onOpenSettings() {
                    ((DenyWithSettingsCallback)callback).onOpenSettings();
                }

                @Override
                public void onDenied() {
                    callback.onDenied();
                }
            };
        } else {
            wrapperCallback = new DenyCallback() {

                @Override
                public void onDenied() {
                    callback.onDenied();
                }
            };
        }

        try {
            // Requests only when some permission is missing and this type has not been asked
            // before; otherwise the caller gets onDenied at once.
            if (!PermissionUtils.hasAllPermissions(context, permissions) && !PermissionUtils.isAskedForType(context, type)) {
                // Resets the shared PermissionDelegate.requestCounter to zero for a new round.
                PermissionDelegate.requestCounter.set(0);
                performRequest(context, wrapperCallback);
            } else {
                callback.onDenied();
            }
        } catch (Exception e) {
            // Exceptions are logged and swallowed, so in that case the callback is never called.
            Logger.logException(e);
            e.getMessage();
            PermissionUtils.stackTraceToString(e);
        }
    }


    /**
     * Re-check entry with no timing or asked-before gate; the caller's callback is passed on
     * unwrapped.
     */
    public void checkAndRequest(Context context, DenyCallback callback) {
        try {
            if (!PermissionUtils.hasAllPermissions(context, permissions)) {
                performRequest(context, callback);
            } else {
                callback.onDenied();
            }
        } catch (Exception e) {
            Logger.logException(e);
            e.getMessage();
            PermissionUtils.stackTraceToString(e);
        }
    }

    /**
     * Both subclasses shown hand this straight to the handler's requestPermission.
     */
    abstract void performRequest(Context context, final DenyCallback callback);
}
