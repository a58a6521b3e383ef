package com.htc.vrm.downloadservice;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubs.RemoteBinder;
import stubs.vrm.DownloadService;

@RunWith(RobolectricTestRunner.class)
public class IDownloadServiceTest {
    @Test
    public void checksCrossTheProxyAndStub() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        DownloadService service = new DownloadService(app);
        service.offerRuntime(app.getPackageName(), 2);
        service.offerFirmware("com.htc.vr.hmd", "hmd", "1.2");
        IDownloadService remote = IDownloadService.Stub.asInterface(new RemoteBinder(service));

        assertTrue(remote.checkRuntimeVersion(app.getPackageName()));
        assertTrue(remote.checkFirmware("com.htc.vr.hmd", "hmd", "1.1"));
        assertFalse(remote.checkFirmware("com.htc.vr.hmd", "hmd", "1.2"));
    }
}
