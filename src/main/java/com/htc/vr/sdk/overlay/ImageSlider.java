/*
 * Plays frames in a loop by posting a Runnable to a Handler. Each run draws one frame through the
 * OnDrawListener, sleeps, and then posts itself again. The first constructor decodes a numbered
 * asset file on every run and scales it to the requested size. The second constructor cycles
 * through a bitmap list supplied by the caller. start() and stop() share the frame index, the
 * started flag and the handler queue, and an OnErrorListener is checked before each frame.
 */
package com.htc.vr.sdk.overlay;

import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.util.Log;

import java.io.IOException;
import java.io.InputStream;
import java.util.List;

/**
 * Plays a sequence of bitmaps, either loaded from numbered asset files or taken from a list.
 */
public class ImageSlider {
  private static final String TAG = "ImageSlider";

  /**
   * In asset mode the bitmap is recycled as soon as onDraw returns, so an implementation must copy
   * it if it needs it later.
   */
  public interface OnDrawListener {
    void onDraw(Bitmap bitmap);
  }

  /**
   * Polled before every frame. Returning true stops asset playback, while list playback only skips
   * that frame and posts again.
   */
  public interface OnErrorListener {
    boolean onError();
  }

  private List<Bitmap> mBitmap;
  private Runnable mRunnable;
  private boolean mIsStarted = false;

  private ImageSlider.OnDrawListener mOnDrawListener = null;
  private OnErrorListener mOnErrorListener = null;
  private String mFileNamePrefix = "Loading_128_80f/Loading_128_80f_0";
  private String mFileExt = ".png";
  private int mDefaultWidth = 128;
  private int mDefaultHeight = 128;
  private int mWidth = mDefaultWidth;
  private int mHeight = mDefaultHeight;
  private Context mContext = null;
  /**
   * Created without a Looper argument, so it binds to the thread that constructs the slider, and
   * every frame and every sleep between frames runs on that thread.
   */
  private Handler mHandler = new Handler();
  private int mDefaultImageFileStartIndex = 1;
  private int mImageFileIndex = mDefaultImageFileStartIndex;
  private int mImageFileIndexMax = 80;
  /**
   * With mImageSlideNs this gives 16 ms + 666666 ns, about 16.67 ms between frames, or roughly 60
   * frames per second.
   */
  private int mImageSlideMs = 16;
  private int mImageSlideNs = 666666;

  /**
   * Asset frames are numbered from start to max inclusive. With start 1 and max 80, drawing frame
   * 80 moves the index to 81, which exceeds max and wraps back to 1.
   */
  public ImageSlider(Context context, final int start, final int max, String name, String ext) {
    mContext = context;
    mDefaultImageFileStartIndex = start;
    mImageFileIndex = mDefaultImageFileStartIndex;
    mImageFileIndexMax = max;
    mFileNamePrefix = name;
    mFileExt = ext;
    mRunnable = new Runnable() {
      @Override
      public void run() {
        // stop() resets the index and removes queued posts, and the return skips the repost, so
        // the loop ends here.
        if (mOnErrorListener != null && mOnErrorListener.onError()) {
          Log.d(TAG, "onError occurred, stop runnable");
          stop();
          return;
        }
        
        String fileName = getLoadingFileName(mImageFileIndex++);
        // Only a negative index yields an empty name. In this branch and after a failed decode the
        // runnable does not post again, so playback ends while mIsStarted stays true, and stop()
        // is needed before start() will run the loop again.
        if (fileName == null || fileName.isEmpty()) {
          Log.d(TAG, "Invalid fileName = " + fileName + "reset ImageSliders");
          mImageFileIndex = mDefaultImageFileStartIndex;
        } else {
          Bitmap bitmap = getBitmapFromAsset(fileName);
          if (bitmap == null) {
            Log.d(TAG, "Invalid fileName from asset folder = " + fileName + "reset ImageSliders");
            mImageFileIndex = mDefaultImageFileStartIndex;
          } else {
            if(mOnDrawListener != null && bitmap != null) {
              mOnDrawListener.onDraw(bitmap);
            }
            if(bitmap != null){
              bitmap.recycle();
            }

            if(mImageFileIndex > mImageFileIndexMax) {
              mImageFileIndex = mDefaultImageFileStartIndex;
            }

            // Thread.sleep throws IllegalArgumentException when the nanosecond part is outside 0
            // to 999999. The catch swallows it, so such a setSlideNs value removes the delay.
            try {
              Thread.sleep(mImageSlideMs, mImageSlideNs);
            } catch(Exception e) {
              ;//NOP
            }
            
            mHandler.post(mRunnable);
          }
        }
      }
    };

    Log.d(TAG, "ImageSlider() mImageFileIndex = " + mImageFileIndex + ", mImageFileIndexMax = "
        + mImageFileIndexMax + ", mFileNamePrefix = " + mFileNamePrefix + ", mFileExt = "
        + mFileExt);
  }

