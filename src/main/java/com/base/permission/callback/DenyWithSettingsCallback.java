/*
 * Deny callback that can also open system settings; the rationale dialog's Refuse button prefers
 * onOpenSettings when it is offered.
 */
package com.base.permission.callback;

/**
 * 跳转到系统设置页面
 */

public interface DenyWithSettingsCallback extends DenyCallback{
    void onOpenSettings();
}
