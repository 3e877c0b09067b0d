// Stand-in for Permission of SoulPermission (com.qw:soulpermission, not served here): one permission's name
// and the system's answer to it, as SoulPermission reports them.
package com.qw.soul.permission.bean;

import android.content.pm.PackageManager;

public class Permission {
    public final String permissionName;
    public final int grantResult;

    public Permission(String permissionName, int grantResult) {
        this.permissionName = permissionName;
        this.grantResult = grantResult;
    }

    public boolean isGranted() {
        return grantResult == PackageManager.PERMISSION_GRANTED;
    }
}
