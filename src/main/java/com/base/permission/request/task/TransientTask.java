/*
 * One-shot task whose config is marked not forced; performRequest goes to the handler. Under
 * RationaleDialogRequest, every dialog outcome for it ends in onDenied.
 */
package com.base.permission.request.task;

import android.content.Context;

import com.base.permission.callback.DenyCallback;
import com.base.permission.callback.PermissionHandler;

/**
 * 该类仅代表一个授权任务
 */
public class TransientTask extends PermissionTask {


    public TransientTask(PermissionHandler handler, int type, String[] permissions) {
        super(handler, type, permissions);
        getConfig().setForce(false);
    }

    @Override
    void performRequest(Context context, final DenyCallback callback) {
        handler.requestPermission(context, callback);
    }


}
