/*
 * Picks a camera that does not face front, taking its YUV output size whose height is nearest 720,
 * and receives its frames through an ImageReader on a background HandlerThread. Each frame is
 * turned into an RGBA bitmap by RenderScript, and the part inside mRect is drawn, either as a
 * rectangle or cropped to a circle, onto one of two inherited overlay surfaces, switching between
 * them each frame. Binder calls on the IVROverlayCameraApi stub are posted to the UI thread and
 * change the rect and display style under mLock; setParameter also holds ImageReaderSync, which
 * the frame listener holds for each frame. onCreate must find a camera size before the converter
 * and reader are built, and onDestroy releases them on the frame thread.
 */
package com.htc.vr.sdk.overlay;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.ImageFormat;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.hardware.camera2.CameraAccessException;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraManager;
import android.hardware.camera2.params.StreamConfigurationMap;
import android.media.Image;
import android.media.ImageReader;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.RemoteException;
import android.renderscript.Allocation;
import android.renderscript.Element;
import android.renderscript.RenderScript;
import android.renderscript.ScriptIntrinsicYuvToRGB;
import android.renderscript.Type;
import android.util.Log;
import android.util.Size;
import android.view.Surface;

import com.htc.vr.sdk.util.MeasureTime;

import java.nio.ByteBuffer;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

public class VRCameraOverlayService extends VROverlayService {
     /** Camera status: Success */
     public static final int CAMERASTATE_SUCCESS = 0;
     /** Camera status: CAMERA_SERVICE not found */
     public static final int CAMERASTATE_SERVICE_NOT_FOUND = 1;
     /** Camera status: Camera access exception */
     public static final int CAMERASTATE_CAMERA_ACCESS_EXCEPTION = 5;
     /** Camera status: Unknown error */
     public static final int CAMERASTATE_UNKNOWN = 99;

     private final String TAG = "VRCameraOverlayService";

     // Overlay display style
     public static final int DISPLAYSTYLE_RECTANGLE = 0;
     public static final int DISPLAYSTYLE_CIRCLE = 1;
     public int mDisplayStyle = DISPLAYSTYLE_RECTANGLE;

     // A map of Overlay display style with key-value pair
     private static final Map<String, Integer> mDisplayStyles = new HashMap<>();

     static {
         mDisplayStyles.put("rectangle", DISPLAYSTYLE_RECTANGLE);
         mDisplayStyles.put("circle", DISPLAYSTYLE_CIRCLE);
     }

     private String mCameraId;

     private Size mImageSize;
     private ImageReader mImageReader;

     private RenderScript mRs;
     private ScriptIntrinsicYuvToRGB mScriptIntrinsicYuvToRGB;
     private Type.Builder mYuvType;
     private Type.Builder mRgbaType;
     private Allocation mNV21Allocation;
     private Allocation mRGBAllocation;

     private Bitmap mBitmap;
     /**
      * Region of the camera frame, in bitmap pixels, that is drawn; it starts as the whole frame
      * in setCameraConfig and is replaced as a new Rect object by each accepted parameter change
      * or camera count.
      */
     private Rect mRect;

     private final Object mLock = new Object();
     private final int DEFAULT_HEIGHT = 720;
     /**
      * Starting value for the smallest height difference, so the first offered size with a
      * difference under 99999 pixels is taken.
      */
     private final int FRAME_DIFF_MAXIMUM = 99999;
     /**
      * Horizontal rect coordinates are divided by this count, so with 2 a frame 1280 wide yields
      * rects within the left 640 pixels.
      */
     private int mCameraNumbers = 1;

     /**
      * Serializes frame handling in the image listener with the parameter changes it reads.
      */
     private final Object ImageReaderSync = new Object();

     private HandlerThread mBackgroundThread = null;
     private Handler mBackgroundHandler = null;

     @Override
     public void onCreate() {
         super.onCreate();
         // Must run before createImageReader(), because the reader's dimensions come from
         // mImageSize. When no camera matches, mImageSize stays null and the width and height
         // getters return 0; then there are no frames to take, so neither the converter nor the
         // reader is made and getImageReaderSurface returns null.
         if (setCameraConfig() != CAMERASTATE_SUCCESS || mImageSize == null) {
             return;
         }

         mRs = RenderScript.create(this);
         mScriptIntrinsicYuvToRGB = ScriptIntrinsicYuvToRGB.create(mRs, Element.U8_4(mRs));
         createImageReader();
     }

