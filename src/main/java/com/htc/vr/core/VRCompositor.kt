/*
 * Wraps a remote IVRCompositor binder for one client, along with the compositor's info. A single
 * private Binder token identifies this client whenever an output surface is registered or
 * unregistered. Only one output surface is held at a time, and it must be registered before it can
 * be unregistered. Layers pass straight through to the remote side and are not tracked locally.
 * Every remote call logs a DeadObjectException and then swallows it.
 */
package com.htc.vr.core

import android.os.Binder
import android.os.DeadObjectException
import android.util.Log
import android.view.Surface

@Suppress("MemberVisibilityCanPrivate")
class VRCompositor(
        private val mBinder: IVRCompositor,
        val info: VRCompositorInfo
) {
    /**
     * The same token goes into both output-surface calls, so the remote side can pair the
     * unregister with the earlier register.
     */
    private val mToken = Binder()

    private var mOutputSurface: Surface? = null

    fun registerOutputSurface(surface: Surface, width: Int, height: Int) {
        // A second register without an unregister in between throws IllegalStateException.
        check(mOutputSurface === null)
        // This is assigned before the remote call, so the surface stays recorded even when the
        // remote is dead.
        mOutputSurface = surface

        try {
            mBinder.registerOutputSurface(mToken, surface, width, height)
        } catch (e: DeadObjectException) {
            Log.w("VRCORE", "VRCompositor.registerOutputSurface: remote is dead")
        }
    }

    fun unregisterOutputSurface(surface: Surface) {
        // Throws IllegalStateException for a different surface, or when no surface is registered.
        check(mOutputSurface == surface)
        mOutputSurface = null

        try {
            mBinder.unregisterOutputSurface(mToken)
        } catch (e: DeadObjectException) {
            Log.w("VRCORE", "VRCompositor.unregisterOutputSurface: remote is dead")
        }
    }

    fun registerLayer(layer: IVRCompositorLayer, width: Int, height: Int,
                      order: Int = 0, config: VRCompositorLayerConfig? = null) {
        // A zero or negative size throws IllegalArgumentException before anything reaches the
        // remote side.
        require(width > 0)
        require(height > 0)

        try {
            mBinder.registerLayer(layer, width, height, order, config?.toBundle())
        } catch (e: DeadObjectException) {
            Log.w("VRCORE", "VRCompositor.registerLayer: remote is dead")
        }
    }

    fun unregisterLayer(layer: IVRCompositorLayer) {
        try {
            mBinder.unregisterLayer(layer)
        } catch (e: DeadObjectException) {
            Log.w("VRCORE", "VRCompositor.unregisterLayer: remote is dead")
        }
    }

}
