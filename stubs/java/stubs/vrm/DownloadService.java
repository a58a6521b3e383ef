/*
 * Stand-in for the VRM download service (com.htc.vrm.downloadservice.IDownloadService): it holds the
 * runtimes and firmware it can download and says whether a download is due: a runtime newer than the
 * version of that package installed on the device, firmware other than the version a device reports.
 * The host installs it as com.htc.vrm/.DownloadService; an app binds it with an Intent for COMPONENT
 * and reaches it across processes, through stubs.RemoteBinder.
 */
package stubs.vrm;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;

import com.htc.vrm.downloadservice.IDownloadService;

import java.util.HashMap;
import java.util.Map;

import stubs.RemoteBinder;

public class DownloadService extends IDownloadService.Stub {
    public static final ComponentName COMPONENT =
            new ComponentName("com.htc.vrm", "com.htc.vrm.downloadservice.DownloadService");

    private static DownloadService sInstance;

    private final Context mContext;
    private final Map<String, Long> mRuntimes = new HashMap<>();
    private final Map<String, String> mFirmware = new HashMap<>();

    public DownloadService(Context context) {
        mContext = context;
    }

    public static void install(Application application) {
        sInstance = new DownloadService(application);
        shadowOf(application).setComponentNameAndServiceForBindServiceForIntent(
                new Intent().setComponent(COMPONENT), COMPONENT, new RemoteBinder(sInstance));
    }

    public static DownloadService get() {
        return sInstance;
    }

    /** The service can now download this version of the runtime package. */
    public synchronized void offerRuntime(String pkgName, long versionCode) {
        mRuntimes.put(pkgName, versionCode);
    }

    /** The service can now download this firmware version, shipped by pkgName for deviceType. */
    public synchronized void offerFirmware(String pkgName, String deviceType, String version) {
        mFirmware.put(pkgName + "/" + deviceType, version);
    }

    @Override
    public synchronized boolean checkRuntimeVersion(String pkgName) {
        Long offered = mRuntimes.get(pkgName);
        if (offered == null) {
            return false;
        }
        try {
            return offered > mContext.getPackageManager().getPackageInfo(pkgName, 0).getLongVersionCode();
        } catch (PackageManager.NameNotFoundException e) {
            return true;
        }
    }

    @Override
    public synchronized boolean checkFirmware(String pkgName, String deviceType, String deviceVersion) {
        String offered = mFirmware.get(pkgName + "/" + deviceType);
        return offered != null && !offered.equals(deviceVersion);
    }
}
