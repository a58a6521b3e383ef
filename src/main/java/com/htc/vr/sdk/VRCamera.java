/*
 * Abstract base for a camera backend that carries an Android Context, status codes and shared size
 * fields for subclasses. The constructor rejects a null context, so every instance holds one.
 * Subclasses supply start and stop, frame size and the intrinsic matrix. startCamera takes the
 * callback type from VRClientCameraManager, whose frames carry a timestamp, not the nested
 * interface here, whose frames carry a format.
 */
package com.htc.vr.sdk;

import android.content.Context;

public abstract class VRCamera {
    private static final String TAG = "VRCamera";
    /**
     * Codes returned by startCamera: 0 means success and 99 unknown; VRCameraService returns
     * CAMERASTATE_ALREADY_IN_USE itself, without calling the backend, while a start is active.
     */
    public static final int CAMERASTATE_SUCCESS = 0;
    public static final int CAMERASTATE_UNKNOWN = 99;
    public static final int CAMERASTATE_SERVICE_NOT_FOUND = 1;
    public static final int CAMERASTATE_CONFIGURATION_ERROR = 2;
    public static final int CAMERASTATE_PERMISSION_DENIED = 3;
    public static final int CAMERASTATE_CAN_NOT_LOCK_CAMERA = 4;
    public static final int CAMERASTATE_CAMERA_ACCESS_EXCEPTION = 5;
    public static final int CAMERASTATE_CAN_NOT_FIND_JAVA_CLASS = 6;
    public static final int CAMERASTATE_ALREADY_IN_USE = 7;

    /**
     * Upper bound on preview size, 1920x1080, available to subclasses.
     */
    protected static final int MAX_PREVIEW_WIDTH = 1920;
    protected static final int MAX_PREVIEW_HEIGHT = 1080;

    protected int suitableWidth;
    protected int suitableHeight;

    protected int mImageFormat;
    protected int mWidth = 0;
    protected int mHeight = 0;

    protected Context mContext = null;

    protected VRClientCameraManager.VRCameraCallback mCameraCallback = null;

    /**
     * Throws instead of storing null, so mContext is non-null for the life of any instance.
     */
    public VRCamera(Context context) {
        if (context == null) {
            throw new NullPointerException("Context is null");
        }
        mContext = context;
    }

    /**
     * Returns the distance between two ints rather than the absolute value of one, e.g. abs(3, 7)
     * and abs(7, 3) both give 4.
     */
    protected int abs(int x, int y) {
        return ((x > y) ? x - y : y - x);
    }


    /**
     * Start camera
     * @return camera state code
     */
    public abstract int startCamera(int requestW, int requestH, VRClientCameraManager.VRCameraCallback callback);

    /**
     * Stop Camera
     */
    public abstract void stopCamera();

    /**
     * Get the current frame width
     * @return frame width
     */
    public abstract int getFrameWidth();

    /**
     * Get current frame height
     * @return frame height
     */
    public abstract int getFrameHeight();

    /**
     * Get the camera K matrix
     * @return camera K matrix
     */
    public abstract float[] getCameraIntrinsic();


    /**
     * define Camera callback which get frame buffer
     */
    public interface VRCameraCallback {
        public void onFrameAvailable(byte[] data, int width, int height, int format);
    }
}
