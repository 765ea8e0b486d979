/*
 * Task kind that the request classes check with instanceof to keep prompting. It marks its config
 * as forced and passes performRequest to the handler, which routes it to the settings dialog or
 * the persistent rationale.
 */
package com.base.permission.request.task;

import android.content.Context;

import com.base.permission.callback.DenyCallback;
import com.base.permission.callback.PermissionHandler;

public class PersistentTask extends PermissionTask {


    public PersistentTask(PermissionHandler handler, int type, String[] permissions) {
        super(handler, type, permissions);
        getConfig().setForce(true);
    }

    @Override
    void performRequest(final Context context, final DenyCallback callback) {
        handler.requestPermission(context, callback);
    }


}
