/*
 * Plain holder for permission request settings: the type code, the force flag, whether the SDK
 * window comes first, and the permission names. It can export them as a map.
 */
package com.base.permission;

import java.util.HashMap;
import java.util.Map;

public class PermissionOptions {
    private int type;
    private boolean isForce;
    private boolean isSdkWindowFirst;
    private String[] permissionName;

    public boolean isForce() {
        return isForce;
    }

    public void setForce(boolean force) {
        isForce = force;
    }

    public boolean isSdkWindowFirst() {
        return isSdkWindowFirst;
    }

    public void setSdkWindowFirst(boolean sdkWindowFirst) {
        isSdkWindowFirst = sdkWindowFirst;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String[] getPermissionName() {
        return permissionName;
    }

    public void setPermissionName(String[] permissionName) {
        this.permissionName = permissionName;
    }

    /**
     * 转换成map
     */
    public Map toMap(){
        // Keys match the field names. The primitive values are autoboxed, and permissionName is
        // stored as the same array reference, so later changes to that array also show in the map.
        Map resultMap = new HashMap();
        resultMap.put("isForce",isForce);
        resultMap.put("isSdkWindowFirst",isSdkWindowFirst);
        resultMap.put("type", type);
        resultMap.put("permissionName",permissionName);
        return resultMap;
    }
}
