/*
 * Renders two caller-supplied 2D textures side by side into one double-width compositor layer.
 * Construction registers that layer, and the inner Layer hands its Surface's creation and
 * destruction to a RenderingThread. Each draw call flushes the caller's GL work and, on first use,
 * shares the caller's current EGL context with the rendering thread. It then blocks while the
 * texture is drawn into its half. Buffers are swapped only once both halves have been drawn since
 * the last swap.
 */
package com.htc.vr.sdk

import android.opengl.EGL14
import android.opengl.GLES20
import android.util.Log
import android.view.Surface
import com.htc.vr.core.GLHelper
import com.htc.vr.core.IVRCompositorLayer
import com.htc.vr.core.TextureRenderer
import com.htc.vr.core.VRCompositor
import com.htc.vr.core.VRCompositorLayerConfig
import java.nio.FloatBuffer
import java.util.concurrent.ExecutionException

/**
 * Uses TextureRenderer to render two eyes from eye texture ids.
 */
internal class DoubleWideRenderer(compositor: VRCompositor) {
    /**
     * Draws the texture as the left eye
     *
     * @param textureID 2D texture for the eye
     */
    @Throws(InterruptedException::class, ExecutionException::class)
    fun drawLeftEye(textureID: Int) {
        // Submits the caller's pending GL commands before the rendering thread's shared context
        // reads the texture.
        GLES20.glFlush()

        // Must run on the caller's thread, because it reads the EGL context current there.
        attachContext()
        mRenderingThread.executeWait {
            // GL setup happens inside the block because the context is current only on the
            // rendering thread, and executeWait skips the block until both context and surface are
            // attached.
            if (!mRenderer.initialized)
                mRenderer.initialize()
            // A second left draw before a right one overwrites the earlier left half; it is only
            // logged.
            if (mLeftFrameReady)
                Log.w("VRCORE", "drawLeftEye: drop previous left frame")
            mRenderer.render(textureID, mTargetBufferLeft)
            mLeftFrameReady = true
            doCheckSwapBuffers()
        }
    }

    /**
     * Draws the texture as the right eye
     *
     * @param textureID 2D texture for the eye
     */
    @Throws(InterruptedException::class, ExecutionException::class)
    fun drawRightEye(textureID: Int) {
        GLES20.glFlush()

        attachContext()
        mRenderingThread.executeWait {
            if (!mRenderer.initialized)
                mRenderer.initialize()
            if (mRightFrameReady)
                Log.w("VRCORE", "drawRightEye: drop previous right frame")
            mRenderer.render(textureID, mTargetBufferRight)
            mRightFrameReady = true
            doCheckSwapBuffers()
        }
    }

    /**
     * Runs on the rendering thread, where both flags are read and written. For example, the draws
     * left, left, right give one swap, which happens after the right draw.
     */
    private fun doCheckSwapBuffers() {
        if (mLeftFrameReady && mRightFrameReady) {
            mLeftFrameReady = false
            mRightFrameReady = false
            mRenderingThread.swapBuffers()
        }
    }

    private fun attachContext() {
        // Only the first call attaches; if no context is current on the caller's thread,
        // EGL_NO_CONTEXT is shared.
        if (!mContextAttached) {
            val shareContext = EGL14.eglGetCurrentContext()
            Log.i("VRCORE", "attach EGLContext from caller to renderer: $shareContext")
            mRenderingThread.attachContext(shareContext)
            mContextAttached = true
        }
    }

    private var mContextAttached = false
    private var mLeftFrameReady: Boolean = false
    private var mRightFrameReady: Boolean = false

    private val mRenderingThread = RenderingThread()
    private val mLayer: Layer = Layer()
    private val mRenderer: TextureRenderer
    private val mTargetBufferLeft: FloatBuffer
    private val mTargetBufferRight: FloatBuffer

    init {
        val info = compositor.info
        // Eye width 1024 gives a 2048-wide layer, and each eye is drawn into one half through its
        // target rect.
        val width = info.eyeWidth * 2
        val height = info.eyeHeight
        val config = VRCompositorLayerConfig().apply {
            leftEyeTargets.add(VRCompositorLayerConfig.getRenderTargetLeftEye())
            rightEyeTargets.add(VRCompositorLayerConfig.getRenderTargetRightEye())
        }

        compositor.registerLayer(mLayer, width, height, 0, config)

        mRenderer = TextureRenderer()
        mTargetBufferLeft = GLHelper.createDirectBuffer(VRCompositorLayerConfig.getTargetRectLeftHalf())
        mTargetBufferRight = GLHelper.createDirectBuffer(VRCompositorLayerConfig.getTargetRectRightHalf())
    }

    private inner class Layer : IVRCompositorLayer.Stub() {
        override fun surfaceCreated(surface: Surface) {
            mSurface = surface

            mRenderingThread.attachSurface(surface)
        }

        override fun surfaceDestroyed() {
            // Blocks until the rendering thread has destroyed the EGL window surface.
            mRenderingThread.detachSurface()
            mSurface = null
        }

        private var mSurface: Surface? = null

    }
}
