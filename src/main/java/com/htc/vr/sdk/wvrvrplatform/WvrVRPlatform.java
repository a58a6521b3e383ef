/*
 * Adapts the VRPlatform activity lifecycle to the WVR runtime. The constructor builds a
 * RenderBase, a VRDispVsync and a JNIBridge. Each lifecycle callback calls the superclass, then
 * forwards to RenderBase only while mUsingRenderBaseActivity is true. Resume starts vsync
 * invalidation, marks the native client active and notifies the overlay connector; pause reverses
 * this, except that for the Unity surface type stopping vsync is left to a separate onPostPause
 * call. onDestroy releases vsync and the bridge and may end the process.
 */
package com.htc.vr.sdk.wvrvrplatform;

import android.content.Context;
import android.database.ContentObserver;
import android.net.Uri;
import android.os.Bundle;
import android.os.Process;
import android.util.Log;
import android.view.KeyEvent;
import android.view.SurfaceView;
import android.view.View;

import com.htc.vr.sdk.JNIBridge;
import com.htc.vr.sdk.RenderBase;
import com.htc.vr.sdk.VRActivityDecorator;
import com.htc.vr.sdk.VRAndroidContext;
import com.htc.vr.sdk.VRDispVsync;
import com.htc.vr.sdk.VROverlayServiceManagerDecorator;
import com.htc.vr.sdk.VRPlatform;

/**
 * APIs for VR controller communication, VR screen display, etc..
 * With WVR Service
 */
public class WvrVRPlatform extends VRPlatform
{
    private final String TAG = "Wvr_VRPlatform";

    private VRDispVsync mVRDispVsync;
    private Context mContext = null;

    private JNIBridge mJNIBridge = null;

    static
    {
        // Runs once, when the class is first initialized, so the native method setClientActive can
        // resolve before any instance exists.
        System.loadLibrary("vr_jni");
        System.loadLibrary("wvr_runtime");
    }

    /**
     * VrPlatform constructor
     * @param context the associated VrActivity
     * @param decorator the activity decorator of VrActivity
     */
    public WvrVRPlatform(Context context, VRActivityDecorator decorator)
    {
        this(context, decorator, null);
    }

    /**
     * VrPlatform constructor
     * @param context the associated VrActivity
     * @param decorator the activity decorator of VrActivity
     * @param vrContext the VR Android context passed to the RenderBase, may be null
     */
    public WvrVRPlatform(Context context, VRActivityDecorator decorator, VRAndroidContext vrContext)
    {
        super(context, decorator);

        Log.d(TAG, "Constructor");
        mContext = context;
        // mRenderBase is static, so building a second platform replaces the RenderBase that every
        // earlier instance also uses.
        mRenderBase = null;
        mRenderBase = new RenderBase(mContext, vrContext);

        mVRDispVsync = new VRDispVsync(mContext);

        mJNIBridge = new JNIBridge(mContext);

        mVRPlatformType = "WVR";

        mConnector = new VROverlayServiceManagerDecorator(mConfigServiceConnector);
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        Log.v(TAG, "mUsingRenderBaseActivity: " + mUsingRenderBaseActivity);

        super.onCreate(savedInstanceState);

        if (mUsingRenderBaseActivity)
        {
            mRenderBase.onCreate(savedInstanceState);
        }
        Log.d(TAG, "onCreate");

        // Vsync must be initialized here, before onResume calls startinvalOnVsync on it.
        mVRDispVsync.init();
    }

    @Override
    public void onStart()
    {
        super.onStart();

        if (mUsingRenderBaseActivity)
        {
            mRenderBase.onStart();
        }
        Log.d(TAG, "onStart");
    }

    @Override
    public void onResume()
    {
        super.onResume();

        mVRDispVsync.startinvalOnVsync();

        if (mUsingRenderBaseActivity)
        {
            mRenderBase.onResume();
        }
        Log.d(TAG, "onResume");

        // The native client is marked active for as long as the activity is resumed; onPause sets
        // it back to false.
        setClientActive(true);

        // The connector is assigned in the constructor, so this guard only skips the overlay
        // resume if something has cleared it; mContextId comes from the superclass.
        if (mConnector != null) {
            mConnector.onVRActivityResume();
            nativeOverlayOnResume(mContextId);
        }
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus)
    {
        if (mUsingRenderBaseActivity)
        {
            mRenderBase.onWindowFocusChanged(hasFocus);
        }
        Log.d(TAG, "onWindowFocusChanged");
    }

    @Override
    public void onPause()
    {
        super.onPause();

        if (mUsingRenderBaseActivity)
        {
            mRenderBase.onPause();
        }
        Log.d(TAG, "onPause");

        setClientActive(false);

        // For the Unity surface type, vsync keeps running after pause until onPostPause is called
        // separately; for every other type, onPostPause runs right away, so vsync stops during
        // onPause.
        if (this.mRenderBase.getCustomContextSurfaceType() == RenderBase.UNITY_CUSTOM_CONTEXTSURFACE_TYPE) {
            // The Unity type will stop vsync later in onPostPause.
            Log.d(TAG, "The Unity type will stop vsync later in onPostPause.");
        } else {
            onPostPause();
        }
    }

