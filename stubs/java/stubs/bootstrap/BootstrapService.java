/*
 * Stand-in for the VR server's bootstrap service, com.htc.vr.core.server/.VRBootstrapService: it hands
 * out the client update service, which says whether the server holds a client module newer than the
 * caller's and serves that module's APK. The server gets a module through offerUpdate.
 */
package stubs.bootstrap;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.res.AssetFileDescriptor;
import android.os.ParcelFileDescriptor;

import com.htc.vr.core.IVRBootstrapService;
import com.htc.vr.core.IVRClientUpdateService;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.List;

import stubs.RemoteBinder;

public class BootstrapService extends IVRBootstrapService.Stub {
    public static final ComponentName COMPONENT =
            new ComponentName("com.htc.vr.core.server", "com.htc.vr.core.server.VRBootstrapService");

    private static BootstrapService sInstance;

    private final IVRClientUpdateService mClientUpdateService =
            IVRClientUpdateService.Stub.asInterface(new RemoteBinder(new ClientUpdateService()));
    private final List<String> mChecks = new ArrayList<>();
    private int mModuleVersionCode;
    private File mModuleApk;

    public static void install(Application application) {
        sInstance = new BootstrapService();
        Intent intent = new Intent().setClassName(COMPONENT.getPackageName(), COMPONENT.getClassName());
        shadowOf(application).setComponentNameAndServiceForBindServiceForIntent(
                intent, COMPONENT, new RemoteBinder(sInstance));
    }

    public static BootstrapService get() {
        return sInstance;
    }

    /** The server now holds this client module. */
    public synchronized void offerUpdate(int versionCode, File apk) {
        mModuleVersionCode = versionCode;
        mModuleApk = apk;
    }

    /** Each update check it was asked, as "host <code> <name>, module <code> <name>". */
    public synchronized List<String> checks() {
        return new ArrayList<>(mChecks);
    }

    @Override
    public IVRClientUpdateService getClientUpdateService() {
        return mClientUpdateService;
    }

    private class ClientUpdateService extends IVRClientUpdateService.Stub {
        @Override
        public boolean checkUpdate(int hostVersionCode, String hostVersionName,
                int moduleVersionCode, String moduleVersionName) {
            synchronized (BootstrapService.this) {
                mChecks.add("host " + hostVersionCode + " " + hostVersionName
                        + ", module " + moduleVersionCode + " " + moduleVersionName);
                return mModuleApk != null && mModuleVersionCode > moduleVersionCode;
            }
        }

        @Override
        public AssetFileDescriptor openUpdateApk() {
            synchronized (BootstrapService.this) {
                if (mModuleApk == null) {
                    return null;
                }
                try {
                    return new AssetFileDescriptor(ParcelFileDescriptor.open(mModuleApk,
                            ParcelFileDescriptor.MODE_READ_ONLY), 0, mModuleApk.length());
                } catch (FileNotFoundException e) {
                    throw new IllegalStateException(e);
                }
            }
        }
    }
}
