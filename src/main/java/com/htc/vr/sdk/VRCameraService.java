/*
 * Wraps one lazily created VRCamera and passes start, stop, size and intrinsic queries through to
 * it. Each public method first calls getCameraInstance, which builds a VRAndroidCamera2 only on
 * API level 22 or higher; otherwise mVRCamera stays null and the methods return fallbacks. The
 * alreadyInUse flag rejects a second start until stopCamera or onPause clears it. The context is
 * static, so all instances share the one passed last.
 */
package com.htc.vr.sdk;

import android.content.Context;
import android.os.Build;
import android.util.Log;

public class VRCameraService {
    private static final String TAG = "VRCameraService";
    /**
     * Static and shared by all instances; each constructor call replaces it with its own context.
     */
    private static Context mContext = null;

    private int mPreviewWidth;
    private int mPreviewHeight;

    private boolean alreadyInUse;
    private int mFrameWidth;
    private int mFrameHeight;
    private VRCamera mVRCamera = null;

    public VRCameraService(Context context) {
        Log.v(TAG, "VRCameraService ctor");

        if (context != mContext)
            mContext = context;
        alreadyInUse = false;
    }

    public void clean() {
        stopCamera();
    }

    /**
     * Start Camera with the requested frame width and height.
     * @param requestW - request camera frame width
     * @param requestH - request camera frame height
     * @return camera state code
     */
    public int startCamera(int requestW, int requestH, VRClientCameraManager.VRCameraCallback cb) {
        Log.d(TAG, String.format("startCamera, width = %d, height =%d", requestW, requestH));
        int ret = VRCamera.CAMERASTATE_UNKNOWN;
        // A second start after a successful one returns CAMERASTATE_ALREADY_IN_USE and leaves the
        // running camera alone.
        if (alreadyInUse) {
            ret = VRCamera.CAMERASTATE_ALREADY_IN_USE;
        } else {
            if (mVRCamera==null)
                getCameraInstance();
            if (mVRCamera==null)
                ret = VRCamera.CAMERASTATE_UNKNOWN;
            else
                ret = mVRCamera.startCamera(requestW, requestH, cb);
            // Only CAMERASTATE_SUCCESS marks the camera in use; any failure code leaves the flag
            // false, so the next call tries again.
            if (ret == VRCamera.CAMERASTATE_SUCCESS) {
                alreadyInUse = true;
            } else {
                alreadyInUse = false;
            }
            Log.d(TAG, String.format("startCamera, ret is %d", ret));
        }
        return ret;
    }

    /**
     * Stop Camera
     */
    public void stopCamera() {
        // May create the backend only to stop it; alreadyInUse is cleared even when no backend
        // exists.
        if(mVRCamera ==null)
            getCameraInstance();
        if (mVRCamera!=null) {
            Log.i(TAG, "stopCamera");
            mVRCamera.stopCamera();
        }
        alreadyInUse = false;
    }

    /**
     * Get current frame width
     * @return frame width
     */
    public int getFrameWidth(){
        if (mVRCamera == null) {
            getCameraInstance();
        }

        if (mVRCamera != null) {
            // Without a backend, the last cached width is returned, 0 if none was ever read.
            mFrameWidth = mVRCamera.getFrameWidth();
        }
        Log.i(TAG, String.format("getFrameWidth return frame width = %d", mFrameWidth));
        return mFrameWidth;
    }

    /**
     * Get current frame height
     * @return frame height
     */
    public int getFrameHeight() {
        if (mVRCamera == null)
            getCameraInstance();
        if (mVRCamera != null) {
            // Same fallback as the width: the cached height, starting at 0.
            mFrameHeight = mVRCamera.getFrameHeight();
        }
        Log.i(TAG, String.format("getFrameHeight return frame width = %d", mFrameHeight));
        return mFrameHeight;
    }

    /**
     * Get cameral k matrix
     * @return camera k matrix
     */
    public float[] getCameraIntrinsic(){
        if (mVRCamera == null) {
            getCameraInstance();
        }
        // Null below API level 22 or when no context was set.
        return (mVRCamera == null) ? null : mVRCamera.getCameraIntrinsic();
    }

    private VRCamera getCameraInstance(){
        if (mVRCamera == null){
            if (mContext == null) {
                Log.e(TAG, String.format("Context is null, cant create camera instance"));
                return null;
            }

            Log.i(TAG, String.format("API Level is %d, create Camera instance and get suitable size", Build.VERSION.SDK_INT));
            // Below level 22 nothing is created and mVRCamera stays null, so each later call
            // retries and logs again.
            if (Build.VERSION.SDK_INT >= 22) {
                mVRCamera = new VRAndroidCamera2(mContext);
            } else {
                Log.i(TAG, String.format("the sdk version doesn't support"));
            }
        }
        return mVRCamera;
    }

    public void onResume(){
    }

    /**
     * Stops only a camera this service started successfully.
     */
    public void onPause(){
        Log.v(TAG,"onPause");
        if(alreadyInUse)
            stopCamera();
    }

}
