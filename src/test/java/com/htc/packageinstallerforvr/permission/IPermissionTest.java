/*
 * Binds to the permission service under Robolectric and checks that a permission request is
 * answered through the AIDL callback. The answer carries the request code, the permissions in
 * request order and one grant result for each.
 */
package com.htc.packageinstallerforvr.permission;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.Looper;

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

    @Test
    public void requestIsAnsweredThroughTheCallback() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // The one-element array lets the anonymous ServiceConnection hand the bound interface back
        // to the test.
        final IPermission[] remote = new IPermission[1];
        app.bindService(new Intent().setComponent(PermissionService.COMPONENT), new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName name, IBinder service) {
                remote[0] = IPermission.Stub.asInterface(service);
            }

            @Override
            public void onServiceDisconnected(ComponentName name) {
            }
        }, 0);
        // Robolectric delivers onServiceConnected on the main looper, so the looper must be idled
        // before remote[0] is read.
        shadowOf(Looper.getMainLooper()).idle();
        final List<String> answers = new ArrayList<>();
        // The stub is wrapped in RemoteBinder before asInterface, so the service receives the
        // callback through that binder rather than the stub object itself.
        IPermissionCallback callback = IPermissionCallback.Stub.asInterface(new RemoteBinder(
                new IPermissionCallback.Stub() {
                    @Override
                    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
                        answers.add(requestCode + " " + Arrays.toString(permissions) + " " + Arrays.toString(grantResults));
                    }
                }));

        remote[0].requestPermissions(app.getPackageName(), new String[] {READ, Manifest.permission.CAMERA}, 42, callback);

        // The expected answer is request code 42, the two permissions in request order, then 0
        // (PERMISSION_GRANTED) for READ and -1 (PERMISSION_DENIED) for CAMERA. The answer is
        // already in the list with no idling, so the callback ran before requestPermissions
        // returned.
        assertEquals(Arrays.asList("42 [" + READ + ", " + Manifest.permission.CAMERA + "] [0, -1]"), answers);
    }
}
