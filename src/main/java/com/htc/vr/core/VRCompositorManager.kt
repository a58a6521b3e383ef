/*
 * Wraps the IVRCompositorManager binder so that registration and subscription calls log and
 * swallow a dead remote, while any other RemoteException still reaches the caller. Listener owns
 * an IVRCompositorListener stub whose callbacks arrive from the binder. Each callback is posted to
 * the main looper, so building the VRCompositor, storing it and calling the abstract callbacks all
 * happen there, in arrival order.
 */
package com.htc.vr.core

import android.os.Bundle
import android.os.DeadObjectException
import android.os.Handler
import android.os.Looper
import android.os.RemoteException
import android.util.Log

class VRCompositorManager(private val mBinder: IVRCompositorManager) {
    @Throws(RemoteException::class)
    fun registerCompositor(compositor: IVRCompositor, info: VRCompositorInfo) {
        try {
            mBinder.registerCompositor(compositor, info.toBundle())
        } catch (e: DeadObjectException) {
            Log.e("VRCORE", "VRCompositorManager: remote is dead", e)
        }
    }

    @Throws(RemoteException::class)
    fun unregisterCompositor(compositor: IVRCompositor) {
        try {
            mBinder.unregisterCompositor(compositor)
        } catch (e: DeadObjectException) {
            Log.e("VRCORE", "VRCompositorManager: remote is dead", e)
        }
    }

    fun subscribeListener(listener: Listener) {
        try {
            mBinder.subscribeListener(listener.binder)
        } catch (e: DeadObjectException) {
            Log.e("VRCORE", "VRCompositorManager: remote is dead", e)
        }
    }

    @Throws(RemoteException::class)
    fun unsubscribeListener(listener: Listener) {
        try {
            mBinder.unsubscribeListener(listener.binder)
        } catch (e: DeadObjectException) {
            Log.e("VRCORE", "VRCompositorManager: remote is dead", e)
        }
    }

    abstract class Listener {
        private val mHandler = Handler(Looper.getMainLooper())
        private var mCompositor: VRCompositor? = null
        /**
         * One stub per listener, handed to both subscribeListener and unsubscribeListener.
         */
        internal val binder: IVRCompositorListener.Stub = object : IVRCompositorListener.Stub() {
            override fun onCompositorAvailable(binder: IVRCompositor?, info: Bundle?) {
                // Null arguments drop the callback and leave any earlier compositor in place.
                if (binder == null || info == null) {
                    return
                }
                mHandler.post({
                    mCompositor = VRCompositor(binder, VRCompositorInfo.from(info))
                    onCompositorAvailable(mCompositor!!)
                })
            }

            override fun onCompositorUnavailable() {
                mHandler.post({
                    // Reports the compositor built by the latest earlier availability callback;
                    // before the first one there is none to report.
                    mCompositor?.let { onCompositorUnavailable(it) }
                })
            }
        }

        /**
         * Runs on the main thread with the compositor just built from the received info.
         */
        abstract fun onCompositorAvailable(compositor: VRCompositor)
        abstract fun onCompositorUnavailable(compositor: VRCompositor)
    }
}