     @Override
     public void onDestroy() {
         super.onDestroy();
         if (mBackgroundThread != null) {
             // Frames use the reader and RenderScript on the background thread, so both are
             // released there after the frame in progress, and the thread then ends.
             mBackgroundHandler.post(new Runnable() {
                 public void run() {
                     mImageReader.close();
                     mRs.destroy();
                 }
             });
             // quitSafely still delivers the messages already due, so the release runnable posted
             // just above runs before the looper stops.
             mBackgroundThread.quitSafely();
         }
     }

     @Override
     public IBinder onBind(Intent intent) {
         Log.d(TAG, "onBind()");
         // Clients get the stub defined below; its calls return at once and the work runs later on
         // the UI thread.
         return mVROverlayCameraApi.asBinder();
     }

     /**
      * Runs with mLock and ImageReaderSync held, called from setParameter. Invalid ratios leave
      * both mRect and mDisplayStyle unchanged, because each check returns before either is
      * written.
      */
     protected void onParameterChanged(Bundle parameter) {
         Log.i(TAG, "onParameterChanged() parameter = " + parameter);

         // Without a camera size there is no frame to place the rect in.
         if (mImageSize == null) {
             return;
         }

         // Step1 : Validate overlay rect relative coordinate and resize
         float relativeLeftRatio = parameter.getFloat("leftRatio", 0.0f);
         float relativeTopRatio = parameter.getFloat("topRatio", 0.0f);
         float relativeRightRatio = parameter.getFloat("rightRatio", 1.0f);
         float relativeBottomRatio = parameter.getFloat("bottomRatio", 1.0f);

         String displayStyleString = parameter.getString("displayStyle", "rectangle");

         // Each ratio must lie in 0 to 1 inclusive; a missing key takes its default, so an empty
         // bundle selects the full frame with the rectangle style.
         if ((relativeLeftRatio > 1.0f) || (relativeLeftRatio < 0.0f)
                 ||(relativeTopRatio > 1.0f) || (relativeTopRatio < 0.0f)
                 ||(relativeRightRatio > 1.0f) || (relativeRightRatio < 0.0f)
                 ||(relativeBottomRatio > 1.0f) || (relativeBottomRatio < 0.0f)) {
             Log.e(TAG, "onParameterChanged() Invalid parameter!, " +
                     "leftRatio = " + relativeLeftRatio + ", " +
                     "topRatio = " + relativeTopRatio + ", " +
                     "rightRatio = " + relativeRightRatio + ", " +
                     "bottomRatio = " + relativeBottomRatio);
             return;
         }

         // Equal left and right ratios are rejected as well, so the rect always has positive width
         // before truncation.
         if (relativeLeftRatio >= relativeRightRatio) {
             Log.e(TAG, "onParameterChanged() Invalid parameter! leftRatio greater than rightRatio, " +
                     "leftRatio = " + relativeLeftRatio + ", " +
                     "rightRatio = " + relativeRightRatio);
             return;
         }

         if (relativeTopRatio >= relativeBottomRatio) {
             Log.e(TAG, "onParameterChanged() Invalid parameter! topRatio greater than bottomRatio, " +
                     "topRatio = " + relativeTopRatio + ", " +
                     "bottomRatio = " + relativeBottomRatio);
             return;
         }

         // Ratios are scaled to pixels and truncated toward zero; with a 1280x720 frame, leftRatio
         // 0.25, rightRatio 0.75 and topRatio 0.1 give left 320, right 960 and top 72.
         int left = (int) (relativeLeftRatio * mImageSize.getWidth());
         int top = (int) (relativeTopRatio * mImageSize.getHeight());
         int right = (int) (relativeRightRatio * mImageSize.getWidth());
         int bottom = (int) (relativeBottomRatio * mImageSize.getHeight());

         // Only the horizontal edges are divided by the camera count; in the example above with
         // mCameraNumbers 2 the rect becomes left 160, right 480, while top and bottom stay 72 and
         // the scaled bottom.
         mRect = new Rect(left / mCameraNumbers, top, right / mCameraNumbers, bottom);

         // Linear search by name; a name not in the map leaves mDisplayStyle at its previous
         // value, with no error logged.
         Set set = mDisplayStyles.entrySet();
         Iterator iterator = set.iterator();
         while (iterator.hasNext()) {
                Map.Entry mentry = (Map.Entry) iterator.next();
                if (String.valueOf(mentry.getKey()).equals(displayStyleString))  {
                    mDisplayStyle = (int)mentry.getValue();
                    break;
                }
         }

         Log.i(TAG, "onParameterChanged() mRect = " + mRect + ", mDisplayStyle = " + mDisplayStyle);
     }

