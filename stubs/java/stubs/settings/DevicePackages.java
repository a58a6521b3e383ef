/*
 * Stand-in for the packages installed on the device that the settings app looks up: the device
 * driver services of other packages (they answer ACTION_MAIN in category
 * com.htc.intent.category.VRDEV and say in their meta-data whether they drive an HMD or a
 * controller), and the VR server's data permissions, granted to this app. The VR server's own
 * package entry is stubs.server.VRService's.
 */
package stubs.settings;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.ServiceInfo;
import android.os.Bundle;

import org.robolectric.shadows.ShadowPackageManager;

public class DevicePackages {
    public static final String DEVICE_CATEGORY = "com.htc.intent.category.VRDEV";

    // package, service, label, supportHmd, supportController
    public static final String[][] DRIVERS = {
            {"com.example.vr.hmd", "com.example.vr.hmd.HmdService", "Example HMD", "true", "false"},
            {"com.example.vr.hmd2", "com.example.vr.hmd2.HmdService", "Example HMD 2", "true", "false"},
            {"com.example.vr.controller", "com.example.vr.controller.ControllerService", "Example controller", "false", "true"},
    };

    public static void install(Application app) {
        ShadowPackageManager pm = shadowOf(app.getPackageManager());
        for (String[] driver : DRIVERS) {
            Bundle metaData = new Bundle();
            metaData.putBoolean("supportHmd", Boolean.parseBoolean(driver[3]));
            metaData.putBoolean("supportController", Boolean.parseBoolean(driver[4]));
            installService(pm, driver[0], driver[1], driver[2], metaData,
                    Intent.ACTION_MAIN, DEVICE_CATEGORY);
        }
        shadowOf(app).grantPermissions("com.htc.vr.core.server.VRDataRead",
                "com.htc.vr.core.server.VRDataWrite");
    }

    /**
     * Installs a package holding one service that answers the action (and category, if given).
     */
    static void installService(ShadowPackageManager pm, String pkg, String service, String label,
            Bundle metaData, String action, String category) {
        // A package already on the device (the OEM system app) keeps its entry; the service joins it
        PackageInfo info = pm.getInternalMutablePackageInfo(pkg);
        if (info == null) {
            info = new PackageInfo();
            info.packageName = pkg;
            info.versionName = "1.0";
            info.applicationInfo = new ApplicationInfo();
            info.applicationInfo.packageName = pkg;
            info.applicationInfo.enabled = true;
            pm.installPackage(info);
        }
        ServiceInfo serviceInfo = new ServiceInfo();
        serviceInfo.packageName = pkg;
        serviceInfo.name = service;
        serviceInfo.nonLocalizedLabel = label;
        serviceInfo.metaData = metaData;
        serviceInfo.exported = true;
        serviceInfo.enabled = true;
        serviceInfo.applicationInfo = info.applicationInfo;
        pm.addOrUpdateService(serviceInfo);
        IntentFilter filter = new IntentFilter(action);
        if (category != null) {
            filter.addCategory(category);
        }
        pm.addIntentFilterForService(new ComponentName(pkg, service), filter);
    }
}
