/*
 * A registry of named stopwatches. The static start, pause and stop methods look up a MeasureTime
 * by label in a static map, and start creates one on first use. Each instance adds up count, max,
 * min and sum over the intervals from start to pause, and logs the current, max, min and average
 * times on every pause. Nothing is recorded while the global flag from setEnable is false. stop
 * resets the statistics of one label, and clear drops every label.
 */
package com.htc.vr.sdk.util;

import android.util.Log;

import java.util.HashMap;
import java.util.Map;

public class MeasureTime {

    private final static String TAG = "MeasureTime";
    private static Map<String, MeasureTime> mMeasureTimeMap = new HashMap<>();
    private static boolean mEnable = false;
    private String mLabel = "";
    private boolean mStarted = false;
    private long mExecuteTimes = 0;
    private long mStartTime = 0;
    private double mMaxMilliseconds = 0;
    private double mMinMilliseconds = 0;
    private double mSumMilliseconds = 0;

    private MeasureTime(String label) {
        this.mLabel = label;
    }

    public synchronized void start() {
        if (mEnable) {
            // A second start while already started is ignored, so the interval runs from the first
            // start.
            if (!mStarted) {
                mStarted = true;
                mStartTime = System.nanoTime();
                // The count goes up on start, so the average is the sum divided by the number of
                // starts.
                mExecuteTimes++;
                return;
            }
        }
        return;
    }

    public synchronized void pause() {
        if (mEnable) {
            long diffTime = System.nanoTime() - mStartTime;

            // Converts nanoseconds to milliseconds: 2,500,000 ns become 2.5 ms.
            double milliseconds = diffTime / 1000000.0;

            // Zero means no sample yet, so the first sample sets the minimum.
            if (mMinMilliseconds == 0) {
                mMinMilliseconds = milliseconds;
            }

            mSumMilliseconds = mSumMilliseconds + milliseconds;

            if (milliseconds > mMaxMilliseconds) {
                mMaxMilliseconds = milliseconds;
            }

            if (milliseconds < mMinMilliseconds) {
                mMinMilliseconds = milliseconds;
            }

            Log.d(TAG, mLabel + "() Current = " + milliseconds + " ms");
            Log.d(TAG, mLabel + "() Max = " + mMaxMilliseconds + " ms");
            Log.d(TAG, mLabel + "() Min = " + mMinMilliseconds + " ms");
            // For example, samples of 2.0 ms and 4.0 ms over 2 starts give an average of 3.0 ms.
            Log.d(TAG, mLabel + "() Avg = " + mSumMilliseconds / mExecuteTimes + " ms");

            mStarted = false;
        }
    }

    public synchronized void stop() {
        // Statistics are reset, but the label stays in the map.
        mExecuteTimes = 0;
        mStartTime = 0;
        mMaxMilliseconds = 0;
        mMinMilliseconds = 0;
        mSumMilliseconds = 0;
        mStarted = false;
    }

    public static void start(String label) {
        // Only start creates entries, so pause and stop on an unknown label do nothing.
        if (!mMeasureTimeMap.containsKey(label)) {
            mMeasureTimeMap.put(label, new MeasureTime(label));
        }

        MeasureTime tmp = mMeasureTimeMap.get(label);
        if (tmp != null) {
            tmp.start();
        }
    }

    public static void pause(String label) {
        if (mMeasureTimeMap.containsKey(label)) {
            MeasureTime tmp = mMeasureTimeMap.get(label);
            if (tmp != null) {
                tmp.pause();
            }
        }
    }

    public static void stop(String label) {
        if (mMeasureTimeMap.containsKey(label)) {
            MeasureTime tmp = mMeasureTimeMap.get(label);
            if (tmp != null) {
                tmp.stop();
            }
        }
    }

    public static void setEnable(boolean enable) {
        mEnable = enable;
    }

    public static void clear() {
        // Removes every label and its statistics, including stopwatches that are still running.
        mMeasureTimeMap.clear();
    }
}