     protected void onSeeThroughShow() {
         Log.d(TAG, "onSeeThroughShow()");
     }

     protected void onSeeThroughHide() {
         Log.d(TAG, "onSeeThroughHide()");
     }

     /**
      * Returns null when onCreate found no camera size and so never built the reader.
      */
     protected Surface getImageReaderSurface() {
         if (mImageReader != null) {
             return mImageReader.getSurface();
         } else {
             return null;
         }
     }

     /**
      * Accepts only values that appear in mDisplayStyles, so just DISPLAYSTYLE_RECTANGLE and
      * DISPLAYSTYLE_CIRCLE; any other value is logged and ignored.
      */
     protected void setDisplayStyle(int displayStyle) {

         boolean res = false;
         Set set = mDisplayStyles.entrySet();
         Iterator iterator = set.iterator();
         while (iterator.hasNext()) {
             Map.Entry mentry = (Map.Entry) iterator.next();
             if ((int) mentry.getValue() == displayStyle)  {
                 res = true;
                 break;
             }
         }

         if (!res) {
            Log.e(TAG,  "setDisplayStyle() Wrong style = " + displayStyle);
             return;
         }

         mDisplayStyle = displayStyle;
         Log.i(TAG,  "setDisplayStyle() mDisplayStyle = " + mDisplayStyle);
     }

     /**
      * A count of zero or less is rejected, which also keeps the divisions by mCameraNumbers here
      * and in onParameterChanged from dividing by zero.
      */
     protected void setCameraNumbers(int numbers) {
         if (numbers <= 0) {
             Log.e(TAG,  "setCameraNumbers() Set wrong numbers = " + numbers);
             return;
         }

         mCameraNumbers = numbers;
         // Resets the rect to the first horizontal slice of the frame, discarding any rect set
         // through parameters; with a 1280x720 frame and a count of 2 it becomes (0, 0, 640, 720).
         mRect = new Rect(0, 0, mImageSize.getWidth() / mCameraNumbers, mImageSize.getHeight());

         Log.i(TAG,  "setCameraNumbers() mRect = " + mRect);
     }

     /**
      * Width of the chosen camera size, or 0 when none was chosen; the reader, buffers and bitmap
      * are all sized from this and getCameraHeight.
      */
     protected int getCameraWidth() {
         if (mImageSize != null) {
             return mImageSize.getWidth();
         } else {
             return 0;
         }
     }

    protected int getCameraHeight() {
        if (mImageSize != null) {
            return mImageSize.getHeight();
        } else {
            return 0;
        }
    }

    /**
     * Each call only posts work to the UI thread, so the binder thread is not blocked; calls
     * arriving after the service is destroyed are dropped by the isDestroyed check.
     */
    private IVROverlayCameraApi mVROverlayCameraApi = new IVROverlayCameraApi.Stub() {
         @Override
         public void setParameter(final Bundle parameter) throws RemoteException {
             Log.d(TAG, "setParameter()");
             runOnUiThreadAsync(new Runnable() {
                 public void run() {
                     if (!isDestroyed()) {
                         // The frame thread reads the rect and style under ImageReaderSync, so they
                         // are written under it too.
                         synchronized (mLock) {
                             synchronized (ImageReaderSync) {
                                 // The inherited singleton is cast back to this class to reach its
                                 // protected handlers.
                                 VRCameraOverlayService srv = (VRCameraOverlayService) mSingleton;
                                 srv.onParameterChanged(parameter);
                             }
                         }
                     }
                 }
             });
         }

         @Override
         public void show() throws RemoteException {
             Log.d(TAG, "show()");
             runOnUiThreadAsync(new Runnable() {
                 public void run() {
                     if (!isDestroyed()) {
                         synchronized (mLock) {
                             VRCameraOverlayService srv = (VRCameraOverlayService) mSingleton;
                             srv.onSeeThroughShow();
                         }
                     }
                 }
             });
         }

         @Override
         public void hide() throws RemoteException {
             Log.d(TAG, "hide()");
             runOnUiThreadAsync(new Runnable() {
                 public void run() {
                     if (!isDestroyed()) {
                         synchronized (mLock) {
                             VRCameraOverlayService srv = (VRCameraOverlayService) mSingleton;
                             srv.onSeeThroughHide();
                         }
                     }
                 }
             });
         }
     };

