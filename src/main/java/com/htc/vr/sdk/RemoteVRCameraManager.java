/*
 * Streams camera frames from a remote camera service to mCallback through binder calls.
 * initCameraResource registers mListener with the IVRCameraManager, and the service then supplies
 * an IVRCamera through onCameraAvailable; getIVRCamera blocks until that happens, so every remote
 * call waits for the listener. startCamera fetches and caches the camera info, builds an
 * ImageReader whose callbacks run on a private handler thread, and registers the reader's surface
 * under the mBinder token. Each frame is copied into a packed YUV byte array and passed on with
 * its size and timestamp. stopCamera unregisters the surface and tears down the reader and thread.
 * The synchronized start and stop methods guard mCameraStarted, while mUserStarted tracks starts
 * made from native code.
 */
package com.htc.vr.sdk;

import android.content.Context;
import android.graphics.ImageFormat;
import android.media.Image;
import android.media.ImageReader;
import android.os.Binder;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.RemoteException;
import android.util.Log;

import com.htc.vr.core.IVRCamera;
import com.htc.vr.core.IVRCameraListener;
import com.htc.vr.core.IVRCameraManager;
import com.htc.vr.core.VRCameraInfo;

import java.nio.ByteBuffer;

public class RemoteVRCameraManager extends VRClientCameraManager {

    private final static String TAG = "RemoteVRCameraManager";
    private IVRCameraManager mIVRCameraManager;
    private IVRCamera mIVRCamera;
    /**
     * A local Binder passed as the client token on every IVRCamera call, so the register and
     * unregister calls for the surface refer to the same client.
     */
    private IBinder mBinder = new Binder();
    private ImageReader mImageReader;
    Object mImageReaderSync = new Object();
    /**
     * Cached after the first successful fetch and never cleared here; the frame callback reads the
     * expected size from it.
     */
    private VRCameraInfo mVRCameraInfo = null;
    private int NumOfReport = 0;
    /**
     * Timestamp of the most recently acquired frame, passed to mCallback along with the frame
     * bytes.
     */
    private long imageTimestamp;

    private HandlerThread mBackgroundThread = null;
    private Handler mBackgroundHandler = null;

    /**
     * Runs on the background handler thread. It holds mImageReaderSync so releaseSurface cannot
     * close the reader while a frame is being copied. acquireLatestImage drops older queued
     * frames.
     */
    private final ImageReader.OnImageAvailableListener mOnImageAvailableListener = new
            ImageReader.OnImageAvailableListener() {
        @Override
        public void onImageAvailable(ImageReader reader) {
            synchronized (RemoteVRCameraManager.this.mImageReaderSync) {
                Image image = reader.acquireLatestImage();
                if (image != null) {
                    imageTimestamp = image.getTimestamp();
                    try {
                        // A frame whose size differs from the cached camera info is dropped, and
                        // the image is closed here because this return skips the close at the end.
                        if (reader.getWidth() != mVRCameraInfo.getImgWidth() || reader.getHeight() != mVRCameraInfo.getImgHeight()) {
                            Log.e(TAG, String.format("Invalid image width/height, mSize(%d, %d) return size(%d, %d)",
                                    mVRCameraInfo.getImgWidth(),mVRCameraInfo.getImgHeight(),reader.getWidth(),reader.getHeight()));
                            image.close();
                            return;
                        }

                        int imageFormat = reader.getImageFormat();

                        // YUV 4:2:0 needs a full-size Y plane plus two quarter-size chroma planes,
                        // so the byte array is width * height * 3 / 2; for 640x480 that is 307200
                        // + 76800 + 76800 = 460800 bytes.
                        int length = mVRCameraInfo.getImgWidth() * mVRCameraInfo.getImgHeight() * 3 / 2;
                        byte[] yuvbytes = new byte[mVRCameraInfo.getImgWidth() * mVRCameraInfo.getImgHeight() * 3 / 2];

                        ByteBuffer yPlane = image.getPlanes()[0].getBuffer();
                        ByteBuffer uPlane = image.getPlanes()[1].getBuffer();
                        ByteBuffer vPlane = image.getPlanes()[2].getBuffer();

                        // Fast path for tightly packed chroma planes (pixel stride 1 and row
                        // stride of half the width): the planes are copied back to back as Y, then
                        // U, then V.
                        if (image.getPlanes()[1].getPixelStride() == 1 &&
                                image.getPlanes()[1].getRowStride() == mVRCameraInfo.getImgWidth() / 2 &&
                                image.getPlanes()[2].getPixelStride() == 1 &&
                                image.getPlanes()[2].getRowStride() == mVRCameraInfo.getImgWidth() / 2){

                            int offset = 0;
                            int position = mVRCameraInfo.getImgWidth() * mVRCameraInfo.getImgHeight();
                            // Copies exactly width * height luma bytes, which assumes the Y plane
                            // has no row padding in this case.
                            yPlane.get(yuvbytes, offset, position);

                            offset += position;
                            position = uPlane.remaining();
                            uPlane.get(yuvbytes, offset, position);

                            offset += position;
                            position = vPlane.remaining();
                            vPlane.get(yuvbytes, offset, position);

                        }else {

                            // Otherwise the Y plane is copied row by row, skipping any padding at
                            // the end of each row.
                            int sourceStride = mVRCameraInfo.getImgWidth();
                            int sourceHeight = mVRCameraInfo.getImgHeight();
                            int rowStride = image.getPlanes()[0].getRowStride();
                            int startIndex = sourceStride * sourceHeight;

                            int rowNum;

                            for (rowNum = 0; rowNum < sourceHeight; rowNum++) {
                                // Row r starts at r * rowStride in the plane and lands at r *
                                // width in the array; with width 640 and row stride 704, row 2 is
                                // read from 1408 and written to 1280.
                                yPlane.position(rowNum * rowStride);
                                yPlane.get(yuvbytes, sourceStride * rowNum, sourceStride);
                            }

                            for (rowNum = 0; rowNum < sourceHeight / 2; rowNum++) {
                                uPlane.position(rowNum * rowStride);
                                vPlane.position(rowNum * rowStride);

                                uPlane.get(yuvbytes, sourceStride * rowNum + startIndex, 1);
                                vPlane.get(yuvbytes, sourceStride * rowNum + startIndex + 1, sourceStride - 1);
                            }
                        }

                        // Runs on the background handler thread while mImageReaderSync is held, so
                        // mCallback must not wait on anything that needs this lock.
                        mCallback.onFrameAvailable(yuvbytes,reader.getWidth(), reader.getHeight(), imageTimestamp);

                    } catch (IllegalStateException e) {
                        Log.w(TAG, "IllegalStateException", e);
                    } catch (NullPointerException e) {
                        Log.w(TAG, "Image reader is closed!", e);
                    }
                    // Closing returns the buffer to the reader; with at most two images, holding
                    // images open would make later acquires fail.
                    image.close();
                    image = null;
                }
            }
        }
    };


