package com.htc.packageinstallerforvr.permission;

/**
 * Handed to IPermission.requestPermissions / requestPermissionsWithPackage; the package installer
 * answers the request through it, one grant result (PackageManager.PERMISSION_GRANTED or
 * PERMISSION_DENIED) per permission name.
 */
oneway interface IPermissionCallback {
    void onRequestPermissionsResult(int requestCode, in String[] permissions, in int[] grantResults);
}
