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
        // core: the VR server's settings providers
        for (String authority : new String[] {stubs.core.VRDataProvider.VR_DATA, stubs.core.VRDataProvider.VR_DATA2}) {
            org.robolectric.Robolectric.setupContentProvider(stubs.core.VRDataProvider.class, authority);
        }
        // core: the native VR runtime starts with its devices, and no event sinks, tables or callback
        stubs.core.ShadowVRCoreApi.reset();
        stubs.core.ShadowOnReceiveCoreEvent.reset();
        stubs.core.ShadowInputMapper.reset();
        stubs.core.ShadowExtensionFunc.reset();
        // core: the plug-in kit service of each driver package
        stubs.core.PluginkitService.install(this, stubs.core.PluginkitService.HMD_DRIVER);
        stubs.core.PluginkitService.install(this, stubs.core.PluginkitService.CONTROLLER_DRIVER);
        // VR runtime server app (com.htc.vr.core.server) and the OEM system app it hands to clients
        VRService.install(this).setOEMService(
                CustomizedOEMApp.install(this, CustomizedOEMApp.PACKAGE, CustomizedOEMApp.UID, true));
        // Client module: the VR server's bootstrap service.
        stubs.bootstrap.BootstrapService.install(this);
        // Other apps' services: the VRM download service and the VR package installer's permission service
        stubs.vrm.DownloadService.install(this);
        stubs.packageinstaller.PermissionService.install(this);
        // settings: the VR server's WVRService and software-IPD table, the device drivers,
        // the IME manager and the OEM config service
        stubs.settings.DevicePackages.install(this);
        stubs.settings.WVRService.install(this);
        org.robolectric.Robolectric.setupContentProvider(stubs.settings.SoftwareIpdProvider.class,
                stubs.settings.SoftwareIpdProvider.AUTHORITY);
        stubs.settings.ImeManager.install(this);
        stubs.settings.OemConfigService oemConfig = stubs.settings.OemConfigService.install(this);
        // VR SDK: the native renderer starts idle; the VR server's overlay manager; the server passes
        // the OEM config on to its clients; the shared storage's Movies folder; Android VR mode with the
        // server's VR listener enabled as VR helper
        stubs.runtime.NativeRuntime.reset();
        stubs.overlay.OverlayServiceManager.install(this);
        VRService.get().setOEMConfig(oemConfig);
        new java.io.File(android.os.Environment.getExternalStorageDirectory(),
                android.os.Environment.DIRECTORY_MOVIES).mkdirs();
        // Robolectric's package manager reports FEATURE_VR_MODE because it is set here, whereas a
        // device reports only the features of its own configuration.
        org.robolectric.Shadows.shadowOf(getPackageManager())
                .setSystemFeature(android.content.pm.PackageManager.FEATURE_VR_MODE, true);
        // Robolectric lets the app write this secure setting, which on a device only a holder of
        // WRITE_SECURE_SETTINGS may do.
        android.provider.Settings.Secure.putString(getContentResolver(), stubs.system.ShadowVrManager.ENABLED_VR_LISTENERS,
                "com.htc.vr.core.server/com.htc.vr.core.server.VRListenerService");
    }
}
