/*
 * Binds a host Activity to the VR runtime service and forwards the Activity's lifecycle to it.
 * onCreate starts the bind. When the connection arrives, onServiceConnected checks that the server
 * supports API level 1, registers the client token with a bundle describing the app, starts the
 * server, and replays the started and focused state recorded by onStart/onStop and
 * onResume/onPause. The service calls back through the token to finish, report readiness, push
 * config changes and hand over an OEM binder. The OEM library calls back through a second stub for
 * screenshots and screen recording, after a caller permission check. Listener callbacks run on the
 * UI thread, with binder-thread calls re-posted through runOnUiThread, and the getters return null
 * or defaults while the service is not connected.
 */
package com.htc.vr.sdk;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.AssetFileDescriptor;
import android.graphics.Bitmap;
import android.os.Binder;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.ParcelFileDescriptor;
import android.os.RemoteException;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Surface;
import android.view.View;
import android.widget.TextView;

import com.htc.vr.R;
import com.htc.vr.core.IVRAssetManager;
import com.htc.vr.core.IVRCameraManager;
import com.htc.vr.core.IVRClient_api1;
import com.htc.vr.core.IVRCompositorManager;
import com.htc.vr.core.IVRService;
import com.htc.vr.core.IVRServiceExtension_api1;
import com.htc.vr.core.IVRService_api1;
import com.htc.vr.core.InteractionMode;
import com.htc.vr.core.VRClientConfiguration;
import com.htc.vr.core.VRCompositorManager;
import com.htc.vr.sdk.frontend.ClientEnvironmentChecker;

import vive.wave.vr.oem.lib.IVRCustomizedOEMClient_api1;
import vive.wave.vr.oem.lib.IVRCustomizedOEMService_api1;

/**
 * Each instance owns one service binding, so the owning Activity must call onCreate through
 * onDestroy in platform order for bind and unbind to pair up.
 */
public class VRActivityDecorator {
    private static final String TAG = "VRCORE Decorator";

    /**
     * This explicit package and class are the target of the bind in onCreate; the package name is
     * also used to read the runtime's meta-data and version code.
     */
    private static final String SERVICE_PACKAGE_NAME = "com.htc.vr.core.server";
    private static final String SERVICE_CLASS_NAME = "com.htc.vr.core.server.VRService";
    /**
     * The Activity whose UI thread receives every posted callback and which is finished on fatal
     * errors.
     */
    protected final Activity mOwner;  
    /**
     * When true it is sent as "validate" in the registration bundle and passed to startServer, and
     * it stops finishActivity from finishing the Activity directly.
     */
    protected final boolean mEnableUserValidation;
    protected final ClientEnvironmentChecker mEnvironmentChecker;    

    /**
     * This is the only API level the client speaks, and the server's [min, max] range must include
     * it. For example, min=1 and max=2 accept it, while min=2 and max=3 make onServiceConnected
     * show an error and finish.
     */
    private static final int USE_SERVICE_API = 1;
    /**
     * This field is set in onServiceConnected and cleared in onServiceDisconnected; every remote
     * method checks it for null first, so calls made before connecting or after a disconnect are
     * skipped.
     */
    private IVRService_api1 mService;
    /**
     * It starts as a Listener whose methods do nothing, and setListener rejects null, so this
     * field is never null.
     */
    private Listener mListener = new Listener();	
    /**
     * It arrives through updateOEMInternalBinder; while it is null, OEM register, unregister and
     * screenshot sends are skipped with a warning.
     */
    IVRCustomizedOEMService_api1 mOEMInternalBinder = null; 
    /**
     * Holds the most recent bundle pushed by notifyConfigChanged.
     */
    Bundle mOEMConfigBundle = null;
    /**
     * This is a version-code threshold: servers at or above it get the Locked register and
     * unregister calls, and older ones get the plain calls.
     */
    private static final int OEM_TARGET_VERSION_2 = 3000003;
    /**
     * The service package version code, read in registerToOEM; it stays 0 until a lookup succeeds,
     * and 0 selects the older OEM calls.
     */
    private int mServerVerCode = 0; 
    
