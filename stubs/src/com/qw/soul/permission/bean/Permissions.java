// Stand-in for SoulPermission's Permissions bean (com.qw.soul.permission.bean, not served):
// the permission names of one check-and-request.
package com.qw.soul.permission.bean;

public class Permissions {

    private final String[] names;

    private Permissions(String[] names) {
        this.names = names;
    }

    public static Permissions build(String... permissions) {
        return new Permissions(permissions.clone());
    }

    public String[] getPermissionsString() {
        return names.clone();
    }
}
