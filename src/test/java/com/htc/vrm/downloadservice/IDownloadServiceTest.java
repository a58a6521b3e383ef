/*
 * Offers runtime version 2 for this app and firmware 1.2 for the hmd device on the DownloadService
 * from the stubs package, binds to it, wraps the returned binder with
 * IDownloadService.Stub.asInterface and requires both version checks to answer true across that
 * proxy.
 */
package com.htc.vrm.downloadservice;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubs.vrm.DownloadService;

@RunWith(RobolectricTestRunner.class)
public class IDownloadServiceTest {
    @Test
    public void checksCrossTheProxyAndStub() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        DownloadService.get().offerRuntime(app.getPackageName(), 2);
        DownloadService.get().offerFirmware("com.htc.vr.hmd", "hmd", "1.2");
        final IDownloadService[] remote = new IDownloadService[1];
        // The connection only stores the proxy; onServiceConnected runs on the main looper, so the
        // looper is idled before remote[0] is read.
        app.bindService(new Intent().setComponent(DownloadService.COMPONENT), new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName name, IBinder service) {
                remote[0] = IDownloadService.Stub.asInterface(service);
            }

            @Override
            public void onServiceDisconnected(ComponentName name) {
            }
        }, 0);
        shadowOf(Looper.getMainLooper()).idle();

        assertTrue(remote[0].checkRuntimeVersion(app.getPackageName()));
        // Firmware 1.2 is on offer for the hmd device while 1.1 is asked about.
        assertTrue(remote[0].checkFirmware("com.htc.vr.hmd", "hmd", "1.1"));
    }
}