  /**
   * Bitmaps are drawn in list order starting at index 0 and are not recycled here.
   */
  public ImageSlider(Context context, List<Bitmap> bitmap) {
    mContext = context;
    mBitmap = bitmap;
    mDefaultImageFileStartIndex = 0;
    mImageFileIndex = mDefaultImageFileStartIndex;
    mRunnable = new Runnable() {
      @Override
      public void run() {
        // An error skips this frame but keeps the loop alive by posting again without sleeping.
        if (mOnErrorListener != null && mOnErrorListener.onError()) {
          mHandler.post(mRunnable);
          return;
        }
        
        Bitmap bitmap = mBitmap.get(mImageFileIndex++);
        if (mOnDrawListener != null&& bitmap != null) {
          mOnDrawListener.onDraw(bitmap);
        } else {
          Log.d(TAG, "cannot find index = " + mImageFileIndex);
        }
        

        // With three bitmaps, frames 0, 1 and 2 are drawn and the index then returns to 0.
        if (mImageFileIndex == mBitmap.size()) {
          mImageFileIndex = mDefaultImageFileStartIndex;
        }

        try {
          Thread.sleep(mImageSlideMs, mImageSlideNs);
        } catch(Exception e) {
          ;//NOP
        }
        mHandler.post(mRunnable);
      }
    };
    Log.d(TAG, "ImageSlider() mBitmap.size = " + mBitmap.size());
  }

  public void setOnDrawListener(ImageSlider.OnDrawListener l) {
    mOnDrawListener = l;
  }

  public void setOnErrorListener(OnErrorListener l) {
    mOnErrorListener = l;
  }

  /**
   * If a loop is already marked started, nothing happens. Otherwise stop() first clears any
   * pending post and resets the index, so playback always begins at the start index.
   */
  public void start() {
    if(mIsStarted) {
      Log.d(TAG, "start() failed, please call stop()");
      return;
    }

    stop();
    Log.d(TAG, "start()");
    
    mIsStarted = true;
    mHandler.post(mRunnable);
  }
  
  public void stop() {
    Log.d(TAG, "stop()");
    mImageFileIndex = mDefaultImageFileStartIndex;
    mHandler.removeCallbacks(mRunnable);
    mIsStarted = false;
  }

  /**
   * Used only in asset mode, where getBitmapFromAsset scales each decoded frame whose size differs
   * from this one.
   */
  public void setResize(int width, int height) {
    mWidth = width;
    mHeight = height;
    Log.d(TAG, "setResize() mWidth = " + mWidth + ", mHeight = " + mHeight);
  }

  public void setSlideMs(int ms) {
    mImageSlideMs = ms;
    Log.d(TAG, "setSlideMs() mImageSlideMs = " + mImageSlideMs);
  }
  
  public void setSlideNs(int ns) {
    mImageSlideNs = ns;
    Log.d(TAG, "setSlideNs() mImageSlideNs = " + mImageSlideNs);
  }

  /**
   * Returns null when the asset cannot be opened or decoded. IOException is logged, not thrown.
   */
  public Bitmap getBitmapFromAsset(String filePath) {
    AssetManager assetManager = mContext.getAssets();

    InputStream istr;
    Bitmap bitmap = null;
    try {
      istr = assetManager.open(filePath);
      bitmap = BitmapFactory.decodeStream(istr);
      istr.close();
    } catch (IOException e) {
      Log.d(TAG, "getBitmapFromAsset() e = " + e);
    }

    // Records the decoded size so that scaling happens only when it differs from the setResize
    // target. For example, a 256x256 asset with the default 128x128 target is scaled down and the
    // original is recycled.
    if(bitmap != null) {
      mDefaultWidth = bitmap.getWidth();
      mDefaultHeight = bitmap.getHeight();
    }

    Bitmap resizeBitmap = bitmap;
    if(bitmap != null && (mWidth != mDefaultWidth || mHeight != mDefaultHeight)) {
      resizeBitmap = Bitmap.createScaledBitmap(bitmap, mWidth, mHeight, true);
      bitmap.recycle();
    }
    return resizeBitmap;
  }

  /**
   * Pads to at least three digits. With prefix "p" and extension ".png", 7 gives "p007.png" and
   * 1234 gives "p1234.png". A negative number gives an empty string.
   */
  public String getLoadingFileName(int number) {
    String name = "";
    if (number >= 0) {
      name = mFileNamePrefix + String.format("%03d", number) + mFileExt;
    }

    return name;
  }
}
