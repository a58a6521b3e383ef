/*
 * Streams frames from a camera that does not face the front, through the camera2 API, to a
 * VRCamera callback as packed YUV byte arrays. A one-time size query picks the camera id and the
 * output size whose height is nearest 720. startCamera then checks the requested size, creates a
 * two-image ImageReader and opens the device on a background HandlerThread, after which onOpened
 * builds a session on the reader's surface and starts a repeating request. Each image is copied
 * out under mImageReaderSync and passed to mCameraCallback, while a one-permit semaphore keeps
 * stopCamera from tearing down while an open is still pending.
 */
package com.htc.vr.sdk;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.ImageFormat;
import android.hardware.camera2.CameraAccessException;
import android.hardware.camera2.CameraCaptureSession;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraDevice;
import android.hardware.camera2.CameraManager;
import android.hardware.camera2.CaptureRequest;
import android.hardware.camera2.CaptureResult;
import android.hardware.camera2.TotalCaptureResult;
import android.hardware.camera2.params.StreamConfigurationMap;
import android.media.Image;
import android.media.ImageReader;
import android.os.Handler;
import android.os.HandlerThread;
import android.util.Log;
import android.util.Size;

import java.nio.ByteBuffer;
import java.util.Arrays;
import java.util.concurrent.Semaphore;
import java.util.concurrent.TimeUnit;

@SuppressLint("NewApi")
public class VRAndroidCamera2 extends VRCamera {
    private static final String TAG = "VRAndroidCamera2";
    /**
     * Target height for getSuitableSize: the supported output size whose height lies nearest this
     * value is chosen.
     */
    static final int DEFAULT_HEIGHT = 720;
    /**
     * Starting value for the smallest height difference, larger than any real difference, so the
     * first size examined always becomes the first candidate.
     */
    static final int FRAME_DIFF_MAXIMUM = 99999;
    /**
     * Returned by getFrameWidth and getFrameHeight when the size query reports an error.
     */
    static final int INVALID_FRAMESIZE = -1;

    private CameraDevice mCameraDevice;
    private CameraCaptureSession mCaptureSession;
    private CaptureRequest mPreviewRequest;
    private CaptureRequest.Builder mPreviewRequestBuilder;
    private String mCameraId;
    private ImageReader mImageReader;
    /**
     * Timestamp of the image being handled, passed on with its bytes to the frame callback.
     */
    private long imageTimestamp;
    /**
     * Lock shared by the image listener and stopCamera, so the reader cannot be closed while an
     * image is being copied out of it.
     */
    Object mImageReaderSync = new Object();
    private long NumOfReport = 0;

    private HandlerThread mBackgroundThread = null;

    private Handler mBackgroundHandler = null;
    /**
     * Set once the first size query has run; later calls to getSuitableSize return
     * CAMERASTATE_SUCCESS without querying again, whatever the first query returned.
     */
    private boolean bQuerySize = false;

    /**
     * Starts true and becomes false only in onOpened. It is volatile because the state callbacks
     * write it and the image listener reads it outside mImageReaderSync.
     */
    private volatile boolean mStopRequestImage = true;

