/*
 * Stand-in host: the device this APK is installed on. Robolectric creates it as the application
 * (robolectric.properties) and it installs, the way the device has them, every stand-in for the
 * programs outside this APK.
 */
package stubs;

import android.app.Application;

import stubs.oem.CustomizedOEMApp;
import stubs.server.VRService;

public class HostApplication extends Application {
    @Override
    public void onCreate() {
        super.onCreate();
        CalibrationPeers.install(this);
        // VR runtime server app (com.htc.vr.core.server) and the OEM system app it hands to clients
        VRService.install(this).setOEMService(
                CustomizedOEMApp.install(this, CustomizedOEMApp.PACKAGE, CustomizedOEMApp.UID, true));
        // Client module: the VR server's bootstrap service.
        stubs.bootstrap.BootstrapService.install(this);
        // VR SDK: the VR server's overlay manager
        stubs.overlay.OverlayServiceManager.install(this);
        // core: the VR server's settings providers
        for (String authority : new String[] {stubs.core.VRDataProvider.VR_DATA, stubs.core.VRDataProvider.VR_DATA2}) {
            org.robolectric.Robolectric.setupContentProvider(stubs.core.VRDataProvider.class, authority);
        }
    }
}
