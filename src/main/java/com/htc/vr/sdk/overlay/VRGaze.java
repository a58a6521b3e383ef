/*
 * Drives the dwell with one Runnable that reposts itself on a main-looper Handler every 10 ms.
 * startTimer and stopTimer share the volatile flag and percent with that Runnable. Set the
 * listeners before startTimer, which reports 0 at once on the caller's thread.
 */
package com.htc.vr.sdk.overlay;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

/**
 * Gaze dwell timer. startTimer() counts from 0 to 100 percent over DWELL_TIME_MS on the main
 * thread and reports each percent to the InProgressListener; at 100 the OnTriggerListener fires
 * once. The timer then stays started, so a dwell clicks only once, until stopTimer() resets it and
 * reports 0.
 */
public class VRGaze {
    private final String TAG = "VRGaze";

    private static final int DWELL_TIME_MS = 1000;

    /**
     * Receives the dwell progress, 0 to 100.
     */
    public interface InProgressListener {
        void inProgress(int percent);
    }

    /**
     * Called when the dwell completes.
     */
    public interface OnTriggerListener {
        void onTrigger();
    }

    /**
     * Ticks, and the progress and trigger calls made from them, always run on the main thread,
     * whichever thread called startTimer.
     */
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private InProgressListener mInProgressListener = null;
    private OnTriggerListener mOnTriggerListener = null;
    private volatile boolean mTimerStart = false;
    private volatile int mPercent = 0;

    private final Runnable mTick = new Runnable() {
        @Override
        public void run() {
            // A tick that runs after the flag is cleared returns without counting or reposting.
            if (!mTimerStart) {
                return;
            }
            mPercent++;
            sendProgress(mPercent);
            if (mPercent < 100) {
                // 1000 / 100 = 10 ms per step, so the 100 steps from 1 to 100 take about one
                // second. At 100 no tick is reposted.
                mHandler.postDelayed(this, DWELL_TIME_MS / 100);
            } else {
                Log.d(TAG, "onTrigger()");
                if (mOnTriggerListener != null) {
                    mOnTriggerListener.onTrigger();
                }
            }
        }
    };

    public void setInProgressListener(InProgressListener listener) {
        mInProgressListener = listener;
    }

    public void setOnTriggerListener(OnTriggerListener listener) {
        mOnTriggerListener = listener;
    }

    public boolean isTimerStart() {
        return mTimerStart;
    }

    public void startTimer() {
        Log.d(TAG, "startTimer()");
        // Dropping a pending tick first keeps only one chain running. A second startTimer then
        // restarts from 0 instead of doubling the speed.
        mHandler.removeCallbacks(mTick);
        mPercent = 0;
        mTimerStart = true;
        sendProgress(0);
        mHandler.postDelayed(mTick, DWELL_TIME_MS / 100);
    }

    public void stopTimer() {
        Log.d(TAG, "stopTimer() percent = " + mPercent);
        mTimerStart = false;
        mHandler.removeCallbacks(mTick);
        mPercent = 0;
        sendProgress(0);
    }

    private void sendProgress(int percent) {
        if (mInProgressListener != null) {
            mInProgressListener.inProgress(percent);
        }
    }
}