    /**
     * Image callbacks are posted to this thread's looper, so frame copies do not run on the
     * caller's thread.
     */
    private void startBackgroundThread() {
        mBackgroundThread = new HandlerThread("CameraBackgroundForImageReader");
        mBackgroundThread.start();
        mBackgroundHandler = new Handler(mBackgroundThread.getLooper());
    }

    private void stopBackgroundThread() {
        if (mBackgroundThread != null) {
            // quitSafely lets messages that are already due run before the looper stops, and join
            // waits for the thread to end; the fields are cleared only when the join completes.
            mBackgroundThread.quitSafely();
            try {
                mBackgroundThread.join();
                mBackgroundThread = null;
                mBackgroundHandler = null;
            } catch (InterruptedException e) {
                Log.w(TAG, "InterruptedException in stopBackgroundThread!", e);
            }
        }
    }

    public boolean isCameraAvaliable = false;

    /**
     * A RemoteException is only logged, so on failure no camera is ever delivered and getIVRCamera
     * keeps waiting.
     */
    private void registerCameraListener() {
        Log.d(TAG, "IVRCameraManager::registerCameraListener");
        try {
            this.mIVRCameraManager.registerCameraListener(this.mListener);
        } catch (RemoteException ex) {
            Log.e(TAG, "registerCameraListener", ex);
        }
    }

    private void unregisterCameraListener() {
        Log.d(TAG, "IVRCameraManager::unregisterCameraListener");
        try {
            this.mIVRCameraManager.unregisterCameraListener(this.mListener);
        } catch (RemoteException ex) {
            Log.e(TAG, "unregisterCameraListener", ex);
        }
    }

    public RemoteVRCameraManager(Context context, IVRCameraManager service) {
        super(context, service);
        this.mHasCameraBinder = true;
        this.mIVRCameraManager = service;
        nativeInit();
    }

    /**
     * Waits on mLock until onCameraAvailable stores a camera; the loop rechecks after every
     * wake-up because onCameraUnavailable also notifies while setting the camera to null. An
     * interrupt ends the wait, and the current value, possibly null, is returned.
     */
    public IVRCamera getIVRCamera() {
        Log.d(TAG, "RemoteVRCameraManager::getIVRCamera");
        synchronized (this.mLock) {
            Log.d(TAG, "RemoteVRCameraManager::getIVRCamera : mIVRCamera - wait() +");
            try {
                while(this.mIVRCamera == null) {
                    this.mLock.wait();
                }
            } catch (InterruptedException ex) {
                Log.d(TAG, "InterruptedExceptione during getIVRCamera()", ex);
            }
            Log.d(TAG, "RemoteVRCameraManager::getIVRCamera : mIVRCamera - wait() -");
            return this.mIVRCamera;
        }
    }

