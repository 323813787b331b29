// Stand-in for SoulPermission's Permission bean (com.qw.soul.permission.bean, not served):
// one permission name with its grant result.
package com.qw.soul.permission.bean;

public class Permission {

    public final String permissionName;
    /** android.content.pm.PackageManager.PERMISSION_GRANTED or PERMISSION_DENIED. */
    public final int grantResult;

    public Permission(String permissionName, int grantResult) {
        this.permissionName = permissionName;
        this.grantResult = grantResult;
    }
}
