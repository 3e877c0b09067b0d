// Stand-in for CheckRequestPermissionsListener of SoulPermission (com.qw:soulpermission, not served here;
// "callbcak" is its own package name): the callback told that all permissions are granted, or which were refused.
package com.qw.soul.permission.callbcak;

import com.qw.soul.permission.bean.Permission;

public interface CheckRequestPermissionsListener {
    void onAllPermissionOk(Permission[] allPermissions);

    void onPermissionDenied(Permission[] refusedPermissions);
}
