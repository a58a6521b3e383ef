/*
 * Stand-in for the VR runtime server app com.htc.vr.core.server: its package entry (versionCode and
 * the application meta-data maxWaveServerVersion) and its service com.htc.vr.core.server.VRService,
 * which serves IVRService and its API 1. API 1 keeps the registered clients and their state, its
 * config store and its socket connections; it answers a started client with serverReady, or, when
 * the client asks for user validation (an entitlement check), always refuses it through
 * finishActivity. It hands each client the OEM system app's internal service, and serves the
 * client configuration, the camera manager, the asset manager and the controller-model extension.
 */
package stubs.server;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.ServiceInfo;
import android.content.res.AssetFileDescriptor;
import android.hardware.display.DisplayManager;
import android.os.Bundle;
import android.os.IBinder;
import android.os.ParcelFileDescriptor;
import android.os.RemoteException;
import android.util.Log;

import com.htc.vr.core.IVRAssetManager;
import com.htc.vr.core.IVRCameraManager;
import com.htc.vr.core.IVRClient_api1;
import com.htc.vr.core.IVRCompositorManager;
import com.htc.vr.core.IVRService;
import com.htc.vr.core.IVRServiceExtension_api1;
import com.htc.vr.core.IVRService_api1;
import com.htc.vr.core.VRClientConfiguration;

