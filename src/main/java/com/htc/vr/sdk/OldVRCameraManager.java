/*
 * Implements the client camera manager on top of a local VRCameraService rather than a binder, so
 * mHasCameraBinder is cleared and sizes, intrinsics, start and stop all go straight to that
 * service. startCamera hands the service mCallback together with the service's own frame size, and
 * the service delivers frames through that callback. The native start and stop entry points first
 * record mUserStarted and then delegate to the plain start and stop.
 */
package com.htc.vr.sdk;

import android.content.Context;
import android.graphics.ImageFormat;
import android.util.Log;

import com.htc.vr.core.IVRCameraManager;

public class OldVRCameraManager extends VRClientCameraManager {

    private final static String TAG = "OldVRCameraManager";
    private VRCameraService mVRCameraService;

    public OldVRCameraManager(Context context, IVRCameraManager iVRCameraManager) {
        super(context, iVRCameraManager);
        mHasCameraBinder = false;
        mVRCameraService = new VRCameraService(context);
        nativeInit();
    }

    @Override
    public int getCameraImageWidth() {
        return mVRCameraService.getFrameWidth();
    }

    @Override
    public int getCameraImageHeight() {
        return mVRCameraService.getFrameHeight();
    }

    @Override
    public int getCameraImageFormat() {
        return ImageFormat.YUV_420_888;
    }

    @Override
    public int getCameraImageType() {
        // A fixed value, unlike width and height, which come from the service.
        return 1;
    }

    @Override
    public int startCamera() {
        int ret = mVRCameraService.startCamera(mVRCameraService.getFrameWidth(),mVRCameraService.getFrameHeight(),mCallback);
        // A camera that is already in use still counts as started, so both codes set
        // mCameraStarted to true.
        if (ret == VRCamera.CAMERASTATE_SUCCESS || ret == VRCamera.CAMERASTATE_ALREADY_IN_USE) {
            mCameraStarted = true;
        }
        else {
            mCameraStarted = false;
        }
        Log.i(TAG, "startCamera ret :" + ret);
        return ret;
    }

    @Override
    public boolean startCameraFromNative() {
        Log.i(TAG, "startCameraFromNative");
        mUserStarted = true;
        startCamera();
        // The result is read from mCameraStarted, so it is true both on success and when the
        // camera was already in use.
        return mCameraStarted;
    }
    @Override
    public void stopCamera() {
        mVRCameraService.stopCamera();
        mCameraStarted = false;
    }

    @Override
    public void stopCameraFromNative() {
        Log.i(TAG, "stopCameraFromNative");
        mUserStarted = false;
        stopCamera();
    }

    @Override
    public float[] getCameraIntrinsic() {
        return mVRCameraService.getCameraIntrinsic();
    }

    /**
     * Nothing to set up or release here, because the service object is created once in the
     * constructor.
     */
    @Override
    public void initCameraResource() {

    }

    @Override
    public void releaseCameraResource() {

    }
}