    /**
     * VRServer will call it 
     */
    private IVRClient_api1 mToken = new IVRClient_api1.Stub() {
        // This runs on a binder thread, so the work is posted to the UI thread. The Listener is
        // always told; the Activity itself is finished here only for clients without user
        // validation, leaving validating clients to their Listener.
        @Override public void finishActivity() throws RemoteException {
            Log.d(TAG, "IVRClient_api1::finishActivity");
            mOwner.runOnUiThread(new Runnable() {
                @Override public void run() { 
                    mListener.onFinishActivity(); 
		    if (!mEnableUserValidation) {
                    	Log.i(TAG, "finish non VR Activity");
		    	mOwner.finish();
		    }
                }
            });
        }
	
        // dimScreen is applied to the environment checker before the Listener is told the server
        // is ready.
        @Override public void serverReady(final boolean hasExternalDisplay, final boolean dimScreen) {
            Log.d(TAG, "IVRClient_api1::serverReady");
            mOwner.runOnUiThread(new Runnable() {
                @Override public void run() { 
		    mEnvironmentChecker.setDimScreen(dimScreen);
                    mListener.onServerReady(hasExternalDisplay); 
                }
            });
        }	

        // Reports the same literal version the client sends as buildVersion and compares with the
        // server's API version on connect.
        @Override public String getSDKVersion() throws RemoteException {
            Log.d(TAG, "IVRClient_api1::getSDKVersion = " + "3.1.1");
            return "3.1.1";
        }

        @Override public InteractionMode getInteractionMode() throws RemoteException {
            Log.d(TAG, "IVRClient_api1::getInteractionMode");
	    // Asks native code for the current mode as an int and maps it to the enum, directly on the
	    // binder thread without posting.
	    return InteractionMode.intToEnum(VRJniBridge.nativeGetInteractionMode());
        }
	
        @Override public void updateOEMInternalBinder(IBinder oemBinder) throws RemoteException {
            Log.d(TAG, "IVRClient_api1::updateOEMInternalBinder: oemBinder " + oemBinder);
	    // Wraps the raw binder in the OEM interface, replacing any earlier one, then registers the
	    // OEM client stub with it at once from this binder thread.
	    mOEMInternalBinder = IVRCustomizedOEMService_api1.Stub.asInterface(oemBinder);

	    registerToOEM();
        }

        @Override public void notifyConfigChanged(final Bundle data) throws RemoteException {
            Log.d(TAG, "IVRClient_api1::notifyConfigChanged");
	    // The bundle is stored before posting, so this field already holds it when the Listener
	    // runs.
	    mOEMConfigBundle = data;
	    mOwner.runOnUiThread(new Runnable() {
                @Override public void run() { 
                    mListener.onConfigChanged(data); 
                }
            });
        }

    };

