package com.htc.packageinstallerforvr.permission;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.Manifest;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubs.RemoteBinder;
import stubs.packageinstaller.PermissionService;

@RunWith(RobolectricTestRunner.class)
public class IPermissionTest {
    private static final String READ = "com.htc.vr.core.server.VRDataRead";
    private static final String WRITE = "com.htc.vr.core.server.VRDataWrite";

    @Test
    public void requestsAreAnsweredThroughTheCallbackAndKept() throws Exception {
        String pkg = RuntimeEnvironment.getApplication().getPackageName();
        IPermission remote = IPermission.Stub.asInterface(
                new RemoteBinder(new PermissionService(RuntimeEnvironment.getApplication())));
        final List<String> answers = new ArrayList<>();
        IPermissionCallback callback = IPermissionCallback.Stub.asInterface(new RemoteBinder(
                new IPermissionCallback.Stub() {
                    @Override
                    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
                        answers.add(requestCode + " " + Arrays.toString(permissions) + " " + Arrays.toString(grantResults));
                    }
                }));

        assertTrue(remote.shouldGrantPermission(pkg, READ));
        assertFalse(remote.shouldGrantPermission(pkg, Manifest.permission.CAMERA));
        assertFalse(remote.isPermissionGranted(pkg, READ));

        remote.requestPermissions(pkg, new String[] {READ, Manifest.permission.CAMERA}, 42, callback);
        remote.requestPermissionsWithPackage(pkg, new String[] {WRITE}, callback);

        assertEquals(Arrays.asList("42 [" + READ + ", " + Manifest.permission.CAMERA + "] [0, -1]",
                "0 [" + WRITE + "] [0]"), answers);
        assertTrue(remote.isPermissionGranted(pkg, READ));
        assertFalse(remote.isPermissionGranted(pkg, Manifest.permission.CAMERA));
    }
}
