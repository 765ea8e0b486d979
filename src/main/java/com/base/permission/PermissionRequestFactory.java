/*
 * Creates PermissionTask objects by choosing two things: a handler, RationaleDialogRequest or
 * DirectPermissionRequest, and a task kind, PersistentTask or TransientTask. createRequest and
 * createDefaultRequest decide by the ROM checks in PermissionUtils, and buildRequest decides by
 * explicit flags. PermissionRequestBuilder checks its inputs before calling buildRequest. The
 * factory also reads the permissions declared in the app's manifest.
 */
package com.base.permission;

import android.content.Context;
import android.content.pm.PackageManager;
import android.util.Log;

import com.base.permission.callback.PermissionHandler;
import com.base.permission.request.BasePermissionRequest;
import com.base.permission.request.DirectPermissionRequest;
import com.base.permission.request.RationaleDialogRequest;
import com.base.permission.request.task.PermissionTask;
import com.base.permission.request.task.PersistentTask;
import com.base.permission.request.task.TransientTask;

public class PermissionRequestFactory {
    public static PermissionTask createRequest(PermissionHandler permissionHandler, Context context, int type, String[] permissions) {
        // isCustomRom returns false, so this returns a TransientTask.
        return PermissionUtils.isCustomRom(context) ? new PersistentTask(permissionHandler, type, permissions) : new TransientTask(permissionHandler, type, permissions);
    }

    public static PermissionTask createDefaultRequest(Context context, int type, String[] permissions) {
        // isSpecialRom returns false, so the handler is a DirectPermissionRequest.
        PermissionHandler handler = PermissionUtils.isSpecialRom(context) ? new RationaleDialogRequest() : new DirectPermissionRequest();
        return createRequest(handler, context, type, permissions);
    }

    public static PermissionTask createBasicRequest(Context context, int type, String[] permissions) {
        return createRequest(new RationaleDialogRequest(), context, type, permissions);
    }

    public static PermissionTask buildRequest(Context context, boolean sdkWindowFirst, boolean isForce, int type, String[] permissions) {
        // Example: sdkWindowFirst=true and isForce=false give a TransientTask with a
        // RationaleDialogRequest handler.
        BasePermissionRequest handler = sdkWindowFirst ? new RationaleDialogRequest() : new DirectPermissionRequest();
        return isForce ? new PersistentTask(handler, type, permissions) : new TransientTask(handler, type, permissions);
    }

    public static String[] getRequestedPermissions(Context context) {
        try {
            // GET_PERMISSIONS fills requestedPermissions. That field can still be null when the
            // manifest declares none. A failed lookup returns null.
            return context.getPackageManager().getPackageInfo(context.getPackageName(), PackageManager.GET_PERMISSIONS).requestedPermissions;
        } catch (PackageManager.NameNotFoundException e) {
            Log.e("LManager", e.getMessage());
            return null;
        }
    }

    public static class PermissionRequestBuilder {
        private String[] permissions;
        private Context context;
        private int type;
        private boolean sdkWindowFirst = false;
        private boolean forced = false;

        PermissionRequestBuilder(Context context) {
            this.context = context;
            // -1 marks the type as unset and build rejects it, so setType(-1) also counts as
            // unset.
            this.type = -1;
        }

        PermissionRequestBuilder setForced(boolean forced) {
            this.forced = forced;
            return this;
        }

        PermissionRequestBuilder setSdkWindowFirst(boolean sdkWindowFirst) {
            this.sdkWindowFirst = sdkWindowFirst;
            return this;
        }

        PermissionRequestBuilder setType(int type) {
            this.type = type;
            return this;
        }

        PermissionRequestBuilder setPermissions(String[] permissions) {
            this.permissions = permissions;
            return this;
        }

        PermissionTask build() throws Exception {
            // permissions is checked before type, so when both are missing the message names the
            // permissions. An empty array passes this check.
            if (this.permissions == null) {
                throw new Exception("must has permission");
            } else if (this.type == -1) {
                throw new Exception("must has type");
            } else {
                return PermissionRequestFactory.buildRequest(this.context, this.sdkWindowFirst, this.forced, this.type, this.permissions);
            }
        }
    }
}
