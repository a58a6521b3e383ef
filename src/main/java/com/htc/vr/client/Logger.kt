/*
 * Forwards each message unchanged to android.util.Log at info, debug or warning level; there is no
 * error or verbose variant.
 */
package com.htc.vr.client

import android.util.Log

/**
 * One log tag for the whole client module; callers put the class name in the message.
 */
internal object Logger {
    private const val TAG = "VRCORE"

    fun i(msg: String) {
        Log.i(TAG, msg)
    }

    fun d(msg: String) {
        Log.d(TAG, msg)
    }

    fun w(msg: String) {
        Log.w(TAG, msg)
    }
}