    /**
     * mActive tracks started versus stopped, and mFocused tracks resumed versus paused. The
     * lifecycle methods update both even while disconnected, so onServiceConnected can replay the
     * current state to a service that connects late.
     */
    private boolean mActive = false;	
    private boolean mFocused = false;
    /**
     * The platform delivers these connection callbacks on the main thread, so the Listener calls
     * made here run on the UI thread without posting.
     */
    private ServiceConnection mConnection = new ServiceConnection() {

        public void onServiceConnected(ComponentName className, IBinder service) {
            Log.i(TAG, "[CheckPoint_B] onServiceConnected: " +
                 mOwner.getApplicationContext().getPackageName());
            // The root interface only reports its supported range and hands out per-level APIs;
            // the working interface is fetched separately by level.
            IVRService vrservice = IVRService.Stub.asInterface(service);
            try {
                int minVer = vrservice.getMinApiVersion();
                int maxVer = vrservice.getMaxApiVersion();
                if (USE_SERVICE_API >= minVer && USE_SERVICE_API <= maxVer) {
                    IBinder binder = vrservice.getApi(USE_SERVICE_API);
                    mService = IVRService_api1.Stub.asInterface(binder);
                    
                    Log.d(TAG, "VRActivityDecorator::onServiceConnected, call IVRService_api1 getApiVersion");
                    // A differing server version is only logged as a warning; setup continues
                    // regardless.
                    String serverVersion = mService.getApiVersion();
                    if(!"3.1.1".equals(serverVersion))
                    {
                        String message = mOwner.getPackageName()+" version is not compatible. client:"+"3.1.1" + " server: "+ serverVersion;
                        Log.w(TAG, "RuntimeException: "+message);
                    }

                    // The Listener hears of the connection after mService is set but before
                    // registerClient and startServer run.
                    mListener.onConnected();

                    // The registration bundle carries the native SDK API level, the literal build
                    // version, the validate flag, the app's ApplicationInfo and, if found, this
                    // Activity's ActivityInfo.
                    Bundle clientBundle = new Bundle();
                    clientBundle.putInt("APILevel", VRJniBridge.nativeGetWaveSDKVersion());
                    clientBundle.putString("buildVersion", "3.1.1");

                    clientBundle.putBoolean("validate", mEnableUserValidation);
                    clientBundle.putParcelable("applicationInfo", mOwner.getApplicationContext().getApplicationInfo());
                    try {
                        // If the Activity's info can't be found, registration goes ahead without
                        // the "activityInfo" entry.
                        ActivityInfo activityInfo = mOwner.getApplicationContext().getPackageManager().getActivityInfo(mOwner.getComponentName(), 0);
                        clientBundle.putParcelable("activityInfo", activityInfo);
                    } catch (PackageManager.NameNotFoundException e) {
                        Log.e(TAG, e.toString());
                    }

                    Log.d(TAG, "VRActivityDecorator::onServiceConnected, call IVRService_api1 registerClient");
                    // Order matters here: the token is registered first, the server is started,
                    // and only then is the suspended or resumed state and the focus set.
                    mService.registerClient(mToken, clientBundle);
                    Log.d(TAG, "VRActivityDecorator::onServiceConnected, call IVRService_api1 startServer");
                    mService.startServer(mToken, mEnableUserValidation);
                  
                    // Replays the state recorded by onStart/onStop, since those may have run
                    // before the connection arrived.
                    if (mActive) {
                        Log.d(TAG, "VRActivityDecorator::onServiceConnected, call IVRService_api1 resumeServer");
		        mService.resumeServer(mToken);
                    } else {
                        Log.d(TAG, "VRActivityDecorator::onServiceConnected, call IVRService_api1 suspendServer");
                        mService.suspendServer(mToken);
                    }

                    Log.d(TAG, "VRActivityDecorator::onServiceConnected, call IVRService_api1 notifyClientFocusd");
                    // This likewise replays the focus recorded by onResume/onPause.
                    mService.notifyClientFocusd(mToken, mFocused);

                    // Native code asks for a new connection through this hook, on its own thread.
                    // It returns null after a disconnect or if the remote call fails.
                    VRCoreBridge.setActions(new VRCoreBridge.Actions() {
                        @Override public ParcelFileDescriptor makeConnection() {
			    ParcelFileDescriptor pfd = null;
			    // The field is read once into a local, so a disconnect on the main thread can't
			    // null it between the check and the call.
			    IVRService_api1 service = mService;
			    try {
                                Log.d(TAG, "VRActivityDecorator::setActions, callIVRService_api1 makeConnection");
				if (service != null) pfd = service.makeConnection();
                            } catch (RemoteException e) {
                                Log.e(TAG, e.toString());
                            }
                            return pfd;
                        }
                    });
                } else {
                    // For a server with min=2 and max=3 this formats as "Api1 is not supported by
                    // the server: min=2 max=3".
                    String message = String.format(
                        "Api%d is not supported by the server: min=%d max=%d",
                        USE_SERVICE_API,
                        minVer, maxVer
                    );
                    showMessageAndFinish(message);
                }

            } catch (RemoteException e) {
                // A RemoteException at any step is only logged and ends setup, so the steps after
                // it, such as the focus replay or installing the native hook, are not done.
                Log.e(TAG, e.toString());
            }
        }

        public void onServiceDisconnected(ComponentName className) {
            Log.w(TAG, mOwner.getApplicationContext().getPackageName()+ "is disconnected with vr server");
            // Clearing the field turns every later remote call into a no-op until the service
            // connects again.
            mService = null;
            Log.d(TAG, "VRActivityDecorator::onServiceDisconnected");
            // The Listener is told to finish, but the Activity is not finished here.
            mListener.onFinishActivity();
	    // The camera manager singleton is notified only if it has been created.
	    if(VRClientCameraManager.getVRCameraManager()!=null)
	     	VRClientCameraManager.getVRCameraManager().onServiceDisconnected();
        }

    };

