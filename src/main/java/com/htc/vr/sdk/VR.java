/*
 * Runs an Android Activity as a VR client. Each lifecycle call is passed on to a decorator, a
 * platform object and an audio manager in a set order. Until the decorator reports a connection,
 * platform calls go to a deferred platform object. When the connection arrives, the real platform
 * is chosen, handed to that object through execute(), and set up with compositor, camera, asset
 * and plugin support. Runtime events from the decorator go to the owner when it is a VRActivity,
 * or else to this object and an optional OnRuntimeEventListener.
 */
package com.htc.vr.sdk;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.res.AssetFileDescriptor;
import android.content.res.Configuration;
import android.hardware.display.DisplayManager;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.Display;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.Surface;
import android.view.View;

import com.htc.vr.core.IVRAssetManager;
import com.htc.vr.core.InputMapper;
import com.htc.vr.core.InputMapperInterface;
import com.htc.vr.core.NopInputMapper;
import com.htc.vr.core.VRAssetManager;
import com.htc.vr.core.VRClientConfiguration;
import com.htc.vr.core.VRCompositor;
import com.htc.vr.core.VRCompositorManager;
import com.htc.vr.core.jni.NativeCoreConfig;
import com.htc.vr.core.plugin.IInputMapper;
import com.htc.vr.core.plugin.VRPlugin;
import com.htc.vr.sdk.svrvrplatform.SvrVRPlatform;
import com.htc.vr.sdk.wvrvrplatform.WvrVRPlatform;

public final class VR {
    private static final String TAG = "VRCORE_VR";

    /**
     * Activity whose lifecycle this object mirrors; its type also decides whether runtime events
     * and closing go to VRActivity or are handled here.
     */
    private Activity mOwner;

    /**
     * Set once in the constructor from the native query; used only when no remote compositor is
     * requested, to choose SvrVRPlatform, and to skip the remote camera manager.
     */
    private boolean mbSVRPlatform;

    private DeferredVRPlatform mDeferredPlatform = new DeferredVRPlatform();
    private VRActivityDecorator mDecorator;

    /**
     * Starts as the deferred platform, so calls made before onConnected reach it; onConnected
     * replaces it with the real platform.
     */
    VRPlatformInterface mVRPlatform = mDeferredPlatform;
    /**
     * Stays a NopInputMapper from the constructor unless onConnected finds an asset manager and
     * builds InputMapper from the plugin without an exception.
     */
    private InputMapperInterface mInputMapper;
    /**
     * Null until onConnected builds it; the compositor listener uses it, but that listener is only
     * subscribed after the context exists.
     */
    private VRAndroidContext mVRContext;
    private VRAudioManager mVRAudioManager;
    /**
     * Makes sure the environment-verify event is passed on at most once for each VR instance,
     * however often the server reports ready.
     */
    private boolean mVrEnvironmentVerifyCompleted = false;

    /**
     * Replaced on each doVRStartActivity call; runnables already posted on an earlier handler
     * still run.
     */
    private Handler mFadeOutHandler;

    static {
        // Runs when the class loads, before any constructor, so nativeIsSupportSvr in the
        // constructor can be resolved.
        System.loadLibrary("vr_jni");
        System.loadLibrary("wvr_runtime");
    }

    /**
     * Subscribed only when the client configuration asks for a remote compositor; on availability
     * it stores the compositor and a DoubleWideRenderer built over it in the context.
     */
    private VRCompositorManager.Listener mCompositorListener =
            new VRCompositorManager.Listener() {
                @Override
                public void onCompositorAvailable(VRCompositor compositor) {
                    Log.d(TAG, "onCompositorAvailable: compositor=" + compositor);
                    mVRContext.setCompositor(compositor);
                    mVRContext.setDoubleWideRenderer(new DoubleWideRenderer(compositor));
                }

                @Override
                public void onCompositorUnavailable(VRCompositor compositor) {
                    // Only logs; the context keeps the compositor and renderer set earlier.
                    Log.d(TAG, "onCompositorUnavailable: compositor=" + compositor);
                }
            };

