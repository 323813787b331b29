// Stand-in for SoulPermission's listener (com.qw.soul.permission.callbcak, the library's own
// spelling; not served): the outcome of SoulPermission.checkAndRequestPermissions.
package com.qw.soul.permission.callbcak;

import com.qw.soul.permission.bean.Permission;

public interface CheckRequestPermissionsListener {

    /** Every permission asked for is granted. */
    void onAllPermissionOk(Permission[] allPermissions);

    /** At least one permission stayed denied; only those are passed. */
    void onPermissionDenied(Permission[] refusedPermissions);
}
