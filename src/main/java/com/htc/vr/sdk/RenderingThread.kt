package com.htc.vr.sdk

import android.opengl.EGL14
import android.opengl.EGLConfig
import android.opengl.EGLContext
import android.opengl.EGLDisplay
import android.opengl.EGLSurface
import android.os.Handler
import android.os.HandlerThread
import android.util.Log
import android.view.Surface
import com.htc.vr.core.EGLHelper
import java.util.concurrent.Callable
import java.util.concurrent.ExecutionException
import java.util.concurrent.FutureTask

/**
 * Using HandlerThread to implement GL context operations.
 */
internal class RenderingThread {
    /**
     * Uses share context to create a new context and attach it to the rendering thread
     *
     * @param shareContext a GL context to share resources, or EGL14.EGL_NO_CONTEXT
     */
    fun attachContext(shareContext: EGLContext = EGL14.EGL_NO_CONTEXT) {
        Log.d("VRCORE", "RenderingThread attachContext: shareContext=$shareContext")

        // Posted because EGL state belongs to the handler thread; a second attach fails the check
        // below on that thread.
        mHandler.post {
            check(mContext == EGL14.EGL_NO_CONTEXT)
            mContext = EGLHelper.createDefaultContext(mDisplay, mConfig, shareContext)
            // Whichever of context and surface arrives second makes them current, so the order of
            // the two attach calls does not matter.
            doAttachThread()
        }
    }

    /**
     * Detaches and destroys context
     */
    fun detachContext() {
        Log.d("VRCORE", "RenderingThread detachContext")
        mHandler.post {
            check(mContext != EGL14.EGL_NO_CONTEXT)
            doDetachThread()
            EGLHelper.destroyContext(mDisplay, mContext)
            mContext = EGL14.EGL_NO_CONTEXT
        }
    }

    /**
     * Creates a window surface and attaches it to the context.
     *
     * @param surface a Surface object
     */
    fun attachSurface(surface: Surface) {
        Log.d("VRCORE", "RenderingThread attachSurface: surface=$surface")

        mHandler.post {
            check(mSurface == EGL14.EGL_NO_SURFACE)
            mSurface = EGLHelper.createDefaultWindowSurface(mDisplay, mConfig, surface)
            doAttachThread()
        }
    }

    /**
     * Detaches and destroys the window surface, blocking until done.
     */
    fun detachSurface() {
        Log.d("VRCORE", "RenderingThread detachSurface")
        // Blocks so the caller's Surface is not released while an EGL window surface still uses
        // it; a failed check comes back from get as ExecutionException.
        val task = FutureTask(Callable {
            check(mSurface != EGL14.EGL_NO_SURFACE)
            doDetachThread()
            EGLHelper.destroySurface(mDisplay, mSurface)
            mSurface = EGL14.EGL_NO_SURFACE
        })
        mHandler.post(task)
        task.get()
    }

    /**
     * Executes a runnable command on the rendering thread
     *
     * @param command a runnable command
     */
    fun execute(command: () -> Unit) {
        mHandler.post {
            // Commands posted while no context and surface are current are dropped without notice.
            if (mAttached)
                command()
        }
    }

    /**
     * Executes a runnable command on the rendering thread and block current
     * thread until the operation completes
     *
     * @param command a runnable command
     */
    @Throws(InterruptedException::class, ExecutionException::class)
    fun executeWait(command: () -> Unit) {
        val task = FutureTask(Callable {
            if (mAttached)
                command()
        })

        mHandler.post(task)
        // Blocks the caller; calling this from the rendering thread itself would wait forever on
        // its own queue.
        task.get()
    }

    /**
     * Swaps render buffers
     */
    fun swapBuffers() {
        mHandler.post {
            if (mAttached)
                // Runs after any render task posted earlier, since the handler queue is FIFO.
                EGLHelper.swapBuffers(mDisplay, mSurface)
        }
    }

    /**
     * Terminates the display and quits the rendering thread; surface and context must be detached
     * first. The instance cannot be used afterwards.
     */
    fun terminate() {
        Log.d("VRCORE", "RenderingThread terminate")
        mHandler.post(this::doTerminate)
        mHandlerThread.quitSafely()
    }

    private fun doInitialize() {
        // Get an EGL display connection
        mDisplay = EGL14.eglGetDisplay(EGL14.EGL_DEFAULT_DISPLAY)
        check(mDisplay != EGL14.EGL_NO_DISPLAY)

        // Initialize the display connection
        val version = IntArray(2)
        // The major version goes to index 0 and the minor version to index 1 of the same array.
        if (!EGL14.eglInitialize(mDisplay, version, 0, version, 1))
            EGLHelper.checkError()

        mConfig = EGLHelper.getDefaultConfig(mDisplay)
    }

    private fun doTerminate() {
        check(mSurface == EGL14.EGL_NO_SURFACE)
        check(mContext == EGL14.EGL_NO_CONTEXT)
        check(!mAttached)

        if (!EGL14.eglTerminate(mDisplay))
            EGLHelper.checkError()

        mDisplay = EGL14.EGL_NO_DISPLAY
    }

    private fun doAttachThread() {
        if (!mAttached && mContext != EGL14.EGL_NO_CONTEXT && mSurface != EGL14.EGL_NO_SURFACE) {
            if (!EGL14.eglMakeCurrent(mDisplay, mSurface, mSurface, mContext))
                EGLHelper.checkError()
            mAttached = true
        }
    }

    private fun doDetachThread() {
        if (mAttached) {
            // Releases the current binding before the surface or context is destroyed.
            if (!EGL14.eglMakeCurrent(
                    mDisplay,
                    EGL14.EGL_NO_SURFACE,
                    EGL14.EGL_NO_SURFACE,
                    EGL14.EGL_NO_CONTEXT
                )
            )
                EGLHelper.checkError()
            mAttached = false
        }
    }

    private lateinit var mConfig: EGLConfig
    private val mHandlerThread: HandlerThread = HandlerThread("double-wide-renderer")
    private val mHandler: Handler
    private var mDisplay: EGLDisplay
    private var mSurface: EGLSurface
    private var mContext: EGLContext
    /**
     * Read and written only on the handler thread.
     */
    private var mAttached: Boolean = false

    init {
        mHandlerThread.start()
        mHandler = Handler(mHandlerThread.looper)

        mDisplay = EGL14.EGL_NO_DISPLAY
        mSurface = EGL14.EGL_NO_SURFACE
        mContext = EGL14.EGL_NO_CONTEXT

        // Posted first, so FIFO handler order guarantees the display and config exist before any
        // other posted task runs.
        mHandler.post(this::doInitialize)
    }
}
