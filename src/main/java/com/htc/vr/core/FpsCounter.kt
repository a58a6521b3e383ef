/*
 * The first update only records a start time. Later updates count frames and, once more than 1000
 * ms have passed, log count*1000/dt and restart; for example, 61 frames in 1017 ms logs about 60.
 */
package com.htc.vr.core

import android.util.Log

class FpsCounter {
    private var mFrameCount = 0
    private var mStartTime = 0L

    fun update() {
        if (mStartTime == 0L) {
            mStartTime = System.currentTimeMillis()
        }
        else {
            ++mFrameCount;
            val nowTime = System.currentTimeMillis();
            val dt = nowTime - mStartTime;

            if (dt > 1000) {
                val fps = mFrameCount * 1000.0/dt
                Log.i("VRCORE", "fps: " + fps)
                mFrameCount = 0
                mStartTime = nowTime
            }
        }
    }
}