    @Override
    public void onPostPause() {
        Log.d(TAG, "onPostPause");
        mVRDispVsync.stopinvalOnVsync();
    }

    @Override
    public void onStop()
    {
        Log.d(TAG, "onStop");
        if (mUsingRenderBaseActivity)
        {
            mRenderBase.onStop();
        }
        super.onStop();
    }

    @Override
    public void onDestroy()
    {
        super.onDestroy();

        // Defaults to true, so when RenderBase callbacks are not forwarded the process is always
        // killed; otherwise the return value of RenderBase.onDestroy decides.
        boolean needForceClose = true;
        if (mUsingRenderBaseActivity)
        {
            needForceClose = mRenderBase.onDestroy();
        }
        Log.d(TAG, "onDestroy");

        if (mJNIBridge != null)
        {
            Log.d(TAG, "VRActivity clean JNIBridge");
            mJNIBridge = null;
        }

        if (mVRDispVsync != null)
        {
            Log.d(TAG, "VRActivity clean VRDispVsyncNative");
            // clean() is called on the vsync object before the reference is dropped, and the null
            // check keeps a repeated onDestroy from calling it twice.
            mVRDispVsync.clean();
            mVRDispVsync = null;
        }

        if (needForceClose)
        {
            Log.i(TAG, "killProcess " + Process.myPid());
            // Ends this whole process, so no later callbacks reach this or any other object in it.
            Process.killProcess(Process.myPid());
        }
    }

    @Override
    public void onLowMemory()
    {
        Log.d(TAG, "onLowMemory");
        if (mUsingRenderBaseActivity)
        {
            mRenderBase.onLowMemory();
        }
    }

    @Override
    public void closeVrActivity()
    {
        Log.d(TAG, "closeVrActivity");
        if (mUsingRenderBaseActivity)
        {
            mRenderBase.closeVrActivity();
        }
    }

    @Override
    public void onVrEnvironmentVerifyCompleted(boolean hasExternalDisplay)
    {
        Log.d(TAG, "onVrEnvironmentVerifyCompleted");
        super.onVrEnvironmentVerifyCompleted(hasExternalDisplay);
        if (mUsingRenderBaseActivity)
        {
            mRenderBase.vrEnvironmentVerifyCompleted(hasExternalDisplay);
        }
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event)
    {
        super.dispatchKeyEvent(event);
        Log.d(TAG, "dispatchKeyEvent");

        if (mUsingRenderBaseActivity)
        {
            mRenderBase.dispatchKeyEvent(event);
        }
        // Always reports the event as handled, whatever the superclass or RenderBase did with it.
        return true;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
        boolean res = super.onKeyDown(keyCode, event);
        Log.d(TAG, " Get KeyEvent ");
        return res;
    }

    @Override
    public void triggerClientReady()
    {
        super.triggerClientReady();
        Log.d(TAG, "triggerClientReady()");

        if(mJNIBridge != null)
        {
            // The 6DoF check runs before RenderBase is told the client is ready, and it is skipped
            // once onDestroy has cleared the bridge.
            mJNIBridge.checkHMD6DoF();
        }

        // Unlike the other forwarding calls, this one ignores mUsingRenderBaseActivity and relies
        // on the constructor having set mRenderBase.
        mRenderBase.triggerClientReady();
    }

    @Override
    public void hookUnitySurface(SurfaceView unityPlayer)
    {
    }

    @Override
    public void setPresentView(View v)
    {
        mRenderBase.setPresentView(v);
    }

    @Override
    public void setUsingRenderBaseActivity(boolean usingRenderBaseActivity)
    {
        // Only later lifecycle calls read this flag, so it must be set before onCreate for
        // RenderBase to be skipped from the start.
        mUsingRenderBaseActivity = usingRenderBaseActivity;
    }

    @Override
    public void setCustomContextSurfaceType(int customContextSurfaceType)
    {
        mRenderBase.setCustomContextSurfaceType(customContextSurfaceType);
    }

    /**
     * Static, so it is shared by all instances and outlives any single platform object.
     */
    private static RenderBase mRenderBase = null;
    protected boolean mUsingRenderBaseActivity = true;
    private native void setClientActive(boolean enabled);

    /**
     * Only logs the changed URI; with a null Handler, onChange runs on whichever thread delivers
     * the notification.
     */
    private final ContentObserver mVRDataContentObserver = new ContentObserver(null) {
        @Override
        public void onChange(boolean selfChange, final Uri uri)
        {
            Log.i(TAG, "onChange uri = " + uri.toString());
        }
    };
}
