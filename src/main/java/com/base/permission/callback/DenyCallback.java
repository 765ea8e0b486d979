/*
 * Callback the permission flow invokes through onDenied whenever a request stops.
 */
package com.base.permission.callback;

/**
 * 拒绝回调，用来接口权限拒绝结果
 */
public interface DenyCallback {
    void onDenied();
}