    /**
     * Stub handed to the OEM library. Each method first resolves the calling uid to a package and
     * allows the call only if that package is a system app or is signed with the same certificates
     * as the "android" package.
     */
    private IVRCustomizedOEMClient_api1 mCustomizedOEMClient = new IVRCustomizedOEMClient_api1.Stub() {
        @Override public void screenshot(final int type) {
            Log.d(TAG, "IVRCustomizedOEMClient_api1::screenshot");
            PackageManager pm = mOwner.getApplicationContext().getPackageManager();
            // Binder.getCallingUid is only meaningful here on the incoming binder thread, which is
            // why the check runs before anything is posted.
            String caller = pm.getNameForUid(Binder.getCallingUid());
            boolean enableAccess = isSystemApp(caller);
            if (!enableAccess) {
                // Any result other than SIGNATURE_MATCH, including one for an unknown package,
                // leaves access denied.
                int result = pm.checkSignatures("android", caller);
                if (result == PackageManager.SIGNATURE_MATCH) enableAccess = true;
                else enableAccess = false;
            }
            if (!enableAccess) {
                Log.d(TAG, "caller " + caller + " is not allow to access screenshot");
                return;
            }
	    // The Listener receives only the type; sendScreenshot is the method that passes a bitmap
	    // back to the OEM binder.
	    mOwner.runOnUiThread(new Runnable() {
                @Override public void run() { 
		    mListener.onRequestScreenshot(type);
		}
            });
        }

        // Returns true once access is granted and the request is posted, and false only when the
        // caller is refused; the Listener's own boolean result is not used.
        @Override public boolean startScreenRecord(final Surface surface, final int type) {
            Log.d(TAG, "IVRCustomizedOEMClient_api1::startScreenRecord");
            PackageManager pm = mOwner.getApplicationContext().getPackageManager();
            String caller = pm.getNameForUid(Binder.getCallingUid());
	    boolean result = false;
            boolean enableAccess = isSystemApp(caller);
            if (!enableAccess) {
                int ret = pm.checkSignatures("android", caller);
                if (ret == PackageManager.SIGNATURE_MATCH) enableAccess = true;
                else enableAccess = false;
            }
            if (!enableAccess) {
                Log.d(TAG, "caller " + caller + " is not allow to access screen record");
                return result;
            }
	    mOwner.runOnUiThread(new Runnable() {
                @Override public void run() { 
		    mListener.onStartScreenRecord(surface, type);
		}
            });
	    result = true;
	    return result;
        }

        // Uses the same caller check and return rules as startScreenRecord.
        @Override public boolean stopScreenRecord() {
            Log.d(TAG, "IVRCustomizedOEMClient_api1::stopScreenRecord");
            PackageManager pm = mOwner.getApplicationContext().getPackageManager();
            String caller = pm.getNameForUid(Binder.getCallingUid());
	    boolean result = false;
            boolean enableAccess = isSystemApp(caller);
            if (!enableAccess) {
                int ret = pm.checkSignatures("android", caller);
                if (ret == PackageManager.SIGNATURE_MATCH) enableAccess = true;
                else enableAccess = false;
            }
            if (!enableAccess) {
                Log.d(TAG, "caller " + caller + " is not allow to access screen record");
                return result;
            }
	    mOwner.runOnUiThread(new Runnable() {
                @Override public void run() { 
		    mListener.onStopScreenRecord();
		}
	    });
	    result = true;
	    return result;
        }
    };
    
    /**
     * Only the environment checker is created here; nothing is bound until onCreate.
     */
    public VRActivityDecorator(Activity owner, boolean enableUserValidation) {
        mOwner = owner;
        mEnableUserValidation = enableUserValidation;
        mEnvironmentChecker = new ClientEnvironmentChecker(owner);
    }

    /**
     * Defaults to a client without user validation.
     */
    public VRActivityDecorator(Activity owner) {
        this(owner, false);
    }

