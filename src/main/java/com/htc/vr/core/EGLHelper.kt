/*
 * Wraps one EGL display, config, OpenGL ES 2 context and optional window surface so that a thread
 * can render to an Android Surface. The intended order is initialize, useDefaultWindowSurface,
 * attachCurrentThread, then swapBuffers for each frame; shutdown runs detachCurrentThread,
 * releaseSurface and terminate. The instance methods keep the handles in fields and delegate to
 * companion helpers, which callers can also use with their own handles. Failed EGL calls become a
 * RuntimeException through checkError.
 */
package com.htc.vr.core

import android.opengl.EGL14
import android.opengl.EGLConfig
import android.opengl.EGLContext
import android.opengl.EGLDisplay
import android.opengl.EGLSurface
import android.opengl.GLUtils
import android.view.Surface

class EGLHelper {
    /**
     * Set only by initialize, so calling useDefaultWindowSurface first throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var mConfig: EGLConfig

    private var mDisplay: EGLDisplay = EGL14.EGL_NO_DISPLAY
    private var mSurface: EGLSurface = EGL14.EGL_NO_SURFACE
    private var mContext: EGLContext = EGL14.EGL_NO_CONTEXT

    @Throws(RuntimeException::class)
    fun initialize(shareContext: EGLContext = EGL14.EGL_NO_CONTEXT) {
        mDisplay = EGL14.eglGetDisplay(EGL14.EGL_DEFAULT_DISPLAY)
        if (mDisplay == EGL14.EGL_NO_DISPLAY) {
            throw RuntimeException("EGL_NO_DISPLAY")
        }

        val ver = IntArray(2)
        // eglInitialize writes the major version into ver[0] and the minor version into ver[1];
        // neither value is read afterwards.
        when (EGL14.eglInitialize(mDisplay, ver, 0, ver, 1)) {
            true -> {}
            else -> checkError()
        }

        mConfig = getDefaultConfig(mDisplay)
        mContext = createDefaultContext(mDisplay, mConfig, shareContext)
    }

    @Throws(RuntimeException::class)
    fun terminate() {
        // The window surface is not touched here and is released separately by releaseSurface.
        destroyContext(mDisplay, mContext)
        mContext = EGL14.EGL_NO_CONTEXT

        when (EGL14.eglTerminate(mDisplay)) {
            true -> {}
            else -> checkError()
        }

        mDisplay = EGL14.EGL_NO_DISPLAY
    }

    @Throws(IllegalStateException::class)
    fun useDefaultWindowSurface(window: Surface) {
        // Only one window surface is held at a time, so the current one has to be released before
        // another is created.
        if(mSurface != EGL14.EGL_NO_SURFACE) {
            throw IllegalStateException("mSurface is not EGL_NO_SURFACE")
        }

        mSurface = EGLHelper.createDefaultWindowSurface(mDisplay, mConfig, window)
    }

    @Throws(IllegalStateException::class)
    fun releaseSurface() {
        if(mSurface == EGL14.EGL_NO_SURFACE) {
            throw IllegalStateException("mSurface is EGL_NO_SURFACE")
        }

        destroySurface(mDisplay, mSurface)
        mSurface = EGL14.EGL_NO_SURFACE
    }

    fun attachCurrentThread() {
        // Binds the context and the surface, used for both drawing and reading, to the calling
        // thread, which EGL requires before GL calls on that thread.
        when (EGL14.eglMakeCurrent(mDisplay, mSurface, mSurface, mContext)) {
            true -> {}
            else -> checkError()
        }
    }

    fun detachCurrentThread() {
        when (EGL14.eglMakeCurrent(mDisplay, EGL14.EGL_NO_SURFACE, EGL14.EGL_NO_SURFACE, EGL14.EGL_NO_CONTEXT)) {
            true -> {}
            else -> checkError()
        }
    }

    fun swapBuffers() {
        swapBuffers(mDisplay, mSurface)
    }

    companion object {
        /**
         * Reads and clears the thread's last EGL error and throws a RuntimeException carrying its
         * name unless the error is EGL_SUCCESS.
         */
        fun checkError() {
            val egl_error = EGL14.eglGetError()
            if (egl_error != EGL14.EGL_SUCCESS) {
                val errResult : String? = GLUtils.getEGLErrorString(egl_error)
                throw RuntimeException(String.format("EGL error: %s", errResult))
            }
        }

        fun getDefaultConfig(display: EGLDisplay): EGLConfig {
            val configAttribs = intArrayOf(
                    /* color buffer type = */ EGL14.EGL_COLOR_BUFFER_TYPE, EGL14.EGL_RGB_BUFFER,
                    /* renderable type = */ EGL14.EGL_RENDERABLE_TYPE, EGL14.EGL_OPENGL_ES2_BIT,
                    /* surface type = */ EGL14.EGL_SURFACE_TYPE, EGL14.EGL_WINDOW_BIT,
                    EGL14.EGL_NONE
            )

            val defaultConfigs = arrayOfNulls<EGLConfig>(1)
            val defaultNumConfigs = IntArray(1)
            // Asks for at most one matching config. If none match, defaultConfigs[0] stays null
            // and the !! below throws NullPointerException.
            when (EGL14.eglChooseConfig(display, configAttribs, 0, defaultConfigs, 0, defaultConfigs.size, defaultNumConfigs, 0)) {
                true -> {}
                else -> checkError()
            }
            return defaultConfigs[0]!!
        }

        fun createDefaultContext(display: EGLDisplay, config: EGLConfig, shareContext: EGLContext): EGLContext {
            // Client version 2 requests an OpenGL ES 2 context, which matches the ES2 renderable
            // bit required of the config.
            val contextAttribs = intArrayOf(
                    EGL14.EGL_CONTEXT_CLIENT_VERSION, 2,
                    EGL14.EGL_NONE
            )
            val context = EGL14.eglCreateContext(display, config, shareContext, contextAttribs, 0)

            if(context == EGL14.EGL_NO_CONTEXT) {
                checkError()
            }

            return context
        }

        fun destroyContext(display: EGLDisplay, context: EGLContext) {
            when (EGL14.eglDestroyContext(display, context)) {
                true -> {}
                else -> checkError()
            }
        }

        fun createDefaultWindowSurface(display: EGLDisplay, config: EGLConfig, window: Surface): EGLSurface {
            val surfaceAttribs = intArrayOf(
                    EGL14.EGL_NONE
            )

            val surface = EGL14.eglCreateWindowSurface(display, config, window, surfaceAttribs, 0)
            if(surface == EGL14.EGL_NO_SURFACE) {
                checkError()
            }

            return surface
        }

        fun destroySurface(display: EGLDisplay, surface: EGLSurface) {
            when (EGL14.eglDestroySurface(display, surface)) {
                true -> {}
                else -> checkError()
            }
        }

        fun swapBuffers(display: EGLDisplay, surface: EGLSurface) {
            when (EGL14.eglSwapBuffers(display, surface)) {
                true -> {}
                else -> checkError()
            }
        }
    }
}
