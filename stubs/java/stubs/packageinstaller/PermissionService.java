/*
 * Stand-in for the VR package installer's permission service
 * (com.htc.packageinstallerforvr.permission.IPermission): a request grants a package the permissions
 * its manifest asks for (uses-permission) and refuses the rest; it keeps what it granted and answers
 * each request through the caller's IPermissionCallback. The host installs it as
 * com.htc.packageinstallerforvr/.permission.PermissionService; an app binds it with an Intent for
 * COMPONENT and reaches it across processes, through stubs.RemoteBinder.
 */
package stubs.packageinstaller;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.RemoteException;

import com.htc.packageinstallerforvr.permission.IPermission;
import com.htc.packageinstallerforvr.permission.IPermissionCallback;

import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import stubs.RemoteBinder;

public class PermissionService extends IPermission.Stub {
    public static final ComponentName COMPONENT = new ComponentName("com.htc.packageinstallerforvr",
            "com.htc.packageinstallerforvr.permission.PermissionService");

    private final Context mContext;
    private final Map<String, Set<String>> mGranted = new HashMap<>();

    public PermissionService(Context context) {
        mContext = context;
    }

    public static void install(Application application) {
        shadowOf(application).setComponentNameAndServiceForBindServiceForIntent(new Intent().setComponent(COMPONENT),
                COMPONENT, new RemoteBinder(new PermissionService(application)));
    }

    @Override
    public void requestPermissionsWithPackage(String packName, String[] permissionName,
            IPermissionCallback callback) throws RemoteException {
        requestPermissions(packName, permissionName, 0, callback);
    }

    @Override
    public synchronized boolean isPermissionGranted(String packName, String permissionName) {
        Set<String> granted = mGranted.get(packName);
        return granted != null && granted.contains(permissionName);
    }

    @Override
    public boolean shouldGrantPermission(String packName, String permissionName) {
        try {
            PackageInfo info = mContext.getPackageManager().getPackageInfo(packName, PackageManager.GET_PERMISSIONS);
            return info.requestedPermissions != null
                    && Arrays.asList(info.requestedPermissions).contains(permissionName);
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    @Override
    public void requestPermissions(String callingPackage, String[] permissionNames, int requestCode,
            IPermissionCallback callback) throws RemoteException {
        int[] grantResults = new int[permissionNames.length];
        synchronized (this) {
            for (int i = 0; i < permissionNames.length; i++) {
                if (shouldGrantPermission(callingPackage, permissionNames[i])) {
                    if (!mGranted.containsKey(callingPackage)) {
                        mGranted.put(callingPackage, new HashSet<String>());
                    }
                    mGranted.get(callingPackage).add(permissionNames[i]);
                    grantResults[i] = PackageManager.PERMISSION_GRANTED;
                } else {
                    grantResults[i] = PackageManager.PERMISSION_DENIED;
                }
            }
        }
        if (callback != null) {
            callback.onRequestPermissionsResult(requestCode, permissionNames, grantResults);
        }
    }
}