import java.io.IOException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class VRService extends IVRService.Stub {
    private static final String TAG = "VRServiceStandIn";

    public static final String PACKAGE = "com.htc.vr.core.server";
    public static final String SERVICE = "com.htc.vr.core.server.VRService";
    public static final int VERSION_CODE = 3010001;
    public static final String VERSION_NAME = "3.1.1";
    public static final int MAX_WAVE_SERVER_VERSION = 5;

    private static VRService sInstalled;

    private final Context mContext;
    private int mMinApi = 1;
    private int mMaxApi = 1;
    private final Api1 mApi1 = new Api1();
    private final Map<IBinder, Client> mClients = new LinkedHashMap<>();
    private final Bundle mConfig = new Bundle();
    private final List<ParcelFileDescriptor> mConnections = new ArrayList<>();
    private VRClientConfiguration mClientConfiguration = new VRClientConfiguration();
    private boolean mDimScreen = false;
    private IBinder mOEMService;
    private IVRCompositorManager mCompositorManager;
    private final ServerCameraManager mCameraManager = new ServerCameraManager();
    private final ServerAssetManager mAssetManager;

    /** What the server keeps of a registered client. */
    public static class Client {
        public final IVRClient_api1 token;
        public final Bundle info;
        public boolean started;
        public boolean resumed;
        public boolean focused;

        Client(IVRClient_api1 token, Bundle info) {
            this.token = token;
            this.info = info;
        }
    }

    private VRService(Context context) {
        mContext = context;
        mAssetManager = new ServerAssetManager(context.getDir(PACKAGE, Context.MODE_PRIVATE));
    }

    /** Installs the server app's package entry and its bound VRService on the device. */
    public static VRService install(Application context) {
        ApplicationInfo ai = new ApplicationInfo();
        ai.packageName = PACKAGE;
        ai.metaData = new Bundle();
        ai.metaData.putInt("maxWaveServerVersion", MAX_WAVE_SERVER_VERSION);
        ServiceInfo si = new ServiceInfo();
        si.packageName = PACKAGE;
        si.name = SERVICE;
        si.applicationInfo = ai;
        si.exported = true;
        PackageInfo pi = new PackageInfo();
        pi.packageName = PACKAGE;
        pi.versionCode = VERSION_CODE;
        pi.versionName = VERSION_NAME;
        pi.applicationInfo = ai;
        pi.services = new ServiceInfo[] {si};
        shadowOf(context.getPackageManager()).installPackage(pi);

        sInstalled = new VRService(context);
        Intent intent = new Intent().setClassName(PACKAGE, SERVICE);
        shadowOf(context).setComponentNameAndServiceForBindServiceForIntent(
                intent, new ComponentName(PACKAGE, SERVICE), sInstalled);
        return sInstalled;
    }

    /** The server installed on the device. */
    public static VRService get() {
        return sInstalled;
    }

    public void setApiRange(int min, int max) {
        mMinApi = min;
        mMaxApi = max;
    }

    public void setOEMService(IBinder oemService) {
        mOEMService = oemService;
    }

    public IBinder getOEMService() {
        return mOEMService;
    }

    public void setCompositorManager(IVRCompositorManager compositorManager) {
        mCompositorManager = compositorManager;
    }

    public void setClientConfiguration(VRClientConfiguration configuration) {
        mClientConfiguration = configuration;
    }

    public void setDimScreen(boolean dimScreen) {
        mDimScreen = dimScreen;
    }

    public ServerCameraManager getCameraManager() {
        return mCameraManager;
    }

    public ServerAssetManager getAssetManager() {
        return mAssetManager;
    }

    public synchronized List<Client> clients() {
        return new ArrayList<>(mClients.values());
    }

    public synchronized List<ParcelFileDescriptor> connections() {
        return new ArrayList<>(mConnections);
    }

    /** Keeps a value in the config store and tells the registered clients. */
    public void putConfig(String key, String value) {
        synchronized (this) {
            mConfig.putString(key, value);
        }
        notifyConfigChanged();
    }

    public void putConfigBundle(String key, Bundle value) {
        synchronized (this) {
            mConfig.putBundle(key, value);
        }
        notifyConfigChanged();
    }

    /** The runtime shuts down: every registered client is asked to finish. */
    public void finishClients() {
        for (Client client : clients()) {
            try {
                client.token.finishActivity();
            } catch (RemoteException e) {
                Log.w(TAG, "finishActivity", e);
            }
        }
    }

    private void notifyConfigChanged() {
        for (Client client : clients()) {
            try {
                client.token.notifyConfigChanged(config());
            } catch (RemoteException e) {
                Log.w(TAG, "notifyConfigChanged", e);
            }
        }
    }

    private synchronized Bundle config() {
        return new Bundle(mConfig);
    }

    private synchronized Client client(IVRClient_api1 token) {
        Client client = mClients.get(token.asBinder());
        if (client == null) {
            Log.w(TAG, "unknown client " + token);
        }
        return client;
    }

    private boolean hasExternalDisplay() {
        DisplayManager dm = (DisplayManager) mContext.getSystemService(Context.DISPLAY_SERVICE);
        return dm.getDisplays(DisplayManager.DISPLAY_CATEGORY_PRESENTATION).length > 0;
    }

    @Override
    public int getMinApiVersion() {
        return mMinApi;
    }

    @Override
    public int getMaxApiVersion() {
        return mMaxApi;
    }

    @Override
    public IBinder getApi(int version) {
        // Only API 1 is implemented, and only while the served range holds it.
        return version == 1 && mMinApi <= 1 && mMaxApi >= 1 ? mApi1 : null;
    }

    private class Api1 extends IVRService_api1.Stub {
        @Override
        public String getApiVersion() {
            return VERSION_NAME;
        }

        @Override
        public void registerClient(IVRClient_api1 token, Bundle info) throws RemoteException {
            Log.d(TAG, "registerClient " + info);
            synchronized (VRService.this) {
                mClients.put(token.asBinder(), new Client(token, info));
            }
            if (mOEMService != null) {
                token.updateOEMInternalBinder(mOEMService);
            }
        }

        @Override
        public void unregisterClient(IVRClient_api1 token) {
            synchronized (VRService.this) {
                mClients.remove(token.asBinder());
            }
        }

        @Override
        public void startServer(IVRClient_api1 token, boolean validate) throws RemoteException {
            Client client = client(token);
            if (client == null) {
                return;
            }
            if (validate) {
                // No user can be validated here: the entitlement check always refuses.
                Log.d(TAG, "user validation refused");
                token.finishActivity();
                return;
            }
            client.started = true;
            token.notifyConfigChanged(config());
            token.serverReady(hasExternalDisplay(), mDimScreen);
        }

        @Override
        public void stopServer(IVRClient_api1 token) {
            Client client = client(token);
            if (client != null) {
                client.started = false;
            }
        }

        @Override
        public void resumeServer(IVRClient_api1 token) {
            Client client = client(token);
            if (client != null) {
                client.resumed = true;
            }
        }

        @Override
        public void suspendServer(IVRClient_api1 token) {
            Client client = client(token);
            if (client != null) {
                client.resumed = false;
            }
        }

        @Override
        public void notifyClientFocusd(IVRClient_api1 token, boolean focused) {
            Client client = client(token);
            if (client != null) {
                client.focused = focused;
            }
        }

        @Override
        public ParcelFileDescriptor makeConnection() throws RemoteException {
            try {
                ParcelFileDescriptor[] pair = ParcelFileDescriptor.createSocketPair();
                synchronized (VRService.this) {
                    mConnections.add(pair[0]);
                }
                return pair[1];
            } catch (IOException e) {
                Log.w(TAG, "makeConnection", e);
                return null;
            }
        }

        @Override
        public Bundle getConfigBundle(String key) {
            return config().getBundle(key);
        }

        @Override
        public String getConfigData(String key) {
            return config().getString(key);
        }

        @Override
        public IVRServiceExtension_api1 getExtension_2() {
            return mExtension;
        }

        // The getters below also answer a client that has not registered yet: the decorator asks
        // for them from onConnected, before registerClient.
        @Override
        public Bundle getClientConfiguration(IVRClient_api1 token) {
            // The fields of VRClientConfiguration
            Bundle configuration = new Bundle();
            configuration.putBoolean("useRemoteCompositor", mClientConfiguration.getUseRemoteCompositor());
            configuration.putBoolean("useRemoteCamera", mClientConfiguration.getUseRemoteCamera());
            return configuration;
        }

        @Override
        public IVRCompositorManager getCompositorManager(IVRClient_api1 token) {
            return mCompositorManager;
        }

        @Override
        public IVRCameraManager getCameraManager(IVRClient_api1 token) {
            return mCameraManager;
        }

        @Override
        public IVRAssetManager getAssetManager(IVRClient_api1 token) {
            return mAssetManager;
        }

        @Override
        public IBinder getPluginModule(IVRClient_api1 token, String pluginName) {
            // This server has no plugin modules.
            return null;
        }
    }

    private final IVRServiceExtension_api1 mExtension = new IVRServiceExtension_api1.Stub() {
        @Override
        public AssetFileDescriptor getControllerModelFileDescriptor(int deviceIndex) {
            return mAssetManager.open(ServerAssetManager.CONTROLLER_MODEL);
        }
    };
}
