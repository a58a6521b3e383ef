/*
 * Stand-in for the OEM system app and its internal service (IVRCustomizedOEMService_api1), which
 * the VR server hands to its clients through updateOEMInternalBinder. It keeps the registered
 * clients (legacy and Locked calls), receives their screenshots, and asks them for a screenshot or
 * a screen recording the way binder would: with the app's own uid as the calling uid.
 */
package stubs.oem;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.os.RemoteException;
import android.util.Log;
import android.view.Surface;

import java.util.ArrayList;
import java.util.List;

import org.robolectric.shadows.ShadowBinder;

import vive.wave.vr.oem.lib.IVRCustomizedOEMClient_api1;
import vive.wave.vr.oem.lib.IVRCustomizedOEMService_api1;

public class CustomizedOEMApp extends IVRCustomizedOEMService_api1.Stub {
    private static final String TAG = "CustomizedOEMStandIn";

    public static final String PACKAGE = "vive.wave.vr.oem";
    public static final int UID = 10900;

    private final int mUid;
    private IVRCustomizedOEMClient_api1 mLegacyClient;
    private final List<IVRCustomizedOEMClient_api1> mClients = new ArrayList<>();
    private final List<Bitmap> mScreenshots = new ArrayList<>();

    private CustomizedOEMApp(int uid) {
        mUid = uid;
    }

    /** Installs the app's package (FLAG_SYSTEM when it is a system app) under its uid. */
    public static CustomizedOEMApp install(Context context, String packageName, int uid, boolean system) {
        PackageInfo pi = new PackageInfo();
        pi.packageName = packageName;
        pi.applicationInfo = new ApplicationInfo();
        pi.applicationInfo.packageName = packageName;
        pi.applicationInfo.uid = uid;
        pi.applicationInfo.flags = system ? ApplicationInfo.FLAG_SYSTEM : 0;
        shadowOf(context.getPackageManager()).installPackage(pi);
        shadowOf(context.getPackageManager()).setNameForUid(uid, packageName);
        return new CustomizedOEMApp(uid);
    }

    @Override
    public String getApiVersion() {
        return "1";
    }

    @Override
    public synchronized void registerClient(IVRCustomizedOEMClient_api1 client) {
        mLegacyClient = client;
    }

    @Override
    public synchronized void unregisterClient() {
        mLegacyClient = null;
    }

    @Override
    public synchronized boolean registerClientLocked(IVRCustomizedOEMClient_api1 client) {
        if (indexOf(client) >= 0) {
            return false;
        }
        return mClients.add(client);
    }

    @Override
    public synchronized boolean unregisterClientLocked(IVRCustomizedOEMClient_api1 client) {
        int i = indexOf(client);
        if (i < 0) {
            return false;
        }
        mClients.remove(i);
        return true;
    }

    @Override
    public synchronized void setScreenshotBitmap(Bitmap bitmap) {
        Log.d(TAG, "setScreenshotBitmap " + bitmap);
        mScreenshots.add(bitmap);
    }

    private int indexOf(IVRCustomizedOEMClient_api1 client) {
        for (int i = 0; i < mClients.size(); i++) {
            if (mClients.get(i).asBinder() == client.asBinder()) {
                return i;
            }
        }
        return -1;
    }

    /** The clients registered through the Locked calls. */
    public synchronized List<IVRCustomizedOEMClient_api1> clients() {
        return new ArrayList<>(mClients);
    }

    /** The client registered through the legacy call, or null. */
    public synchronized IVRCustomizedOEMClient_api1 legacyClient() {
        return mLegacyClient;
    }

    private synchronized List<IVRCustomizedOEMClient_api1> allClients() {
        List<IVRCustomizedOEMClient_api1> clients = clients();
        if (mLegacyClient != null) {
            clients.add(mLegacyClient);
        }
        return clients;
    }

    public synchronized List<Bitmap> screenshots() {
        return new ArrayList<>(mScreenshots);
    }

    public void requestScreenshot(int type) throws RemoteException {
        ShadowBinder.CallingIdentity previous = callAsThisApp();
        try {
            for (IVRCustomizedOEMClient_api1 client : allClients()) {
                client.screenshot(type);
            }
        } finally {
            ShadowBinder.setCallingIdentityForCurrentThread(previous);
        }
    }

    /** Returns whether every registered client took the request. */
    public boolean startScreenRecord(Surface surface, int type) throws RemoteException {
        ShadowBinder.CallingIdentity previous = callAsThisApp();
        try {
            boolean started = true;
            for (IVRCustomizedOEMClient_api1 client : allClients()) {
                started &= client.startScreenRecord(surface, type);
            }
            return started;
        } finally {
            ShadowBinder.setCallingIdentityForCurrentThread(previous);
        }
    }

    public boolean stopScreenRecord() throws RemoteException {
        ShadowBinder.CallingIdentity previous = callAsThisApp();
        try {
            boolean stopped = true;
            for (IVRCustomizedOEMClient_api1 client : allClients()) {
                stopped &= client.stopScreenRecord();
            }
            return stopped;
        } finally {
            ShadowBinder.setCallingIdentityForCurrentThread(previous);
        }
    }

    private ShadowBinder.CallingIdentity callAsThisApp() {
        return ShadowBinder.setCallingIdentityForCurrentThread(
                ShadowBinder.CallingIdentity.newBuilder().setUid(mUid).build());
    }
}