    /**
     * The image getters return 0 when the camera info cannot be fetched.
     */
    @Override
    public int getCameraImageWidth() {
        VRCameraInfo vrcameraInfo = getVRCameraInfo();
        if (vrcameraInfo != null) {
            return vrcameraInfo.getImgWidth();
        } else {
            return 0;
        }
    }

    @Override
    public int getCameraImageHeight() {
        VRCameraInfo vrcameraInfo = getVRCameraInfo();
        if (vrcameraInfo != null) {
            return vrcameraInfo.getImgHeight();
        } else {
            return 0;
        }
    }

    @Override
    public int getCameraImageFormat() {
        VRCameraInfo vrcameraInfo = getVRCameraInfo();
        if (vrcameraInfo != null) {
            return vrcameraInfo.getImgFormat();
        } else {
            return 0;
        }
    }

    @Override
    public int getCameraImageType() {
        VRCameraInfo vrcameraInfo = getVRCameraInfo();
        if (vrcameraInfo != null) {
            return vrcameraInfo.getImgType();
        } else {
            return 0;
        }
    }

    /**
     * Returns the cached info, or fetches it once through the remote camera and converts the
     * Bundle; a RemoteException returns null without caching, so the next call tries again. It can
     * block in getIVRCamera.
     */
    private VRCameraInfo getVRCameraInfo() {
        if (this.mVRCameraInfo != null) {
            return this.mVRCameraInfo;
        }
        try {
            Log.d(TAG, "[BC] getVRCameraInfo, call IVRCamera::getVRCameraInfo");
            Bundle bundle = getIVRCamera().getVRCameraInfo(mBinder);
            this.mVRCameraInfo = VRCameraInfo.Companion.from(bundle);
            Log.i(TAG, "getVRCameraInfo " + this.mVRCameraInfo.toString());
            return this.mVRCameraInfo;
        } catch (RemoteException e) {
            Log.e(TAG,"getVRCameraInfo RemoteException", e);
            return null;
        }
    }
    @Override
    public synchronized int startCamera() {
        Log.i(TAG, "RemoteVRCameraManager synchronized startCamera change setupSurface");
        if (mCameraStarted) {
            return VRCamera.CAMERASTATE_ALREADY_IN_USE;
        } else {
            mCameraStarted = true;
        }
        int ret = VRCamera.CAMERASTATE_UNKNOWN;
        try {

            if (setupSurface()) {
                Log.d(TAG, "[BC] startCamera, call IVRCamera::registerImageUpdateSurface");
                // The ImageReader surface is handed to the remote camera, which then fills it with
                // frames under the mBinder token.
                getIVRCamera().registerImageUpdateSurface(mBinder, mImageReader.getSurface());
                ret = VRCamera.CAMERASTATE_SUCCESS;
            } else {
                ret = VRCamera.CAMERASTATE_UNKNOWN;
                Log.w(TAG, "startCamera encounter error when setupSurface, return VRCamera.CAMERASTATE_UNKNOWN");
            }
        } catch (RemoteException e) {
            Log.e(TAG,"startCamera RemoteException", e);
            ret = VRCamera.CAMERASTATE_UNKNOWN;
        } finally {
            // A start that did not register the surface frees what setupSurface made and leaves
            // the camera stopped, so it can be started again.
            if (ret != VRCamera.CAMERASTATE_SUCCESS) {
                releaseSurface();
                mCameraStarted = false;
            }
        }
        return ret;
    }

    @Override
    public boolean startCameraFromNative() {
        boolean ret;
        Log.i(TAG, "RemoteVRCameraManager startCameraFromNative");
        if (!mUserStarted) {
            try {
                if (startCamera() == VRCamera.CAMERASTATE_SUCCESS) {
                    Log.i(TAG, "RemoteVRCameraManager startCameraFromNative return true");
                    mUserStarted = true;
                    ret = true;
                } else {
                    Log.i(TAG, "RemoteVRCameraManager startCameraFromNative return false");
                    ret = false;
                }
            } catch (Exception e) {
                Log.e(TAG, "got exception", e);
                ret = false;
            }
        } else {
            ret = true;
        }
        return ret;
    }

    @Override
    public synchronized void stopCamera() {
        Log.i(TAG, "RemoteVRCameraManager synchronized stopCamera");
        if (mCameraStarted) {
            mCameraStarted = false;
        } else {
            return;
        }
        try {
            Log.d(TAG, "[BC] stopCamera, call IVRCamera::unregisterImageUpdateSurface");
            getIVRCamera().unregisterImageUpdateSurface(mBinder);
            Log.i(TAG, "IVRCameraManager stopCamera");
        } catch (RemoteException e) {
            Log.e(TAG,"stopCamera RemoteException", e);
        } finally {
            releaseSurface();
        }
    }