    private final ImageReader.OnImageAvailableListener mOnImageAvailableListener
            = new ImageReader.OnImageAvailableListener() {

        // Runs on mBackgroundHandler's thread, as set in startCamera. acquireLatestImage drops any
        // older queued image, so a slow consumer sees only the newest frame.
        @Override
        public void onImageAvailable(ImageReader reader) {
            synchronized (mImageReaderSync) {
                final Image image = reader.acquireLatestImage();
                // No image is pending: there is nothing to close or forward, and this return also
                // skips the follow-up capture below.
                if (image == null) return;

                imageTimestamp = image.getTimestamp();

                try {
                    // Frames whose size differs from the size startCamera stored are closed and
                    // dropped; returning here also skips the follow-up capture request.
                    if (reader.getWidth()!= mWidth || reader.getHeight()!= mHeight)
                    {
                        Log.e(TAG, String.format("Invalid image width/height, mSize(%d, %d) return size(%d, %d)",
                                mWidth, mHeight,
                                reader.getWidth(),
                                reader.getHeight()));
                        image.close();
                        return;
                    }

                    int tmpFormat = reader.getImageFormat();
                    // Only mImageFormat, YUV_420_888 from the constructor, is accepted.
                    if(tmpFormat != mImageFormat)
                    {
                        Log.e(TAG, String.format("Invalid image format, image format = %d", tmpFormat));
                        image.close();
                        return;
                    }

                    // Packed 4:2:0 layout: one full-size luma plane plus two quarter-size chroma
                    // planes. For 1280x720 that is 921600 + 2 * 230400 = 1382400 bytes.
                    int rawSize = mWidth*mHeight*3/2;
                    byte[] yuvbytes = new byte[rawSize];

                    int offset = 0;

                    ByteBuffer yBuffer = image.getPlanes()[0].getBuffer();
                    ByteBuffer uBuffer = image.getPlanes()[1].getBuffer();
                    ByteBuffer vBuffer = image.getPlanes()[2].getBuffer();

                    // Planar case: both chroma planes are tightly packed with rows of width/2
                    // bytes, so Y, all of U and all of V are copied back to back, putting U at
                    // offset w*h and V at w*h*5/4.
                    if (image.getPlanes()[1].getPixelStride()==1 && image.getPlanes()[1].getRowStride()==mWidth/2
                            && image.getPlanes()[2].getPixelStride()==1 && image.getPlanes()[2].getRowStride()==mWidth/2) {
                        int wh = mWidth*mHeight;
                        yBuffer.get(yuvbytes, offset, wh);
                        offset += wh;
                        int len = uBuffer.remaining();
                        uBuffer.get(yuvbytes, offset, len);
                        offset += len;
                        len = vBuffer.remaining();
                        vBuffer.get(yuvbytes, offset, len);
                    } else {
                        // Interleaved chroma: the first U byte followed by the V plane covers the whole UV data
                        int wh = mWidth*mHeight;
                        yBuffer.get(yuvbytes, offset, wh);
                        offset += wh;
                        int len = 1;
                        uBuffer.get(yuvbytes, offset, len);
                        offset += len;
                        len = vBuffer.remaining();
                        vBuffer.get(yuvbytes, offset, len);
                    }

                    // The reader's width and height equal mWidth and mHeight here, as checked
                    // above.
                    mCameraCallback.onFrameAvailable(yuvbytes, reader.getWidth(), reader.getHeight(), imageTimestamp);

                } catch (IllegalStateException e) {
                    Log.w(TAG, "IllegalStateException");
                } catch(NullPointerException e) {
                    Log.w(TAG, "Image reader is closed!");
                }

                // Closing returns the buffer to the reader, which was created with maxImages 2;
                // images left open would soon stop further acquisition.
                image.close();
            }


            // Checked outside the lock. While the device is open, each handled frame also submits
            // one single capture of the stored preview request alongside the repeating one; the
            // null handler sends its callbacks to the current thread's looper, the background
            // thread.
            if(!mStopRequestImage) {
                try {
                    if (mCaptureSession != null)
                    {
                        // Next request
                        mCaptureSession.capture(mPreviewRequest, mCaptureCallback, null);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    };

    /**
     * A {@link Semaphore} to prevent the app from exiting before closing the opening
     * {@link CameraDevice}.
     */
    private Semaphore mCameraOpenCloseLock = new Semaphore(1);

    /**
     * Camera state callbacks and image delivery run on this thread's looper; startCamera calls
     * this before creating the reader and opening the device, both of which use
     * mBackgroundHandler.
     */
    private void startBackgroundThread() {
        mBackgroundThread = new HandlerThread("CameraBackground");
        mBackgroundThread.start();
        mBackgroundHandler = new Handler(mBackgroundThread.getLooper());
    }

    /**
     * quitSafely lets messages already due finish and join waits for the thread to end; the fields
     * are cleared only after a completed join. Does nothing when no thread was started.
     */
    private void stopBackgroundThread() {

        if(mBackgroundThread != null)
        {
            mBackgroundThread.quitSafely();
            try {
                mBackgroundThread.join();
                mBackgroundThread = null;
                mBackgroundHandler = null;
            } catch (InterruptedException e) {
                Log.w(TAG, "InterruptedException in stopBackgroundThread!");
            }
        }
    }

    /**
     * Handed to each single capture issued by the image listener; the repeating request is set
     * with no callback.
     */
    private CameraCaptureSession.CaptureCallback mCaptureCallback = new CameraCaptureSession.CaptureCallback() {

        private void process(CaptureResult result) {
        }

        @Override
        public void onCaptureProgressed(CameraCaptureSession session,
                                        CaptureRequest request,
                                        CaptureResult partialResult) {

            process(partialResult);
        }

        @Override
        public void onCaptureCompleted(CameraCaptureSession session,
                                       CaptureRequest request,
                                       TotalCaptureResult result) {

            process(result);
        }

    };

    /**
     * Device lifecycle callbacks, run on mBackgroundHandler's thread because openCamera was given
     * that handler.
     */
    private final CameraDevice.StateCallback mStateCallback = new CameraDevice.StateCallback() {

        @Override
        public void onOpened(CameraDevice cameraDevice) {
            // This method is called when the camera is opened.  We start camera preview here.
            // Store the device and clear the stop flag before creating the session;
            // createCameraPreviewSession dereferences mCameraDevice.
            mCameraDevice = cameraDevice;
            mStopRequestImage = false;
            Log.i(TAG, "Camera onOpened, try to createCameraPreviewSession!");
            try {
                createCameraPreviewSession();
            } finally {
                // Freed only now, so a waiting stopCamera sees the device and closes it.
                mCameraOpenCloseLock.release();
            }
        }

        // Returns the open permit and stops the follow-up captures; the device is closed only if
        // it is the one stored, so a callback for another device leaves mCameraDevice alone.
        @Override
        public void onDisconnected(CameraDevice cameraDevice) {
            Log.i(TAG, "Camera onDisconnected!");
            mCameraOpenCloseLock.release();
            mStopRequestImage = true;
            if(mCameraDevice != null && mCameraDevice == cameraDevice)
            {
                mCameraDevice.close();
                mCameraDevice = null;
            }
        }

        // Handled like a disconnect; the error code is only logged.
        @Override
        public void onError(CameraDevice cameraDevice, int error) {
            Log.e(TAG, String.format("CameraDevice.StateCallback, error = %d", error));
            mCameraOpenCloseLock.release();
            mStopRequestImage = true;
            if(mCameraDevice != null && mCameraDevice == cameraDevice)
            {
                mCameraDevice.close();
                mCameraDevice = null;
            }
        }

        @Override
        public void onClosed(CameraDevice camera) {
            Log.d(TAG, "Camera onClosed!");
        }
    };

    /**
     * Needs mCameraDevice and mImageReader set, as onOpened and startCamera ensure. Builds a
     * preview-template request aimed at the reader's surface and asks for a session whose only
     * output is that surface; the request's settings are added once the session is configured.
     */
    private void createCameraPreviewSession() {

        try {

            Log.i(TAG, "TEMPLATE_STILL_CAPTURE - mStopRequestImage " + mStopRequestImage);

            mPreviewRequestBuilder = mCameraDevice.createCaptureRequest(CameraDevice.TEMPLATE_PREVIEW);

                mPreviewRequestBuilder.addTarget(mImageReader.getSurface());

                // A null handler delivers session callbacks on the calling thread's looper, which
                // is the background thread because onOpened runs there.
                mCameraDevice.createCaptureSession(Arrays.asList(mImageReader.getSurface()),
                new CameraCaptureSession.StateCallback() {

                    @Override
                    public void onConfigured(CameraCaptureSession cameraCaptureSession) {
                        Log.i(TAG, "createCaptureSession onConfigured ----OK----");

                        // onDisconnected, onError or stopCamera may have closed the device before
                        // configuration finished; the new session is then not kept.
                        if (mCameraDevice == null) {
                            return;
                        }

                        mCaptureSession = cameraCaptureSession;
                        try {

                            // Fixed settings: auto focus and auto exposure on; white balance,
                            // shading, flash and both stabilization modes off.
                            mPreviewRequestBuilder.set(CaptureRequest.CONTROL_AF_MODE, CaptureRequest.CONTROL_AF_MODE_AUTO);

                            mPreviewRequestBuilder.set(CaptureRequest.CONTROL_AWB_MODE, CaptureRequest.CONTROL_AWB_MODE_OFF);

                            mPreviewRequestBuilder.set(CaptureRequest.SHADING_MODE, CaptureRequest.SHADING_MODE_OFF);

                            mPreviewRequestBuilder.set(CaptureRequest.FLASH_MODE, CaptureRequest.FLASH_MODE_OFF);

                            mPreviewRequestBuilder.set(CaptureRequest.CONTROL_AE_MODE, CaptureRequest.CONTROL_AE_MODE_ON);

                            mPreviewRequestBuilder.set(CaptureRequest.CONTROL_VIDEO_STABILIZATION_MODE, CaptureRequest.CONTROL_VIDEO_STABILIZATION_MODE_OFF);

                            mPreviewRequestBuilder.set(CaptureRequest.LENS_OPTICAL_STABILIZATION_MODE, CaptureRequest.LENS_OPTICAL_STABILIZATION_MODE_OFF);

                            // Kept in a field because the image listener reuses this request for
                            // its single captures.
                            mPreviewRequest = mPreviewRequestBuilder.build();

                            // No capture callback is given here; frames reach the app only through
                            // the ImageReader listener.
                            mCaptureSession.setRepeatingRequest(mPreviewRequest, null , mBackgroundHandler);

                        } catch (CameraAccessException e) {
                            Log.w(TAG, "CameraAccessException in onConfigured!");
                        } catch (IllegalStateException e) {
                            Log.w(TAG, "IllegalStateException in onConfigured!");
                        }
                    }

                    @Override
                    public void onConfigureFailed(CameraCaptureSession cameraCaptureSession) {
                        Log.e(TAG, "Camera onConfigureFailed --------");
                    }
                }, null
            );
        }  catch (CameraAccessException e) {
            e.printStackTrace();
        }

    }

    public VRAndroidCamera2(Context context) {
        super(context);
        mImageFormat = ImageFormat.YUV_420_888;//35;
    }

    /**
     * Checks a requested size against the camera chosen by the size query, so mCameraId must
     * already be set. Returns CAMERASTATE_SUCCESS only when the size is within MAX_PREVIEW_WIDTH
     * by MAX_PREVIEW_HEIGHT and exactly equals one of the camera's output sizes for mImageFormat;
     * 1280x720 passes only if that pair is listed.
     */
    private int setupCameraOutputs(int width, int height) {

        int ret = CAMERASTATE_SUCCESS;
        // Zero passes this range check but then fails the exact match, since no output size has a
        // zero side.
        if(width < 0 || height < 0 || width > MAX_PREVIEW_WIDTH || height > MAX_PREVIEW_HEIGHT)
        {
            ret = CAMERASTATE_CONFIGURATION_ERROR;
            Log.e(TAG, String.format("startCamera unexpect return, ret is %d", ret));
            return ret;
        }

        CameraManager manager = (CameraManager) mContext.getSystemService(Context.CAMERA_SERVICE);

        if (manager == null) {
            ret = CAMERASTATE_SERVICE_NOT_FOUND;
            return ret;
        }

        try {
            CameraCharacteristics characteristics
                    = manager.getCameraCharacteristics(mCameraId);


            // Front facing cameras are not used.
            Integer facing = characteristics.get(CameraCharacteristics.LENS_FACING);
            // A front-facing camera is rejected; a camera that reports no facing value is
            // accepted.
            if (facing != null && facing == CameraCharacteristics.LENS_FACING_FRONT) {
                ret = CAMERASTATE_CONFIGURATION_ERROR;
                return ret;
            }

            StreamConfigurationMap map = characteristics.get(
                    CameraCharacteristics.SCALER_STREAM_CONFIGURATION_MAP);

            if (map == null) {
                ret = CAMERASTATE_CONFIGURATION_ERROR;
                return ret;
            }

            Size[] sizes = map.getOutputSizes(mImageFormat);
            boolean isFound = false;
            // The scan continues after a match but logs only the first.
            for (int i = 0; i < sizes.length; i++) {
                if(!isFound)
                {
                    if (sizes[i].getWidth() == width && sizes[i].getHeight() == height)
                    {
                        isFound = true;
                        Log.v(TAG, String.format("Support size [%d], width = %d, height =%d matched", i, sizes[i].getWidth(), sizes[i].getHeight()));
                    }
                }
            }
            if(!isFound)
            {
                ret = CAMERASTATE_CONFIGURATION_ERROR;
                Log.w(TAG, String.format("Preview size invalid, width = %d, height =%d", width, height));
                return ret;
            }
        }
        catch (IllegalArgumentException e) {
            ret = CAMERASTATE_CONFIGURATION_ERROR;
            Log.w(TAG, "IllegalArgumentException in setupCameraOutputs!");
        } catch (CameraAccessException e) {
            ret = CAMERASTATE_CAMERA_ACCESS_EXCEPTION;
            Log.w(TAG, "CameraAccessException in setupCameraOutputs!");
        }

        return ret;
    }

    /**
     * Returns the first failure code met. On success the device opens asynchronously and frames
     * begin only after onOpened and onConfigured. Size and callback are stored before locking
     * because the image listener checks frames against mWidth and mHeight.
     */
    @Override
    public int startCamera(int width, int height, VRClientCameraManager.VRCameraCallback cb) {
        int ret = CAMERASTATE_SUCCESS;

        Log.i(TAG, String.format("startCamera, width = %d, height =%d", width, height));

        ret = setupCameraOutputs(width, height);
        if (ret != CAMERASTATE_SUCCESS) {
            Log.e(TAG, String.format("startCamera unexpect return, ret is %d", ret));
            return ret;
        }

        mWidth = width;
        mHeight = height;
        mCameraCallback = cb;

        CameraManager manager = (CameraManager) mContext.getSystemService(Context.CAMERA_SERVICE);
        if (manager == null) {
            ret = CAMERASTATE_SERVICE_NOT_FOUND;
            Log.e(TAG, String.format("startCamera unexpect return, ret is %d", ret));
            return ret;
        }

        try {
            // Waits at most 2.5 s for an earlier open or stop to finish; on timeout nothing has
            // been created yet, so there is nothing to undo.
            if (!mCameraOpenCloseLock.tryAcquire(2500, TimeUnit.MILLISECONDS)) {
                ret = CAMERASTATE_CAN_NOT_LOCK_CAMERA;
                Log.e(TAG, String.format("startCamera unexpect return, ret is %d", ret));
                return ret;
            }

            startBackgroundThread();

            /**
             * We're using a {@link ImageReader} as a mechanism for exposing raw yuv data of our
             * camera to the caller.
             */
            mImageReader = ImageReader.newInstance(width, height, mImageFormat, /*maxImages*/2);
            // The listener runs on the background thread, where it also copies each frame.
            mImageReader.setOnImageAvailableListener(
                    mOnImageAvailableListener, mBackgroundHandler);

            // The permit taken above stays held until a state callback returns it.
            manager.openCamera(mCameraId, mStateCallback, mBackgroundHandler);
        } catch (CameraAccessException e) {
            ret = CAMERASTATE_CAMERA_ACCESS_EXCEPTION;
            Log.w(TAG, "CameraAccessException in startCamera!");
            // No state callback comes for a failed open: free the permit, then the reader and
            // the thread.
            mCameraOpenCloseLock.release();
            stopCamera();
        }
        catch (InterruptedException e) {
            ret = CAMERASTATE_UNKNOWN;
        }
        return ret;
    }

    /**
     * Can be called repeatedly and before any start; it also runs from startCamera's failure path
     * and from finalize.
     */
    @Override
    public void stopCamera() {
        Log.d(TAG, "stop Camera called");

        try {
            // Waits without a timeout, so a stop issued during an open waits for onOpened,
            // onDisconnected or onError.
            mCameraOpenCloseLock.acquire();

            // Teardown order: session, then reader under mImageReaderSync, then device. Each is
            // null-checked, so calling this when nothing was started is harmless.
            if (null != mCaptureSession) {
                mCaptureSession.close();
                mCaptureSession = null;
            }
            synchronized(mImageReaderSync) {
                if (mImageReader != null) {
                    Log.d(TAG, "Close image reader");
                    mImageReader.close();
                    mImageReader = null;
                }
            }

            if (null != mCameraDevice) {
                mCameraDevice.close();
                mCameraDevice = null;
            }

        } catch (InterruptedException e) {
            throw new RuntimeException("Interrupted while trying to lock camera closing.", e);
        } finally {
            mCameraOpenCloseLock.release();
        }

        // Done after the permit is returned; join waits for callbacks already due on that thread.
        stopBackgroundThread();
    }

    @Override
    protected void finalize() {
        stopCamera();
    }

    /**
     * Takes the first camera in getCameraIdList order that does not face front and has a stream
     * map, stores its id in mCameraId and the size with the least abs(height, DEFAULT_HEIGHT) in
     * suitableWidth and suitableHeight. With sizes 1920x1080, 1280x720 and 640x480, abs(height,
     * DEFAULT_HEIGHT) is 360, 0 and 240 for an absolute difference, so 1280x720 wins; on equal
     * differences the earlier size stays, as the test is strict.
     */
    private int getSuitableSize() {
        int ret = CAMERASTATE_SUCCESS;

        if(!bQuerySize) {
            CameraManager manager = (CameraManager) mContext.getSystemService(Context.CAMERA_SERVICE);

            if (manager == null) {
                ret = CAMERASTATE_SERVICE_NOT_FOUND;
                return ret;
            }

            try {
                for (String outerCameraId : manager.getCameraIdList()) {
                    CameraCharacteristics characteristics
                            = manager.getCameraCharacteristics(outerCameraId);

                    // Front facing cameras are not used.
                    Integer facing = characteristics.get(CameraCharacteristics.LENS_FACING);
                    if (facing != null && facing == CameraCharacteristics.LENS_FACING_FRONT) {
                        continue;
                    }

                    StreamConfigurationMap map = characteristics.get(
                            CameraCharacteristics.SCALER_STREAM_CONFIGURATION_MAP);

                    if (map == null) {
                        continue;
                    }

                    Size[] sizes = map.getOutputSizes(mImageFormat);
                    int smallestDiffHeight = FRAME_DIFF_MAXIMUM;
                    for (int i = 0; i < sizes.length; i++) {
                        Log.v(TAG, String.format("Support size [%d], width = %d, height =%d", i, sizes[i].getWidth(), sizes[i].getHeight()));
                        int diff = abs(sizes[i].getHeight(), DEFAULT_HEIGHT);
                        if(diff < smallestDiffHeight)
                        {
                            suitableHeight = sizes[i].getHeight();
                            suitableWidth = sizes[i].getWidth();
                            smallestDiffHeight = diff;
                        }
                    }
                    Log.v(TAG, String.format("Support size width = %d, height =%d matched", suitableWidth, suitableHeight));
                    mCameraId = outerCameraId;
                    break;
                }
            } catch (CameraAccessException e) {
                ret = CAMERASTATE_CAMERA_ACCESS_EXCEPTION;
            } catch (NullPointerException e) {
                ret = CAMERASTATE_UNKNOWN;
            }

            // Set after failures too, so the query runs at most once per instance.
            bQuerySize = true;
        }
        return ret;
    }
    /**
     * The size query also selects mCameraId, which startCamera depends on, so this or
     * getFrameHeight has to be called before startCamera.
     */
    @Override
    public int getFrameWidth() {
        int ret  = getSuitableSize();

        if(ret != CAMERASTATE_SUCCESS)
        {
            Log.w(TAG, String.format("Preview size query failure, ret =%d", ret));
            return INVALID_FRAMESIZE;
        }
        else
        {
            Log.i(TAG, String.format("Camera2 Preview width =%d", suitableWidth));
            return suitableWidth;
        }
    }
    @Override
    public int getFrameHeight() {
        int ret  = getSuitableSize();
        if(ret != CAMERASTATE_SUCCESS)
        {
            Log.w(TAG, String.format("Preview size query failure, ret =%d", ret));
            return INVALID_FRAMESIZE;
        }
        else
        {
            Log.i(TAG, String.format("Camera2 Preview height =%d", suitableHeight));
            return suitableHeight;
        }
    }

    /**
     * Reads LENS_INTRINSIC_CALIBRATION for mCameraId; null when the camera service is missing, the
     * lookup fails or the camera does not report the key.
     */
    @Override
    public float[] getCameraIntrinsic() {
        CameraManager manager = (CameraManager) mContext.getSystemService(Context.CAMERA_SERVICE);
        if (manager == null) {
            Log.e(TAG, "camera service not found");
            return null;
        }
        try {
            CameraCharacteristics characteristics
                    = manager.getCameraCharacteristics(mCameraId);
            return characteristics.get(CameraCharacteristics.LENS_INTRINSIC_CALIBRATION);
        } catch (IllegalArgumentException | CameraAccessException e) {
            Log.w(TAG, "Error when getCameraCharacteristics", e);
            return null;
        }
    }

}
