/*
 * Abstract camera manager that links the Java camera side to native code. create and
 * initVRCameraManager both pick RemoteVRCameraManager when an IVRCameraManager is given and
 * OldVRCameraManager otherwise; only the latter stores it in the static field. Activity state
 * (mIsResumed) and binder state (mBinderReady) are recorded by the lifecycle hooks, and
 * getCameraDevice reconciles them with mUserStarted and mCameraStarted to start or stop the
 * camera. Frames and pause state reach native code through mCallback and mStateCallback.
 */
package com.htc.vr.sdk;

import android.content.Context;
import android.util.Log;

import com.htc.vr.core.IVRCameraManager;

public abstract class VRClientCameraManager {
    private static final String TAG = "VRClientCameraManager";
    private IVRCameraManager mIVRCameraManager;

    public boolean mHasCameraBinder;
    private Context mContext;

    private boolean mIsResumed = false;
    private boolean mBinderReady = false;

    public boolean mUserStarted = false;
    public boolean mCameraStarted = false;
    /**
     * Passes each frame's bytes, size and timestamp unchanged to the native
     * onCameraFrameAvailable.
     */
    public VRCameraCallback mCallback = new VRCameraCallback() {
        @Override
        public void onFrameAvailable(byte[] data, int width, int height, long timestamp) {
            onCameraFrameAvailable(data, width, height, timestamp);
        }
    };

    /**
     * Passes the pause flag to native onAndroidCameraState; true means the camera is not
     * delivering frames.
     */
    public VRAndroidCameraStateCallback mStateCallback = new VRAndroidCameraStateCallback() {
        public void onCameraState(boolean pause) {
            onAndroidCameraState(pause);
        }
    };

    /**
     * cameraMgr may be null; create and initVRCameraManager pass null when building
     * OldVRCameraManager.
     */
    public VRClientCameraManager(Context context, IVRCameraManager cameraMgr) {
        if (context == null) {
            throw new NullPointerException("Context is null");
        }

        mContext = context;
        mIVRCameraManager = cameraMgr;
    }

    /**
     * Before the binder is ready only the flag is recorded; onServiceConnected later reconciles
     * with it.
     */
    void onPause() {
        Log.i(TAG, "onPause mBinderReady : " + mBinderReady);
        mIsResumed = false;
        if (mBinderReady) {
            getCameraDevice();
        }
    }

    void onResume() {
        Log.i(TAG, "onResume mBinderReady : " + mBinderReady);
        mIsResumed = true;
        if (mBinderReady) {
            getCameraDevice();
        }
    }

    /**
     * Applies any resume or user start that arrived before the connection, e.g. onResume first,
     * then connect, starts the camera here.
     */
    void onServiceConnected() {
        mBinderReady = true;
        getCameraDevice();
    }

    void onServiceDisconnected() {
        // Does not stop a running camera; it only stops later lifecycle hooks from reconciling.
        mBinderReady = false;
    }

    /**
     * Singleton that only initVRCameraManager sets.
     */
    private static VRClientCameraManager mVRClientCameraManager = null;

    public boolean hasCameraBinder() {
        Log.i(TAG, "hasCameraBinder : " + mHasCameraBinder);
        return mHasCameraBinder;
    }

    /**
     * Returns a new manager without storing it in the singleton.
     */
    public static VRClientCameraManager create(Context context, IVRCameraManager cameraMgr) {
        // Same choice as initVRCameraManager, but the caller owns the result.
        if (cameraMgr != null) {
            return new RemoteVRCameraManager(context, cameraMgr);
        } else {
            return new OldVRCameraManager(context, null);
        }
    }

    /**
     * Init VRCameraManager for camera service
     * @param context
     */
    public static void initVRCameraManager(Context context, IVRCameraManager cameraMgr) {
        if (cameraMgr != null) {
            mVRClientCameraManager = new RemoteVRCameraManager(context, cameraMgr);
        } else {
            mVRClientCameraManager = new OldVRCameraManager(context, null);
        }
    }

    /**
     * Get instance of VRCameraManager
     */
    public static VRClientCameraManager getVRCameraManager() {
        // Stays null until initVRCameraManager runs; callers must handle null.
        if (mVRClientCameraManager == null) {
            Log.i(TAG, "VRCameraManager instance is not ready yet");
        }
        return mVRClientCameraManager;
    }

    /**
     * Starts when the camera is stopped, the manager is resumed and the user asked for it. Stops
     * when the camera is running and either condition is gone. mCameraStarted is never changed
     * here.
     */
    void getCameraDevice(){
        Log.i(TAG, "getCameraDevice mCameraStarted(" + mCameraStarted + "), mIsResumed(" + mIsResumed
                + "), mUserStarted(" + mUserStarted + ")");
        // Example: user started and resumed with the camera off starts it; a later onPause clears
        // mIsResumed, takes the stop branch and reports paused.
        if (!mCameraStarted && mIsResumed && mUserStarted) {
            startCamera();
            // A failed start leaves mCameraStarted false and is reported as paused.
            mStateCallback.onCameraState(!mCameraStarted);
        } else if (mCameraStarted && (!mIsResumed || !mUserStarted)) {
            // Either losing resume or the user request is enough to stop.
            stopCamera();
            mStateCallback.onCameraState(true);
        } else {
            // Reached when state already matches, e.g. onResume twice while running.
            Log.w(TAG, "getCameraDevice mCameraStarted(" + mCameraStarted
                    + "), mIsResumed(" + mIsResumed + "), mUserStarted(" + mUserStarted + ")");
        }
    }

    public abstract void initCameraResource();

    /**
     * Start camera
     * @return camera state code
     */
    public abstract int startCamera();

    /**
     * Stop Camera
     */
    public abstract void stopCamera();

    public abstract boolean startCameraFromNative();

    public abstract void stopCameraFromNative();

    public abstract void releaseCameraResource();

    public abstract int getCameraImageHeight();

    public abstract int getCameraImageWidth();

    public abstract int getCameraImageType();

    public abstract int getCameraImageFormat();

    public abstract float[] getCameraIntrinsic();

    public native void nativeInit();
    public native void nativeRelease();
    public native void onCameraFrameAvailable(byte[] data, int width, int height, long timestamp);
    public native void onAndroidCameraState(boolean pause);

    /**
     * define Camera callback which get frame buffer
     */
    public interface VRCameraCallback {
        public void onFrameAvailable(byte[] data, int width, int height, long timestamp);
    }

    public interface VRAndroidCameraStateCallback {
        public void onCameraState(boolean state);
    }
}