    @Override
    public void stopCameraFromNative() {
        Log.i(TAG, "RemoteVRCameraManager stopCameraFromNative");
        if (!mUserStarted) {
            return;
        }
        try {
            stopCamera();
            mUserStarted = false;
        } catch (Exception e) {
            Log.e(TAG, "got exception", e);
        }
    }

    /**
     * Returns null when the remote call throws a RemoteException.
     */
    @Override
    public float[] getCameraIntrinsic() {
        float[] ret = null;
        Log.i(TAG, "RemoteVRCameraManager getCameraIntrinsic with getStereoCameraIntrinsic binder");
        try {
            Log.d(TAG, "IVRCameraManager getCameraIntrinsic");
            Log.d(TAG, "[BC] getCameraIntrinsic, call IVRCamera::getSteroCameraIntrinsic");
            ret = getIVRCamera().getStereoCameraIntrinsic(mBinder);
        } catch (RemoteException ex) {
            Log.e(TAG, "getCameraIntrinsic RemoteException", ex);
        }
        return ret;
    }

    /**
     * Runs on a binder thread. The available callback stores the camera and wakes threads waiting
     * in getIVRCamera; the unavailable callback clears it, so later remote calls block until a new
     * camera arrives.
     */
    public IVRCameraListener mListener = new IVRCameraListener.Stub() {
        @Override
        public void onCameraAvailable(IVRCamera camera) {
            Log.d(TAG, "IVRCameraListener::onCameraAvailable ivrcamera : " + camera.asBinder());
            synchronized(mLock) {
                RemoteVRCameraManager.this.mIVRCamera = camera;
                RemoteVRCameraManager.this.mLock.notifyAll();
            }
        }

        @Override
        public void onCameraUnavailable(IVRCamera ivrcamera) {
            Log.d(TAG, "IVRCameraListener::onCameraUnavailable : mIVRCamera set to null");
            synchronized(mLock) {
                RemoteVRCameraManager.this.mIVRCamera = null;
                RemoteVRCameraManager.this.mLock.notifyAll();
            }
        }
    };

    /**
     * The listener reads mLock only when a callback runs, not when the listener is built, so
     * declaring the lock after mListener is fine.
     */
    private Object mLock = new Object();

    /**
     * Must run before any call that needs the remote camera, because registering the listener is
     * what leads to onCameraAvailable.
     */
    @Override
    public void initCameraResource() {
        Log.i(TAG, "initCameraResource - registerCameraListener");
        registerCameraListener();
    }

    @Override
    public void releaseCameraResource() {
        Log.i(TAG, "releaseCameraResource - unregisterCameraListener");
        unregisterCameraListener();
    }

    /**
     * Returns false before starting any thread when the info is missing or the size is 0x0;
     * startCamera's finally then calls releaseSurface, which handles a null reader and a null
     * thread.
     */
    private boolean setupSurface() {
        Log.i(TAG, "setupSurface");
        // Fetches the camera info when no getter has cached it yet.
        if (getVRCameraInfo() == null) {
            return false;
        }
        if (mVRCameraInfo.getImgWidth() == 0 && mVRCameraInfo.getImgHeight() == 0 ) {
            Log.e(TAG, "setupSurface with wrong size (width,height)=("+mVRCameraInfo.getImgWidth() +","+mVRCameraInfo.getImgHeight()+")");
            return false;
        }
        // The thread is started before the listener is set, so mBackgroundHandler already exists
        // when it is passed in.
        startBackgroundThread();
        // Holds at most two images in YUV_420_888 at the camera's own size, which the frame
        // callback checks against.
        this.mImageReader = ImageReader.newInstance(mVRCameraInfo.getImgWidth(), mVRCameraInfo.getImgHeight(), ImageFormat.YUV_420_888, 2);
        this.mImageReader.setOnImageAvailableListener(this.mOnImageAvailableListener, mBackgroundHandler);
        Log.i(TAG, "registerImageUpdateSurface to WaveVR server");
        return true;
    }

    private void releaseSurface() {
        Log.i(TAG, "releaseSurface");
        // Taking the lock waits for any frame copy in progress to finish before the reader is
        // closed.
        synchronized (this.mImageReaderSync){
            if (this.mImageReader != null) {
                this.mImageReader.close();
                this.mImageReader = null;
            }
        }
        // Joined outside mImageReaderSync, since a queued image callback needs that lock to finish.
        Log.i(TAG, "stopBackgroundThread");
        stopBackgroundThread();
    }

}
