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
        // Client module: the VR server's bootstrap service.
        stubs.bootstrap.BootstrapService.install(this);
    }
}