    /**
     * Shows the message in an inflated error layout, filling each of its two text views if
     * present, then finishes the Activity 5000 ms later through a main-looper handler so the text
     * stays visible for five seconds.
     */
    private void showMessageAndFinish(String message) {
        Log.e(TAG, message);
        View errorView = LayoutInflater.from(mOwner).inflate(R.layout.error_layout, null);
        TextView left = errorView.findViewById(R.id.left);
        if (left != null) left.setText(message);
        TextView right = errorView.findViewById(R.id.right);
        if (right != null) right.setText(message);
        mOwner.setContentView(errorView);

        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            @Override public void run() { mOwner.finish(); }
        }, 5000);
    }

    /**
     * Listener for some application needed life cycle or event.
     */
    public static class Listener {
        public void onFinishActivity() {}
        public void onServerReady(boolean hasExternalDisplay) {}
        public void onConnected() {}
        public void onRequestScreenshot(int type) {}
        /**
         * This class ignores the return values of both screen-record callbacks.
         */
        public boolean onStartScreenRecord(Surface surface, int type) { return false; };
        public boolean onStopScreenRecord() { return false; };
        public void onConfigChanged(Bundle data) {}
        /**
         * Reached through the decorator's onNativeReady, always on the UI thread.
         */
        public void onNativeReady() {}
    }
    
    /**
     * This must run before the other lifecycle methods, because it starts the asynchronous bind
     * that later completes in onServiceConnected.
     */
    public void onCreate(Bundle savedInstanceState) {
        Log.i("VR_VERSION", "(client) " + mOwner.getApplicationContext().getPackageName()+ " reversion is " + "3.1.1");

        boolean ret = true;
        Intent intent = (new Intent()).setClassName(
            SERVICE_PACKAGE_NAME, SERVICE_CLASS_NAME
        );
        Log.d(TAG, "VRActivityDecorator::Bind " + SERVICE_CLASS_NAME);
        ret = mOwner.bindService(
            intent, mConnection, Context.BIND_AUTO_CREATE
        );
        // bindService returns false when the service can't be found or bound; the error view is
        // then shown and the Activity finishes after the delay.
        if (!ret) {
            showMessageAndFinish("Could not bind VRService");
        }
        // Both values come from the service package, the meta-data maximum version and the version
        // code, and each is 0 if unavailable. UnsatisfiedLinkError is caught so that a missing
        // native method does not abort onCreate.
        try {
        	WvrBridge.nativeSetRuntimeVerion(getRuntimeVersion(mOwner, SERVICE_PACKAGE_NAME));
        	WvrBridge.nativeSetServerVersionCode(getVersionCodeFromPackageInfo(mOwner, SERVICE_PACKAGE_NAME));
		} catch (UnsatisfiedLinkError e) {
			Log.w(TAG, e.getMessage());
		}	
        // Runs whether or not the bind succeeded.
        VRCoreBridge.notifyActivityCreate(mOwner);
    }
    public void onStart() {
        // This is recorded first so that a connection arriving later resumes rather than suspends
        // the server.
        mActive = true;

        try {
            if (mService != null) {
                Log.d(TAG, "VRActivityDecorator::onStart, call IVRService_api1 resumeServer");
                mService.resumeServer(mToken);
            }
        } catch (RemoteException e) {
            Log.e(TAG, e.toString());
        }
	
    }

    /**
     * While connected, this also re-registers with the OEM binder that onPause unregistered from.
     */
    public void onResume() {
        VRCoreBridge.notifyActivityResume();
        if (VRClientCameraManager.getVRCameraManager() != null)
            	VRClientCameraManager.getVRCameraManager().onResume();
        mFocused = true;
        if (mService != null) {
            try {
                Log.d(TAG, "VRActivityDecorator::onResume, call IVRService_api1 notifyClientFocusd");
                mService.notifyClientFocusd(mToken, true);
            } catch (RemoteException e) {
                Log.e(TAG, e.toString());
	    }

	    registerToOEM();
        }
    }
	
    public void onPause() {
        VRCoreBridge.notifyActivityPause();
        if (VRClientCameraManager.getVRCameraManager() != null)
            	VRClientCameraManager.getVRCameraManager().onPause();
     	
        // This is cleared even when disconnected, so a later connection replays the unfocused
        // state.
        mFocused = false;
        if (mService != null) {
            try {
                Log.d(TAG, "VRActivityDecorator::onPause, call IVRService_api1 notifyClientFocusd");
                mService.notifyClientFocusd(mToken, false);
            } catch (RemoteException e) {
                Log.e(TAG, e.toString());
            }

            // If current client is registered to OEM, unregister here
            if (mOEMInternalBinder == null) {
                Log.w(TAG, "Invalid OEM binder");
            } else {
                try {
                    // Picks the unregister variant that matches the version code last read by
                    // registerToOEM, mirroring the register call.
                    if (mServerVerCode >= OEM_TARGET_VERSION_2) {
                        mOEMInternalBinder.unregisterClientLocked(mCustomizedOEMClient);
                        Log.d(TAG, "unregisterLocked from oem success");
                    } else {
                        mOEMInternalBinder.unregisterClient();
                        Log.d(TAG, "unregister from oem success");
                    }

                    // Asks the Listener to stop screen recording after unregistering, whether or
                    // not a recording was running.
                    if (mListener != null) {
                        mListener.onStopScreenRecord();
                    }
                } catch (RemoteException e) {
                    Log.e(TAG, e.toString());
                }
            }
        }

    }
	
    public void onStop() {
        // Cleared before the remote call, so a later connection suspends the server.
        mActive = false;
        try {
            if (mService != null) {
                mService.suspendServer(mToken);
               Log.d(TAG, "VRActivityDecorator::onStop, call IVRService_api1 suspendServer");
            }
        } catch (RemoteException e) {
            Log.e(TAG, e.toString());
        }

    }
	
    /**
     * The client is stopped, then unregistered, and the camera resources are released while still
     * connected; unbindService runs even when the service is already gone.
     */
    public void onDestroy() {
        try {
            if (mService != null){
		    Log.d(TAG, "VRActivityDecorator::onDestroy, call IVRService_api1 stopServer");
                mService.stopServer(mToken); 
		    Log.d(TAG, "VRActivityDecorator::onDestroy, call IVRService_api1 unregisterClient");

                mService.unregisterClient(mToken);
		if (VRClientCameraManager.getVRCameraManager() != null)
            	VRClientCameraManager.getVRCameraManager().releaseCameraResource();
            }
        } catch (RemoteException e) {
            Log.e(TAG, e.toString());
        }

	Log.d(TAG, "VRActivityDecorator::UNBIND " + SERVICE_CLASS_NAME);
        mOwner.unbindService(mConnection);
    }

    // Config bundles 
    public Bundle getConfigBundle(String key) {  
        // Returns null when disconnected or when the remote call fails; the key is passed through
        // unchanged.
        Bundle data = null;

        if (mService != null) {
            try {
                Log.d(TAG, "VRActivityDecorator::getConfigBundle, call IVRService_api1 getConfigBundle: key = " + key );
		data = mService.getConfigBundle(key);
            } catch (RemoteException e) {
                Log.e(TAG, e.toString());
            }
        } else {
            Log.w(TAG, "There is no runtime server.");
        }
	
        return data; 
    }

    public String getConfigData(String key) {
        // Has the same null rules as getConfigBundle, but returns the server's string value for
        // the key.
        String data = null;

        if (mService != null) {
            try {
                Log.d(TAG, "VRActivityDecorator::getConfigData, call IVRService_api1 getConfigData");
                data = mService.getConfigData(key);
            } catch (RemoteException e) {
                Log.e(TAG, e.toString());
            }
        } else {
            Log.w(TAG, "There is no runtime server.");
        }

        return data;
    }
	
    public void setListener(Listener listener) {
        if (listener == null) throw new NullPointerException();
        mListener = listener;
    }

    /**
     * Reads the service package's meta-data and returns its "maxWaveServerVersion" int. Every
     * meta-data key is logged through getInt, which gives 0 for keys that are not ints. Returns 0
     * if the package, its meta-data or the key is missing, or on any exception.
     */
    private int getRuntimeVersion(Context context, String packageName) {
        try {
            PackageManager pm = context.getPackageManager();
            ApplicationInfo ai = pm.getApplicationInfo(packageName, PackageManager.GET_META_DATA);
            Bundle meta = ai.metaData;
            if(meta != null) {
                for (String key : meta.keySet()) {
                    Log.d(TAG,key + ": " + meta.getInt(key));
                }
                return meta.getInt("maxWaveServerVersion");
            }else {
                Log.w(TAG, "Can't get application info from "+packageName);
            }

        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return 0;
    }

    /**
     * Returns the installed service package's versionCode, or 0 when context is null, the package
     * is missing, or the package reports 0.
     */
    private int getVersionCodeFromPackageInfo(Context context, String packageName) {
        int versionCode = 0;

        Log.d(TAG, "getVersionCodeFromPackageInfo()");

        if (context != null) {
            try {
                PackageInfo info = context.getPackageManager().getPackageInfo(packageName, 0);

                if (info != null && info.versionCode != 0) {
                    Log.d(TAG, " getVersionCode: " + info.versionCode + " FromPackageInfo: " + packageName);
                    versionCode = info.versionCode;
                }
            } catch (PackageManager.NameNotFoundException ex) {
                Log.w(TAG, "getVersionCodeFromPackageInfo() got ex = " + ex.toString());
            }
        }

        return versionCode;
    }

    /**
     * Gets model file of a controller.
     * @param deviceIndex device index of controller on SDK side.
     *
     * @return AssetFileDescriptor or null if failed
     */
    public AssetFileDescriptor getControllerModelFileDescriptor(int deviceIndex) {
        // Returns null when disconnected, when the server returns no extension interface, or on a
        // remote failure.
        AssetFileDescriptor afd = null;
        if (mService == null) return afd;
        try {
            IVRServiceExtension_api1 service = null;
            Log.d(TAG, "VRActivityDecorator::getControllerModelFileDescriptor call IVRService_api1 getExtension");   
            service = mService.getExtension_2();

            if (service == null) {
                Log.w(TAG, mOwner.getPackageName() + " can't get extension api to check server vrsion.");
            } else {
                Log.d(TAG, "VRActivityDecorator::getControllerModelFileDescriptor call IVRServiceExtension_api1 getControllerModelFileDescriptor");
                afd = service.getControllerModelFileDescriptor(deviceIndex);
            }
        } catch (RemoteException e) {
            e.printStackTrace();
        }

        return afd;
    }

    /**
     * Gets client configuration. 
     * Falls back to a default configuration if the remote call fails.
     * @return client configuration.
     */
    public VRClientConfiguration getClientConfiguration() {
        // Without a connection, this returns a default configuration rather than null.
        VRClientConfiguration result = null;
        if (mService == null) return new VRClientConfiguration();
        try {
            Log.d(TAG, "call IVRService_api1 getClientConfiguration");
            // The received bundle is converted as is. Only a missing service or a RemoteException
            // gives the default configuration.
            Bundle b = mService.getClientConfiguration(mToken);
            result = VRClientConfiguration.Companion.from(b);
        } catch (RemoteException ex) {
            Log.e(TAG, "getClientConfiguration: remote is dead", ex);
            result = new VRClientConfiguration();
        }
        return result;
    }

    /**
     * Gets an instance of compositor manager. 
     * It might be null if server does not support this feature or sth wrong.
     * @return compositor manager.
     */
    public VRCompositorManager getCompositorManager() {
        // Returns null when disconnected or on a remote failure; otherwise the interface the
        // server returned is wrapped in a VRCompositorManager.
        VRCompositorManager result = null;
        if (mService == null) return result;
        try {
            Log.d(TAG, "call IVRService_api1 getCompositorManager");
            IVRCompositorManager b = mService.getCompositorManager(mToken);
            result = new VRCompositorManager(b);
        } catch (RemoteException ex) {
            Log.e(TAG, "getCompositorManager: remote is dead", ex);
        }
        return result;
    }
    /**
     * Gets an instance of Camera manager. 
     * It might be null if server does not support this feature or sth wrong.
     * @return Camera manager.
     */
    public IVRCameraManager getCameraManager() {
        // Unlike the compositor getter, this returns the server's interface directly without a
        // wrapper, or null when disconnected or on failure.
        IVRCameraManager result = null;
        if (mService == null) return result;
        try {
            Log.d(TAG, "call IVRService_api1 getCameraManager");
            result = mService.getCameraManager(mToken);
        } catch (RemoteException ex) {
            Log.e(TAG, "getCompositorManager: remote is dead", ex);
        }
        return result;
    }
    /**
     * Gets an instance of asset manager. 
     * It might be null if server does not support this feature or sth wrong.
     * @return asset manager.
     */
    public IVRAssetManager getAssetManager() {
        // Returns null when disconnected or on a remote failure.
        IVRAssetManager assetManager = null;
        if (mService == null) return assetManager;
        try {
            Log.d(TAG, "call IVRService_api1 getAssetManager");
             assetManager = mService.getAssetManager(mToken);
        } catch (RemoteException ex) {
            Log.e(TAG, "remote is dead", ex);
        }

        return assetManager;
    }

    public IBinder getPluginModule(String pluginName) {
        // Looks up a plugin by name for this client token; returns null when disconnected or on
        // failure.
        IBinder plugin = null;
        if (mService == null) return plugin;
        try {
            Log.d(TAG, "call IVRService_api1 getPluginModule");
            plugin = mService.getPluginModule(mToken, pluginName);
        } catch (RemoteException ex) {
            Log.e(TAG, "getPluginModule(" + pluginName + ") remote is dead", ex);
        }

        return plugin;
    } 

    // Customized OEM library
    private void registerToOEM() {
        // If current client can be registered to OEM, register here
        if (mOEMInternalBinder == null) {
            Log.w(TAG, "Invalid OEM binder");
        } else  {
        	// The service version code is re-read on each call; if the lookup fails, the previous
        	// value is kept, and that value starts at 0.
        	try {
				PackageInfo pi = mOwner.getPackageManager().getPackageInfo(SERVICE_PACKAGE_NAME, 0);
				mServerVerCode = pi.versionCode; 
				Log.d(TAG, "service version " + mServerVerCode);
        	} catch (PackageManager.NameNotFoundException e) {
                Log.e(TAG, e.toString());
        	}

            try {
                // For example, a version code of 3000003 or higher takes registerClientLocked,
                // while 3000002 or 0 takes registerClient.
                if (mServerVerCode >= OEM_TARGET_VERSION_2) {
                    mOEMInternalBinder.registerClientLocked(mCustomizedOEMClient);
                    Log.d(TAG, "RegisterLocked to oem success");
                } else {
                    mOEMInternalBinder.registerClient(mCustomizedOEMClient);
                    Log.d(TAG, "Register to oem success");
                }
            } catch (RemoteException e) {
                Log.e(TAG, e.toString());
            }
        }
    }

    /**
     * Forwards a captured bitmap to the OEM binder, or drops it with a warning if no OEM binder
     * has arrived yet.
     */
    public void sendScreenshot(final Bitmap bmp) {
        if (mOEMInternalBinder == null) {
            Log.w(TAG, "Invalid OEM binder");
        } else  {
            try {
                mOEMInternalBinder.setScreenshotBitmap(bmp);
                Log.d(TAG, "Send screenshot success");
            } catch (RemoteException e) {
                Log.e(TAG, e.toString());
            }
        }
    }

    /**
     * Returns true only when the package resolves and has FLAG_SYSTEM set; a null name, an unknown
     * package or any lookup exception gives false.
     */
    private boolean isSystemApp(String packageName) {
        boolean isSystemApp = false;
        if (packageName != null){
            ApplicationInfo appInfo = null;
            try {
                PackageManager pm = mOwner.getPackageManager();
                appInfo = pm.getApplicationInfo(packageName, PackageManager.GET_META_DATA);
            } catch (PackageManager.NameNotFoundException e) {
                Log.w(TAG, e.toString());
            } catch (Exception e){
                e.printStackTrace();
            }
            if (appInfo != null) {
                if((appInfo.flags & ApplicationInfo.FLAG_SYSTEM)==ApplicationInfo.FLAG_SYSTEM) {
                    Log.d(TAG,"package "+packageName+" is installed as system app");
                    isSystemApp = true;
                }

            }
        }
        return isSystemApp;
    }
    
    /**
     * Re-posts to the UI thread, so the Listener runs there whichever thread calls this.
     */
    public void onNativeReady() {
    	Log.d(TAG, "onNativeReady");
        mOwner.runOnUiThread(new Runnable() {
            @Override public void run() {
                mListener.onNativeReady();
            }
        });
    }
}
