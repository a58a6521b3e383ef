/*
 * Drives a native vsync timer from Choreographer frame callbacks on its own urgent-display
 * HandlerThread. init reads the display's app vsync offset and refresh rate and passes the rate to
 * initNative. startinvalOnVsync starts the thread and posts the first callback; each doFrame then
 * reposts itself, measures the cycle time and calls setVsyncTimer with the offset frame time and a
 * wrapping counter. stopinvalOnVsync removes the callback on that thread and quits it, and clean
 * shuts down the native side.
 */
package com.htc.vr.sdk;

import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Process;
import android.util.Log;
import android.view.Choreographer;
import android.view.Display;
import android.view.WindowManager;

public class VRDispVsync implements Choreographer.FrameCallback {
    private static final String TAG = "VRDispVsync";
    /**
     * The frame counter wraps back to 1 after this many frames.
     */
    public static long MAX_FRAME_COUNT = 10000000;

    private Context mCtx;
    private Handler vsyncHandler;
    private HandlerThread vsyncThread;
    private long mInvocationCount;
    private float mRefreshRate;
    private long mLastFrameTimeNanos;
    private float mVsyncCycleTimeNanos;
    private long appVsyncOffset;

    public native void initNative(float refreshRate);

    public native boolean setVsyncTimer(double periodNanos, long counter);

    public native void shutdownNative();

    private native void setVsyncThreadId(int id);

    public VRDispVsync(Context ctx) {
        mCtx = null;
        mInvocationCount = 0;
        mRefreshRate = 0;
        mLastFrameTimeNanos = 0;
        // Assumed cycle of 16.7 ms until two frames have been measured.
        mVsyncCycleTimeNanos = 16700000;
        appVsyncOffset = 0L;

        mCtx = ctx;
        Log.d(TAG, "VRDispVsync()");
    }

    @Override
    public void doFrame(long frameTimeNanos)
    {
        long counter = 0;

        //Measure vsync cycle time
        if (mLastFrameTimeNanos != 0)
        {
            // Skipped on the first frame after a start since no previous time exists; e.g. frames
            // at 1,000,000,000 and 1,011,111,111 ns give 11,111,111 ns.
            mVsyncCycleTimeNanos = frameTimeNanos - mLastFrameTimeNanos;
        }
        mLastFrameTimeNanos = frameTimeNanos;

        counter = mInvocationCount + 1;
        // At 10,000,000 the next counter 10,000,001 exceeds the limit and becomes 1, so after the
        // first frame the count is never 0.
        mInvocationCount = (counter <= MAX_FRAME_COUNT) ? counter : 1;

        // Frame callbacks fire once, so reposting keeps the loop alive; getInstance on this thread
        // keeps it on the vsync thread.
        Choreographer.getInstance().postFrameCallback(this);

        // The timer gets the frame time moved earlier by the app vsync offset.
        setVsyncTimer(frameTimeNanos - appVsyncOffset, mInvocationCount);
    }

    private long getAppVsyncOffset() {
        long tAppVsyncOffset = 0;
        WindowManager wmg = (WindowManager)mCtx.getSystemService(Context.WINDOW_SERVICE);

        if (wmg == null) {
            Log.w(TAG, "getAppVsyncOffset() WindowManager is null. ");
        } else {
            Display disp = wmg.getDefaultDisplay();

            if (disp == null) {
                Log.w(TAG, "getAppVsyncOffset() disp is null. ");
            } else {
                // Stays 0 when the window manager or display is unavailable.
                tAppVsyncOffset = disp.getAppVsyncOffsetNanos();
            }

        }

        return tAppVsyncOffset;
    }

    public void init() {

        // Offset and rate are read before initNative, which receives a rate of 0 if the display
        // could not be read.
        appVsyncOffset = getAppVsyncOffset();

        getDispRefreshRate();

        initNative(mRefreshRate);
    }

    public void clean() {
        shutdownNative();
    }

    public void stopinvalOnVsync() {
        Log.d(TAG, "stopinvalOnVsync() ");

        if(vsyncThread != null && vsyncThread.isAlive()) {
            // The removal is posted because Choreographer is per thread; quitSafely still runs
            // messages already due, so it executes before the looper ends.
            vsyncHandler.post(new Thread() {
                @Override
                public void run() {
                    Choreographer.getInstance().removeFrameCallback(VRDispVsync.this);
                 }
              });
            vsyncThread.quitSafely();
            // Nulling the thread makes a repeated stop do nothing.
            vsyncThread = null;
        }
    }

    public int startinvalOnVsync() {

        int vsyncTid = -1;
        Log.d(TAG, "startinvalOnVsync()");
        // A restart measures its first cycle from its own frames, not across the pause.
        mLastFrameTimeNanos = 0;

        vsyncThread = new HandlerThread("WaveVsync",
                                        Process.THREAD_PRIORITY_URGENT_DISPLAY);
        vsyncThread.start();

        vsyncHandler = new Handler(vsyncThread.getLooper());
        vsyncHandler.post(new Thread() {
            @Override
            public void run() {
                Choreographer.getInstance().postFrameCallback(VRDispVsync.this);
             }
          });

        // getLooper waits until the thread has started its looper, so the thread id is known by
        // this point.
        vsyncTid = vsyncThread.getThreadId();
        setVsyncThreadId(vsyncTid);
        Log.i(TAG, "vsyncThread tid:" + vsyncTid);
        return vsyncTid;
    }

    private float getDispRefreshRate() {

        // The first nonzero rate is cached and reused; later display changes are not read again.
        if (mRefreshRate != 0) {
            return mRefreshRate;
        }

        if (mCtx == null) {
            Log.w(TAG, "getDispRefreshRate() mCtx is null. ");
            return mRefreshRate;
        }

        WindowManager wmg = (WindowManager)mCtx.getSystemService(Context.WINDOW_SERVICE);

        if (wmg == null) {
            Log.w(TAG, "getDispRefreshRate() WindowManager is null. ");
            return mRefreshRate;
        }

        Display disp = wmg.getDefaultDisplay();

        if (disp == null) {
            Log.w(TAG, "getDispRefreshRate() disp is null. ");
            return mRefreshRate;
        }

        mRefreshRate = disp.getRefreshRate();

        Log.d(TAG, "getDispRefreshRate() rate: " + mRefreshRate);

        return mRefreshRate;

    }

    //Return vsync cycle time(millisecond)
    public double getVsyncCycleTime() {
       // Converts nanoseconds to milliseconds, e.g. 16,700,000 gives 16.7.
       return (double)mVsyncCycleTimeNanos/1000000.0;
    }
}