     /**
      * Clears the whole surface to transparent, then draws the part of the bitmap inside mRect
      * masked by the largest circle centred in mRect. Returns false without drawing when the
      * overlay surfaces are not set, and also when drawing throws, since the exception is only
      * logged.
      */
     private boolean drawCircleOnSurface(Bitmap bitmap) {
         boolean ret = false;

         if (mOverlaySurface != null) {
             try {

                 // Step1 : Calculate centered circle bitmap size
                 int diameter_width = mRect.right - mRect.left;
                 int diameter_height = mRect.bottom - mRect.top;

                 // Simplifies to left plus half the width; with a rect of (160, 72, 480, 648) the
                 // width is 320, the height 576 and the centre (320, 360).
                 float center_x = mRect.right - diameter_width + (float)diameter_width / 2;
                 float center_y = mRect.bottom - diameter_height + (float)diameter_height / 2;

                 float radius = 0;
                 // The radius is half the shorter side so the circle fits inside the rect; in the
                 // example above it is 160.
                 if (diameter_width > diameter_height) {
                     radius = (float)diameter_height / 2;
                 } else {
                     radius = (float)diameter_width / 2;
                 }

                 // Step2 : Clear the canvas with transparent
                 Canvas canvas = mOverlaySurface[mSurfaceIndex].lockCanvas(null);
                 canvas.drawColor(0, PorterDuff.Mode.CLEAR);

                 // Step3 : Cut bitmap with circle shape
                 Paint paint = new Paint();
                 paint.setAntiAlias(true);

                 // Step3.1: Draw a circle on canvas
                 canvas.drawCircle(center_x, center_y, radius, paint);

                 // Step3.2: Cut bitmap with circle shape as ruler
                 paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));

                 // Step3.3: Draw bitmap with circle shape
                 canvas.drawBitmap(bitmap, mRect, mRect, paint);

                 // Step4 : draw circle bitmap onto GLSurface
                 mOverlaySurface[mSurfaceIndex].unlockCanvasAndPost(canvas);
                 // Moves to the other of the two surfaces for the next frame, which assumes the
                 // inherited mOverlaySurface array holds two entries.
                 mSurfaceIndex = mSurfaceIndex == 0 ? 1 : 0;
                 ret = true;

             } catch (Exception e) {
                 Log.d(TAG, "drawCircleOnSurface() e =  " + e);
             }
         }

         return ret;
     }

     /**
      * Same flow as drawCircleOnSurface without the mask: the surface is cleared to transparent
      * and only the pixels inside mRect are drawn, at their own position and size.
      */
     private boolean drawOnSurface(Bitmap bitmap) {
         boolean ret = false;

         if (mOverlaySurface != null) {
             try {
                 Canvas canvas = mOverlaySurface[mSurfaceIndex].lockCanvas(null);
                 canvas.drawColor(0, PorterDuff.Mode.CLEAR);

                 // Step1 : draw bitmap onto GLSurface
                 Paint paint = new Paint();
                 canvas.drawBitmap(bitmap, mRect, mRect, paint);
                 mOverlaySurface[mSurfaceIndex].unlockCanvasAndPost(canvas);
                 mSurfaceIndex = mSurfaceIndex == 0 ? 1 : 0;
                 ret = true;

             } catch (Exception e) {
                 Log.d(TAG, "drawOnSurface() e =  " + e);
             }
         }

         return ret;
     }


     // Convert image to bitmap with YUV to RGB color space conversion by Renderscript
     private Bitmap image2Bitmap(Image image) {
         // Returns null for a null image; otherwise it returns mBitmap, which is reused and
         // overwritten on every frame.
         Bitmap ret = null;
        if(image != null){
            MeasureTime.start("toByteArray");

            // Space for a full luma plane plus two quarter-size chroma planes; a 1280x720 frame
            // needs 921600 + 460800 = 1382400 bytes.
            byte[] yuv = new byte[getCameraWidth() * getCameraHeight() * 3 / 2];
            ByteBuffer buffer0 = image.getPlanes()[0].getBuffer();
            ByteBuffer buffer2 = image.getPlanes()[2].getBuffer();
            ByteBuffer buffer1 = image.getPlanes()[1].getBuffer();

            // Fast path when both chroma planes are tightly packed, each byte a sample and each
            // row exactly half the width, so whole planes can be copied in bulk.
            if ((image.getPlanes()[1].getPixelStride() == 1) &&
                    (image.getPlanes()[1].getRowStride() == (getCameraWidth() / 2)) &&
                    (image.getPlanes()[2].getPixelStride() == 1) &&
                    (image.getPlanes()[2].getRowStride() == (getCameraWidth() / 2))) {

                int offset = 0;
                // The luma copy takes exactly width times height bytes, then plane 2 and plane 1
                // are appended in that order, each for whatever its buffer holds.
                int remaining = getCameraWidth() * getCameraHeight();
                buffer0.get(yuv, offset, remaining);
                offset += remaining;
                remaining = buffer2.remaining();
                buffer2.get(yuv, offset, remaining);
                offset += remaining;
                remaining = buffer1.remaining();
                buffer1.get(yuv, offset, remaining);

            } else {

                int width = getCameraWidth();
                int height = getCameraHeight();
                // Otherwise each luma row is read from its own row-stride offset, which skips any
                // padding at row ends so the output rows are packed at width bytes.
                int planeRowStride = image.getPlanes()[0].getRowStride();
                int offset = 0;

                for (int row = 0; row < height; row++) {
                    buffer0.position(row * planeRowStride);
                    buffer0.get(yuv, offset, width);
                    offset += width;
                }

                // Chroma rows follow the luma block, one output row of width bytes each
                for (int row = 0; row < height / 2; row++) {
                    buffer2.position(row * planeRowStride);
                    buffer1.position(row * planeRowStride);
                    buffer2.get(yuv, offset, 1);
                    buffer1.get(yuv, offset + 1, width - 1);
                    offset += width;
                }
            }

            MeasureTime.pause("toByteArray");

            // The RenderScript input and output allocations are built on the first frame and
            // reused, since the frame size does not change after onCreate.
            if(mYuvType == null) {
                mYuvType = new Type.Builder(mRs, Element.U8(mRs)).setX(yuv.length);
                mNV21Allocation = Allocation.createTyped(mRs, mYuvType.create(), Allocation.USAGE_SCRIPT);

                mRgbaType = new Type.Builder(mRs, Element.RGBA_8888(mRs)).setX(getCameraWidth()).setY(getCameraHeight());
                mRGBAllocation = Allocation.createTyped(mRs, mRgbaType.create(), Allocation.USAGE_SCRIPT);
            }
            MeasureTime.start("copyFrom");
            // Copies the packed bytes into the input allocation; the intrinsic then writes one
            // RGBA pixel per frame pixel into the output allocation.
            mNV21Allocation.copyFrom(yuv);
            MeasureTime.pause("copyFrom");

            mScriptIntrinsicYuvToRGB.setInput(mNV21Allocation);
            mScriptIntrinsicYuvToRGB.forEach(mRGBAllocation);

            // Created once at the camera size, so the rects used for drawing, which are within the
            // frame, stay inside this bitmap.
            if (mBitmap == null) {
                mBitmap = Bitmap.createBitmap(getCameraWidth(), getCameraHeight(), Bitmap.Config.ARGB_8888);
            }
            MeasureTime.start("copyTo");
            mRGBAllocation.copyTo(mBitmap);
            MeasureTime.pause("copyTo");
            ret  = mBitmap;
        }

        return ret;
     }

     private void createImageReader() {
         if (mImageReader != null) {
             mImageReader.close();
         }

         startBackgroundThread();
         // maxImages is 2, so if images were not closed the reader would stop delivering frames;
         // the listener closes each one after drawing.
         mImageReader = ImageReader.newInstance(getCameraWidth(), getCameraHeight(),
                 ImageFormat.YUV_420_888, /*maxImages*/2);
         // Listener callbacks run on the background thread, so conversion and drawing stay off the
         // UI thread.
         mImageReader.setOnImageAvailableListener(mOnImageAvailableListener, mBackgroundHandler);
     }

     /**
      * Must be called before the reader is created, because the listener is registered with this
      * handler.
      */
     private void startBackgroundThread() {
         mBackgroundThread = new HandlerThread("CameraBackgroundForImageReader");
         mBackgroundThread.start();
         mBackgroundHandler = new Handler(mBackgroundThread.getLooper());
     }

     private final ImageReader.OnImageAvailableListener mOnImageAvailableListener
             = new ImageReader.OnImageAvailableListener() {
         @Override
         public void onImageAvailable(ImageReader reader) {
             // Holding ImageReaderSync for the whole frame means a parameter change waits until
             // the current frame is drawn, so one frame never mixes the old and new rect or style.
             synchronized (ImageReaderSync) {
                 // acquireLatestImage discards older queued frames, so when drawing falls behind
                 // the overlay skips ahead and does not lag.
                 Image image = reader.acquireLatestImage();
                 if (image != null) {
                     try {
                         MeasureTime.pause("onImageAvailable_End2Begin");

                         // Convert YUV format frame to RGB format bitmap, then render drawn bitmap onto surface.
                         MeasureTime.start("onImageAvailable");
                         MeasureTime.start("drawBitmap");
                         mBitmap = image2Bitmap(image);
                         // Any style other than the circle is drawn as a plain rectangle.
                         if (mDisplayStyle == DISPLAYSTYLE_RECTANGLE) {
                             drawOnSurface(mBitmap);
                         } else if (mDisplayStyle == DISPLAYSTYLE_CIRCLE) {
                             drawCircleOnSurface(mBitmap);
                         } else {
                             drawOnSurface(mBitmap);
                         }
                         MeasureTime.pause("drawBitmap");
                         MeasureTime.pause("onImageAvailable");
                         MeasureTime.start("onImageAvailable_End2Begin");
                     } catch (IllegalStateException e) {
                         Log.w(TAG, "IllegalStateException", e);
                     } catch (NullPointerException e) {
                         // A null pointer here is logged as a closed reader; either way the image
                         // is still closed below.
                         Log.w(TAG, "Image reader is closed!", e);
                     }

                     image.close();
                 }
             }
         }
     };

    @SuppressLint("MissingPermission")
    private int setCameraConfig() {
        Log.i(TAG, "setCameraConfig");
        int result = CAMERASTATE_SUCCESS;

        CameraManager cameraManager = (CameraManager) getSystemService(Context.CAMERA_SERVICE);
        try {
            if (cameraManager != null) {
                final String[] ids = cameraManager.getCameraIdList();
                for (String id : ids) {
                  CameraCharacteristics characteristics = cameraManager.getCameraCharacteristics(id);
                  Integer facing = characteristics.get(CameraCharacteristics.LENS_FACING);
                  // A camera with no facing value is not skipped.
                  if (facing != null && facing == CameraCharacteristics.LENS_FACING_FRONT) {
                      continue;  // Skip the front cameras
                  }
                  StreamConfigurationMap map = characteristics.get(CameraCharacteristics.SCALER_STREAM_CONFIGURATION_MAP);
                  if (map != null) {
                      int min = FRAME_DIFF_MAXIMUM; // Use a large candidate to be compared later
                      Size[] previewSizes = map.getOutputSizes(ImageFormat.YUV_420_888);
                      for (int i = 0; i < previewSizes.length; i++) {
                        Log.v(TAG, String.format("Support size [%d], width = %d, height =%d", i, previewSizes[i].getWidth(), previewSizes[i].getHeight()));
                        // Only height is compared; for heights 1080, 720 and 480 the differences
                        // are 360, 0 and 240, so the 720 size is chosen.
                        int tmp = abs(previewSizes[i].getHeight(), DEFAULT_HEIGHT);
                        // Strict less-than keeps the earlier size on a tie, so of two sizes with
                        // the same height difference the one listed first wins.
                        if (tmp < min) {
                          min = tmp;
                          // Store the resolution whose height is closest to 720
                          mImageSize = new Size(previewSizes[i].getWidth(), previewSizes[i].getHeight());
                        }
                      }
                      // If the map lists no YUV sizes, mImageSize is still null here and the
                      // NullPointerException is reported as CAMERASTATE_UNKNOWN.
                      Log.v(TAG, String.format("Support size width = %d, height =%d matched",
                                              mImageSize.getWidth(), mImageSize.getHeight()));
                      // The rect starts as the whole frame, so until parameters arrive the entire
                      // image is drawn.
                      mRect = new Rect(0, 0, mImageSize.getWidth(), mImageSize.getHeight());
                      mCameraId = id;
                      break; // Use the first matching camera
                 }
            }
            } else {
                result = CAMERASTATE_SERVICE_NOT_FOUND;
            }
      } catch (CameraAccessException cae) {
          result = CAMERASTATE_CAMERA_ACCESS_EXCEPTION;
      } catch (NullPointerException npe) {
          result = CAMERASTATE_UNKNOWN;
      }

      return result;
    }

     /**
      * Absolute difference of two ints, used here only with camera heights and 720.
      */
     private int abs(int a, int b) {
         if (a > b) {
             return a - b;
         } else {
             return b - a;
         }
     }
}