    private final VRActivityDecorator.Listener mDecoratorListener =
            new VRActivityDecorator.Listener() {
                // Display index returned by startScreenRecord, or -1 while no recording is active;
                // stop uses it and resets it.
                private int mDisplayIndex = -1;

                @Override
                public void onFinishActivity() {
                    Log.d(TAG, "onFinishActivity");
                    closeVrActivity();
                }

                @Override
                public void onServerReady(boolean hasExternalDisplay) {
                    Log.d(TAG, "onServerReady, hasExternalDisplay = " + hasExternalDisplay
                            + " mVrEnvironmentVerifyCompleted = " + VR.this.mVrEnvironmentVerifyCompleted);
                    // Only the first call is forwarded
                    callOnVrEnvironmentVerifyCompleted(hasExternalDisplay);
                }

                // Sets the flag before dispatching, so a later onServerReady call is dropped. The
                // event goes to the VRActivity owner, or else to
                // VR.onVrEnvironmentVerifyCompleted, which notifies the platform and the listener.
                private void callOnVrEnvironmentVerifyCompleted(boolean hasExternalDisplay){
                    if(!VR.this.mVrEnvironmentVerifyCompleted) {
                        VR.this.mVrEnvironmentVerifyCompleted = true;
                        if (mOwner instanceof VRActivity) {
                            ((VRActivity)mOwner).onVrEnvironmentVerifyCompleted(hasExternalDisplay);
                        }
                        else {
                            VR.this.onVrEnvironmentVerifyCompleted(hasExternalDisplay);
                        }
                    }
                }

                @Override
                public void onConnected() {
                    Log.d(TAG, "client decorator connected");
                    // The context must exist before the platform is chosen, because WvrVRPlatform
                    // receives it and the compositor and camera steps below store into it.
                    mVRContext = new VRAndroidContext(mDecorator.getClientConfiguration());
                    Log.i(TAG, "clientConfiguration=" + mVRContext.getClientConfiguration());

                    final VRPlatformInterface platform;
                    // A remote compositor always picks WvrVRPlatform. Without one, SVR support
                    // decides: for example, useRemoteCompositor false and mbSVRPlatform true gives
                    // SvrVRPlatform, and both false gives WvrVRPlatform.
                    if (mVRContext.getClientConfiguration().getUseRemoteCompositor()) {
                        platform = new WvrVRPlatform(mOwner, mDecorator, mVRContext);
                    } else {
                        if (mbSVRPlatform) {
                            platform = new SvrVRPlatform(mOwner, mDecorator);
                        }else {
                            platform = new WvrVRPlatform(mOwner, mDecorator, mVRContext);
                        }
                    }
                    // Assigned before execute(), so calls made from here on go straight to the
                    // real platform instead of the deferred one.
                    mVRPlatform = platform;
                    mDeferredPlatform.execute(platform);
                    if (mVRContext.getClientConfiguration().getUseRemoteCompositor()) {
                        mVRContext.setCompositorManager(mDecorator.getCompositorManager());
                        mVRContext.getCompositorManager().subscribeListener(mCompositorListener);
                    }

                    boolean useCamera = mVRContext.getClientConfiguration().getUseRemoteCamera();
                    Log.i(TAG, "mVRContext.getClientConfiguration().getUseRemoteCamera() : " + useCamera);
                    // The camera manager is taken from the decorator only for a remote camera on a
                    // non-SVR device; in other cases the camera singleton is initialised with
                    // whatever the context already holds.
                    if (mVRContext.getClientConfiguration().getUseRemoteCamera()) {
                        if(!mbSVRPlatform){
                            mVRContext.setCameraManager(mDecorator.getCameraManager());
                        }
                    }
                    // Order matters: the singleton must be created with the owner and manager
                    // before getVRCameraManager() can set up resources and report the service
                    // connection.
                    VRClientCameraManager.initVRCameraManager(mOwner, mVRContext.getCameraManager());
                    VRClientCameraManager.getVRCameraManager().initCameraResource();
                    VRClientCameraManager.getVRCameraManager().onServiceConnected();

                    IVRAssetManager ivrAssetManager = mDecorator.getAssetManager();
                    // With no asset manager, no dex manager is created, no plugins load and the
                    // input mapper stays the no-op one.
                    if (ivrAssetManager != null) {
                        VRAssetManager assetManager = new VRAssetManager(ivrAssetManager);
                        mVRContext.setAssetManager(assetManager);
                        mVRContext.setDexManager(new DexManager(mOwner, assetManager));

                        // load plugins
                        ClassLoader loader = mVRContext.getDexManager().load("dex/vr.plugin.client.dex");
                        // Both plugins come from the same dex loader, each in its own try, so if
                        // the client plugin fails the input-mapper plugin is still tried.
                        try {
                            Class<?> clazz = loader.loadClass("com.htc.vr.core.plugin.VRClientPlugin");
                            VRPlugin plugin = (VRPlugin) clazz.newInstance();
                            plugin.apply();
                        } catch (Exception ex) {
                            Log.e(TAG, "failed to load plugin", ex);
                        }

                        try {
                            Class<?> clazz = loader.loadClass("com.htc.vr.core.plugin.InputMapperPlugin");
                            IInputMapper inputMapperPlugin = (IInputMapper) clazz.newInstance();
                            // The decorator's plugin module is looked up by the simple class name
                            // of InputMapper.
                            mInputMapper = new InputMapper(mOwner, inputMapperPlugin, mDecorator.getPluginModule(InputMapper.class.getSimpleName()));
                        } catch (Exception ex) {
                            Log.e(TAG, "failed to load com.htc.vr.core.plugin.InputMapperPlugin from dex/vr.plugin.client.dex");
                            Log.e(TAG, "failed to load input mapping plugin.", ex);
                        }
                    }
                }

                @Override
                public void onRequestScreenshot(int option) {
                    Log.d(TAG, "onRequestScreenshot, type = " + option);
                    if (mVRPlatform == null) {
                        Log.d(TAG, "request screenshot failed. platform inst invalid.");
                        return;
                    }
                    // When the platform reports failure, the decorator is sent a null screenshot
                    // on a new thread, so this callback returns without waiting for that send.
                    boolean ret = mVRPlatform.takeScreenshot(option);
                    if (!ret) {
                        // platform screenshot failed, let the decorator send an empty screenshot back
                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                mDecorator.sendScreenshot(null);
                            }
                        }).start();
                    }
                }

                @Override
                public boolean onStartScreenRecord(Surface target, int option) {
                    Log.d(TAG, "onStartScreenRecord, type = " + option);
                    if (mVRPlatform == null) {
                        Log.d(TAG, "start screen record failed. platform inst invalid.");
                        return false;
                    }
                    // A negative index means the platform could not start recording; the value is
                    // kept either way, and stop treats any negative value as not recording.
                    mDisplayIndex = mVRPlatform.startScreenRecord(target, option);

                    if (mDisplayIndex < 0) {
                        Log.d(TAG, "start screen record failed. display index invalid.");
                        return false;
                    }

                    return true;
                }

                @Override
                public boolean onStopScreenRecord() {
                    Log.d(TAG, "onStopScreenRecord");
                    if (mVRPlatform == null) {
                        Log.d(TAG, "stop screen record failed. platform inst invalid.");
                        return false;
                    }

                    // Stopping while nothing is recording still returns true; after a real stop
                    // the index goes back to -1, so a second stop only logs.
                    if (mDisplayIndex < 0) {
                        Log.d(TAG, "screen record is not in progress.");
                    }
                    else {
                        mVRPlatform.stopScreenRecord(mDisplayIndex);
                        mDisplayIndex = -1;
                    }
                    return true;
                }

                @Override
                public void onConfigChanged(Bundle bundle) {
                    // A VRActivity owner receives the bundle itself; otherwise VR.onConfigChanged
                    // passes it to the platform and then to the listener.
                    if (mOwner instanceof VRActivity) {
                        ((VRActivity)mOwner).onConfigChanged(bundle);
                    }
                    else {
                        VR.this.onConfigChanged(bundle);
                    }
                }

                @Override
                public void onNativeReady() {
                    if (mOwner instanceof VRActivity) {
                        ((VRActivity)mOwner).onNativeReady();
                    }
                    else {
                        VR.this.onNativeReady();
                    }
                }
            };

    /**
     * Order is needed: the native SVR query needs the libraries loaded, and the decorator gets its
     * listener before any lifecycle call can make it report events.
     */
    public VR(Activity owner) {
        Log.i(TAG, "[CheckPoint_A] VR class: start (constructor)");
        mOwner = owner;
        mbSVRPlatform = nativeIsSupportSvr();
        Log.i(TAG, "IsSupportSVR:" + mbSVRPlatform);
        mDecorator = new VRActivityComplexDecorator(mOwner);
        mDecorator.setListener(mDecoratorListener);

        mVRAudioManager = new VRAudioManager(mOwner);

        Log.i(TAG, "VR class: end");

        mInputMapper = new NopInputMapper(owner, null, null);
    }

    public void onCreate(Bundle savedInstanceState) {
        Log.i(TAG, "onCreate() start (" + mOwner.getApplicationContext().getPackageName() + ") 3.1.1");
        // Native configuration is prepared from the owner before the decorator and platform see
        // onCreate.
        NativeCoreConfig.INSTANCE.prepare(mOwner);
        mDecorator.onCreate(savedInstanceState);
        mVRPlatform.onCreate(savedInstanceState);
        mVRAudioManager.onCreate(savedInstanceState);
        Log.i(TAG, "onCreate: end");
    }

    /**
     * Only logs the requested orientation; nothing is applied.
     */
    public void setRequestedOrientation (int requestedOrientation){
        Log.d(TAG, "setRequestedOrientation(" + requestedOrientation + ")");
    }

    public void onStart() {
        Log.i(TAG, "onStart() start (" + mOwner.getApplicationContext().getPackageName() + ") 3.1.1");
        mDecorator.onStart();
        mVRPlatform.onStart();
        mVRAudioManager.onStart();
        Log.i(TAG, "onStart() end");
    }

    public void onResume() {
        Log.i(TAG, "onResume() start (" + mOwner.getApplicationContext().getPackageName() + ") 3.1.1");
        // On start and resume the decorator goes first and then the platform; pause, stop and
        // destroy use the reverse order, platform before decorator.
        mDecorator.onResume();
        mVRPlatform.onResume();
        mVRAudioManager.onResume();
        Log.i(TAG, "onResume() end");
    }

    public void onPause() {
        Log.i(TAG, "onPause() start (" + mOwner.getApplicationContext().getPackageName() + ") 3.1.1");
        mVRPlatform.onPause();
        mDecorator.onPause();
        mVRAudioManager.onPause();
        Log.i(TAG, "onPause() end");
    }

    /**
     * Only the platform has a post-pause step; the decorator and audio manager are not called.
     */
    public void onPostPause() {
        Log.i(TAG, "onPostPause() start (" + mOwner.getApplicationContext().getPackageName() + ")3.1.1");
        mVRPlatform.onPostPause();
    }

    public void onStop() {
        Log.i(TAG, "onStop() start (" + mOwner.getApplicationContext().getPackageName() + ") 3.1.1");
        mVRPlatform.onStop();
        mDecorator.onStop();
        mVRAudioManager.onStop();
        Log.i(TAG, "onStop() end");
    }

    public void onDestroy() {
        Log.i(TAG, "onDestroy() (" + mOwner.getApplicationContext().getPackageName() + ") 3.1.1");
        mVRPlatform.onDestroy();
        mDecorator.onDestroy();
        mVRAudioManager.onDestroy();
    }

    /**
     * Only logs; the new configuration is not passed on.
     */
    public void onConfigurationChanged(Configuration newConfig) {
        Log.i(TAG, "onConfigurationChanged() (" + mOwner.getApplicationContext().getPackageName() + ") 3.1.1");
        Log.i(TAG, "new " + newConfig);
    }

    public void onWindowFocusChanged(boolean hasFocus) {
        Log.d(TAG, "onWindowFocusChanged " + hasFocus);
        mVRPlatform.onWindowFocusChanged(hasFocus);
    }

    public void onLowMemory() {
        Log.v(TAG, "onLowMemory");
        mVRPlatform.onLowMemory();
    }

    /**
     * Stops and destroys the platform and decorator in one pass, in the same order as onStop and
     * onDestroy, but leaves the audio manager alone.
     */
    protected void informStop() {
        Log.v(TAG, "informStop() start (" + mOwner.getApplicationContext().getPackageName() + ")");
        mVRPlatform.onStop();
        mDecorator.onStop();
        mVRPlatform.onDestroy();
        mDecorator.onDestroy();
        Log.v(TAG, "informStop() end");
    }

    /***
     * Consumes every key up event.
     */
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        return true;
    }

    /**
     * Like onKeyUp, reports every key down as consumed.
     */
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return true;
    }

    /***
     * Passes the key event to the audio manager; the event is not consumed.
     */
    public boolean dispatchKeyEvent(KeyEvent event) {
        mVRAudioManager.dispatchKeyEvent(event);
        return false;
    }

    /***
     * Touch events are not handled here.
     */
    public boolean dispatchTouchEvent(MotionEvent ev) {
        return false;
    }

    /**
     * Reports every touch as not handled.
     */
    public boolean onTouchEvent(MotionEvent ev) {
        return false;
    }

    /**
     * Returns the first presentation display whose name contains "Overlay" or "HDMI"; for example,
     * with displays named "HDMI Screen" and "Overlay #1" in that order, the HDMI one wins. If none
     * matches, the activity's default display is returned.
     */
    private Display getTargetDisplay() {
        DisplayManager dm = (DisplayManager) mOwner.getSystemService(Context.DISPLAY_SERVICE);
        Display[] presentationDisplays = dm.getDisplays(DisplayManager.DISPLAY_CATEGORY_PRESENTATION);
        if  (presentationDisplays.length > 0) {
            for (Display display : presentationDisplays) {
                if (display.getName().contains("Overlay") || display.getName().contains("HDMI")){
                    return display;
                }
            }
        }
        return mOwner.getWindowManager().getDefaultDisplay();
    }

    public Context getContext() { return mOwner; }

    /**
     * A VRActivity owner performs the close itself; for any other owner the platform closes the
     * activity directly.
     */
    public void closeVrActivity() {
        if (mOwner instanceof VRActivity) {
            // actual transition will be performed in VRActivity.closeVrActivity()
            ((VRActivity)mOwner).closeVrActivity();
        } else {
            Log.d(TAG,"[FadeOut] close activity - mOwner is NOT instance of VRActivity (No fade out)");
            // there is no VRActivity to do the transition task so the platform closes it
            mVRPlatform.closeVrActivity();
        }
    }

    /**
     * Receives runtime events when the owner is not a VRActivity and has registered through
     * setRuntimeEventListener.
     */
    public interface OnRuntimeEventListener {
        void onVrEnvironmentVerifyCompleted(boolean hasExternalDisplay);
        void onNativeReady();
        void onConfigChanged(Bundle bundle);
    }

    /**
     * Null until set; every callback below checks it before use, so events with no listener are
     * dropped quietly.
     */
    private OnRuntimeEventListener mOnRuntimeEventListener = null;

    public void onVrEnvironmentVerifyCompleted(boolean hasExternalDisplay){
        Log.d(TAG, "onVrEnvironmentVerifyCompleted");
        // The platform is told first, then the listener, so the listener sees a platform that
        // already knows the result.
        mVRPlatform.onVrEnvironmentVerifyCompleted(hasExternalDisplay);
        if (mOnRuntimeEventListener != null)
            mOnRuntimeEventListener.onVrEnvironmentVerifyCompleted(hasExternalDisplay);
    }

    /**
     * Nothing is logged or done unless a listener is registered.
     */
    public void onNativeReady(){
        if (mOnRuntimeEventListener != null) {
            Log.d(TAG, "onNativeReady");
            mOnRuntimeEventListener.onNativeReady();
        }
    }

    public static boolean isApkDebuggable(Context context) {
        boolean debuggable = false;
        try{
            ApplicationInfo appinfo = context.getApplicationInfo();
            // Checks the debuggable bit in the application flags; any exception while reading them
            // is logged and the answer is false.
            debuggable = (0 != (appinfo.flags & ApplicationInfo.FLAG_DEBUGGABLE));
        } catch (Exception e) {
            Log.d(TAG, "isApkDebuggable " + e);
        }
        return debuggable;
    }

    /**
     * This setter and the two below only pass their value to the current platform, which before
     * onConnected is the deferred one.
     */
    public void setPresentView(View view){
        mVRPlatform.setPresentView(view);
    }

    public void setUsingRenderBaseActivity(boolean isUsingRenderBaseActivity){
        mVRPlatform.setUsingRenderBaseActivity(isUsingRenderBaseActivity);
    }

    public void setCustomContextSurfaceType(int surfaceType){
        mVRPlatform.setCustomContextSurfaceType(surfaceType);
    }

    /**
     * Returns the value fixed by the native query at construction, not whether SvrVRPlatform was
     * actually chosen, which also depends on the remote compositor setting.
     */
    public boolean IsSVRPlatform(){
        return mbSVRPlatform;
    }

    /**
     * Queries whether the device supports the SVR platform.
     */
    private native boolean nativeIsSupportSvr();

    /***
     * Returns a FileDescriptor that you can read the model data file of the index of the controller.
     * @param controllerIndex the index of the controller which model data file you want to query.
     */
    public AssetFileDescriptor getControllerModelFileDescriptor(int controllerIndex) {
        return mDecorator.getControllerModelFileDescriptor(controllerIndex);
    }

    /***
     * Get data with string type from server
     *
     * @param key
     *            is a content to identify the data
     */
    public String getConfigData(String key) {
        return mDecorator.getConfigData(key);
    }

    /***
     * Get data with bundle type from server
     *
     * @param key
     *            is a content to identify the data
     */
    public Bundle getConfigBundle(String key) {
        return mDecorator.getConfigBundle(key);
    }

    public void onConfigChanged(Bundle bundle) {
        if (mVRPlatform == null) {
            Log.d(TAG, "notify config changed failed. platform inst invalid.");
        }
        else {
            // The platform is updated before the listener is notified.
            mVRPlatform.onConfigChanged(bundle);
            if (mOnRuntimeEventListener != null)
                mOnRuntimeEventListener.onConfigChanged(bundle);
        }
    }

    /**
     * Replaces any earlier listener; passing null stops forwarding.
     */
    public void setRuntimeEventListener(OnRuntimeEventListener listener) {
        mOnRuntimeEventListener = listener;
    }


    /**
     * Enables the fade out animation when it has a duration, then runs the given
     * runnable after that duration.
     * @param r work to run once the fade out delay has passed
     */
    public void doVRStartActivity(Runnable r) {

        // fade out animation enabled, so delay some time to let it go on
        int delayInterval = VRPlatform.getFadeOutDuration(1);
        // Only a duration above 1 turns the fade out on. For example, 300 enables it and posts the
        // runnable 300 ms later, while 0 leaves it off and posts the runnable with no delay.
        if(delayInterval > 1) {
            // call setFadeOut() to let fade out animation can be seen
            VRPlatform.setFadeOutEnableStatic(1);
        }
        else {
            // fade out animation disabled, so no need to wait for it
            Log.d(TAG,"[FadeOut] have NOT to show fade out animation");
        }

        // The no-argument Handler binds to the calling thread's Looper, so this must be called on
        // a thread that has one, such as the main thread.
        mFadeOutHandler = new Handler();
        mFadeOutHandler.postDelayed(r, delayInterval); // execute fade out transition work after delayInterval time
    }
}
