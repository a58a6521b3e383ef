/*
 * Keeps an approximate running total, in megabytes, of the bitmap memory that callers report, and
 * compares it with a budget that is a fraction of the VM's maximum heap. Sizes are added through
 * createBitmap or plusSize and removed through recycleBitmap, minusSize or recycleAndMinusBitmap.
 * Every path turns a byte count into megabytes with getBitmapSize and then changes
 * mTotalBitmapSize under lock. checkAndWaitBitmapUsage polls isOverUsage for a bounded number of 1
 * ms sleeps and returns OnLowMemory if the total is still over budget. The total counts only what
 * passes through this class, and clear() sets it back to zero.
 */
package com.htc.vr.sdk.util;

import android.graphics.Bitmap;
import android.util.Log;

import com.htc.vr.sdk.overlay.VROverlayError;

public class BitmapUsage {
    private static String TAG = "BitmapUsage";

    /**
     * Dividing a byte count by this gives megabytes, so 4,194,304 bytes become 4.0.
     */
    private static final float BitmapSizeUnit = 1024f * 1024f;

    private static final int DefaultWaitTimeWhenLowMemory = 10;
    private static final int MaxWaitTimeWhenLowMemory = 60;
    /**
     * This counts polling rounds of 1 ms each, so the default of 10 waits about 10 ms. It is
     * static, so setWaitTimeWhenLowMemory changes it for every instance.
     */
    private static int mWaitTimeWhenLowMemory = DefaultWaitTimeWhenLowMemory;

    private final Object lock = new Object();

    private float mTotalBitmapSize = 0;

    private static final float DefaultUsageRatio = 0.15f;
    // This value is ratio of MaxMemory set by user.
    private float mUsageRatio = DefaultUsageRatio;

    // UserSettingMaxTotalBitmapSize = MaxMemory * mUsageRatio
    private float mMaxTotalBitmapSize =  ((Runtime.getRuntime().maxMemory() >> 20) * mUsageRatio);

    // Threshold of current memory size.
    private int mMemoryThreshold = 1024;

    public BitmapUsage() {
        calculateMaxTotalBitmapSize(DefaultUsageRatio);
    }

    public BitmapUsage(float usageRatio) {
        calculateMaxTotalBitmapSize(usageRatio);
    }

    public void setWaitTimeWhenLowMemory(int milliseconds) {
        if (milliseconds > MaxWaitTimeWhenLowMemory)
            new RuntimeException("The max value(>" + MaxWaitTimeWhenLowMemory + ") of WaitTime is invalid.");

        // Values at or below the default are raised to it: 5 becomes 10, and 30 stays 30.
        mWaitTimeWhenLowMemory = milliseconds <= DefaultWaitTimeWhenLowMemory ? DefaultWaitTimeWhenLowMemory : milliseconds;
    }

    private void calculateMaxTotalBitmapSize(float usageRatio) {
        synchronized (lock) {
            mUsageRatio = usageRatio;
            // The shift turns the byte limit into whole megabytes. With a 256 MB heap and ratio
            // 0.15 the budget is 38.4 MB.
            mMaxTotalBitmapSize = ((Runtime.getRuntime().maxMemory() >> 20) * mUsageRatio);
        }
    }

    public Bitmap createBitmap(int width, int height, Bitmap.Config config) {
        Bitmap temp = Bitmap.createBitmap(width, height, config);
        // The size is added only after createBitmap returns, so a failed allocation leaves the
        // total unchanged.
        plusSize(temp);
        return temp;
    }

    private void recycleAndCheckBitmap(Bitmap bitmap) {
        if (bitmap != null && !bitmap.isRecycled()) {
            bitmap.recycle();
        }
    }

    /**
     * The size removed is the caller's byte count, not a measurement. It is subtracted even when
     * the bitmap is null or already recycled.
     */
    public void recycleAndMinusBitmap(int bytesChanged, Bitmap bitmap) {
        recycleAndCheckBitmap(bitmap);
        minusSize(bytesChanged);
    }

    public void recycleBitmap(Bitmap bitmap) {
        if (bitmap != null)
        {
            // The size is read from the live bitmap before recycle() is called.
            float bitmapSize = getBitmapSize(bitmap);
            bitmap.recycle();
            minus(bitmapSize);
        }
    }

    private int getByteCount(Bitmap bitmap) {
        int count;
        // A null bitmap counts as zero bytes, so plusSize(null) and minusSize(null) leave the
        // total unchanged.
        if (bitmap == null)
            count = 0;
        else
            count = bitmap.getByteCount();
        return count;
    }

    public float getBitmapSize(Bitmap bitmap) {
        int bytesChanged = getByteCount(bitmap);
        return getBitmapSize(bytesChanged);
    }

    public int plusSize(Bitmap bitmap) {
        int bytesChanged = getByteCount(bitmap);
        plusSize(bytesChanged);
        return bytesChanged;
    }

    public int minusSize(Bitmap bitmap) {
        int bytesChanged = getByteCount(bitmap);
        minusSize(bytesChanged);
        return bytesChanged;
    }

    public void plusSize(int bytesChanged) {
        float bitmapSize = getBitmapSize(bytesChanged);
        plus(bitmapSize);
    }

    public void minusSize(int bytesChanged) {
        float bitmapSize = getBitmapSize(bytesChanged);
        minus(bitmapSize);
    }

    private float getBitmapSize(int bytesChanged) {
        // For example, a 1920x1080 ARGB_8888 bitmap has 8,294,400 bytes, which is about 7.91 MB.
        return bytesChanged / BitmapSizeUnit;
    }

    private void plus(float addBitmapSize) {
        synchronized (lock) {
            mTotalBitmapSize += addBitmapSize;
        }
    }

    private void minus(float minusBitmapSize) {
        synchronized (lock) {
            mTotalBitmapSize -= minusBitmapSize;
        }
    }

    public boolean isOverUsage() {
        // The test is strictly greater, so a total equal to the budget is not over.
        return mTotalBitmapSize > mMaxTotalBitmapSize;
    }

    public VROverlayError checkAndWaitBitmapUsage() {
        boolean isOverUsage = true;
        // The loop ends early once usage falls, but it still sleeps once after the check that
        // succeeds. With a wait time of 10 it makes at most 10 checks.
        for (int time = 0; isOverUsage && time < mWaitTimeWhenLowMemory; time++) {
            isOverUsage = isOverUsage();
            try {
                Thread.sleep(1);
            } catch (InterruptedException e) {
                Log.d(TAG, "checkAndWaitBitmapUsage() e = " + e);
            }
        }

        if (isOverUsage) {
            Log.d(TAG, "Out of bitmap usage : (TotalBitmapSize= " + mTotalBitmapSize + "MB , mMaxTotalBitmapSize = " + mMaxTotalBitmapSize + " MB)");
            return VROverlayError.OnLowMemory;
        }
        return VROverlayError.None;
    }

    public void clear() {
        synchronized (lock) {
            // Only the running total is reset; the budget and ratio are kept.
            mTotalBitmapSize = 0;
        }
    }

    public int getMemoryThreshold() {
        return mMemoryThreshold;
    }
}
