/*
 * Stand-in host: the device this APK is installed on. Robolectric creates it as the application
 * (robolectric.properties) and it installs, the way the device has them, every stand-in for the
 * programs outside this APK.
 */
package stubs;

import android.app.Application;

public class HostApplication extends Application {
    @Override
    public void onCreate() {
        super.onCreate();
        CalibrationPeers.install(this);
        // VR SDK: the VR server's overlay manager
        stubs.overlay.OverlayServiceManager.install(this);
    }
}
