/*
 * A Handler bound to a chosen looper (the main looper by default) that runs tasks on that looper's
 * thread, either asynchronously or while the caller waits. It can also build an EGL14 context on
 * that thread which shares objects with a context the caller supplies. shareEGLContext stores the
 * context to share and runs mSharedContextRunnable synchronously. That runnable initializes the
 * default display, takes a config from the shared context's config ID, creates an OpenGL ES 3
 * context and makes it current with no surface. If the shared context reports ID 0, the value from
 * setConfigFromSurface is used instead, so that call must come first. quit() destroys the context
 * on the handler thread and then stops the looper.
 */
package com.htc.vr.sdk.util;

import android.opengl.EGL14;
import android.opengl.EGLConfig;
import android.opengl.EGLContext;
import android.opengl.EGLDisplay;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

// Please use runOnThreadAsync() or runOnThreadSync() to execute runnable.
public class CustomizeHandler extends Handler {
    final private String TAG = "CustomizeHandler";
    /**
     * A single wrapper serves every synchronous call. runOnThreadSync holds its monitor through
     * post and wait, so concurrent synchronous callers run one after another.
     */
    final private SyncRunnable mSyncRunnable = new SyncRunnable();

    /**
     * mEGLDisplay set to anything other than EGL_NO_DISPLAY marks EGL as already set up. A second
     * setup then throws.
     */
    private EGLDisplay mEGLDisplay = EGL14.EGL_NO_DISPLAY;
    private EGLContext mEGLContext = EGL14.EGL_NO_CONTEXT;
    private EGLContext mSharedEGLContext = EGL14.EGL_NO_CONTEXT;
    /**
     * Zero means no surface config has been recorded.
     */
    private int mSurfaceConfigId = 0;
    private Runnable mSharedContextRunnable;

    /**
     * This handler runs on the main looper. quit() then skips EGL teardown and leaves the main
     * looper running, because both only happen off the main thread.
     */
    public CustomizeHandler() {
        super(Looper.getMainLooper());
        // Runs on the handler's thread through runOnThreadSync, so the new context becomes current
        // on that thread. It does the same work as the runnable in the Looper constructor.
        mSharedContextRunnable = new Runnable() {
            @Override
            public void run() {

                if(mEGLDisplay != EGL14.EGL_NO_DISPLAY) {
                    throw new RuntimeException("EGL already set up");
                }

                // A null shared context is treated as no sharing.
                if (mSharedEGLContext == null) {
                    mSharedEGLContext = EGL14.EGL_NO_CONTEXT;
                }

                mEGLDisplay = EGL14.eglGetDisplay(EGL14.EGL_DEFAULT_DISPLAY);

                if (mEGLDisplay == EGL14.EGL_NO_DISPLAY) {
                    throw new RuntimeException("unable to get EGL14 display");
                }
                int[] version = new int[2];
                // The major version is written to version[0] and the minor version to version[1].
                if (!EGL14.eglInitialize(mEGLDisplay, version, 0, version, 1)) {
                    // The display is reset before throwing so the guard above does not block a
                    // later retry.
                    mEGLDisplay = EGL14.EGL_NO_DISPLAY;
                    throw new RuntimeException("unable to initialize EGL14");
                }

                // check surface
                EGLConfig config = getConfig();

                // create EGL context
                if (config != null) {
                    int[] attrib_list = {
                            EGL14.EGL_CONTEXT_CLIENT_VERSION, 3,
                            EGL14.EGL_NONE
                    };
                    EGLContext context = EGL14.eglCreateContext(mEGLDisplay, config, mSharedEGLContext, attrib_list, 0);
                    // Success is judged by eglGetError. On failure mEGLContext keeps its earlier
                    // value, EGL_NO_CONTEXT on first setup.
                    if (EGL14.eglGetError() == EGL14.EGL_SUCCESS) {
                        mEGLContext = context;
                    }
                }

                int[] values = new int[1];
                // values[0] starts at 0 and is used only in the log line below.
                EGL14.eglQueryContext(mEGLDisplay, mEGLContext, EGL14.EGL_CONTEXT_CLIENT_VERSION, values, 0);
                if (!EGL14.eglMakeCurrent(mEGLDisplay, EGL14.EGL_NO_SURFACE, EGL14.EGL_NO_SURFACE, mEGLContext)) {
                    Log.e(TAG, "eglMakeCurrent failed");
                }

                // Success is decided by whether any context is current on this thread once setup
                // is done.
                if (EGL14.eglGetCurrentContext() != EGL14.EGL_NO_CONTEXT) {
                    Log.d(TAG, "EGLContext created, client version " + values[0]);
                } else {
                    Log.w(TAG, "EGLContext not created!");
                }
            }
        };
        Log.d(TAG, "CustomizeHandler() isMainThreadLooper = " + isMainThreadLooper() + " Thread name = " + Looper.getMainLooper().getThread().getName());
    }

    public CustomizeHandler(Looper looper) {
        super(looper);
        mSharedContextRunnable = new Runnable() {
            @Override
            public void run() {

                if(mEGLDisplay != EGL14.EGL_NO_DISPLAY) {
                    throw new RuntimeException("EGL already set up");
                }

                if (mSharedEGLContext == null) {
                    mSharedEGLContext = EGL14.EGL_NO_CONTEXT;
                }

                mEGLDisplay = EGL14.eglGetDisplay(EGL14.EGL_DEFAULT_DISPLAY);

                if (mEGLDisplay == EGL14.EGL_NO_DISPLAY) {
                    throw new RuntimeException("unable to get EGL14 display");
                }
                int[] version = new int[2];
                if (!EGL14.eglInitialize(mEGLDisplay, version, 0, version, 1)) {
                    mEGLDisplay = EGL14.EGL_NO_DISPLAY;
                    throw new RuntimeException("unable to initialize EGL14");
                }

                // check surface
                EGLConfig config = getConfig();

                // create EGL context
                if (config != null) {
                    int[] attrib_list = {
                            EGL14.EGL_CONTEXT_CLIENT_VERSION, 3,
                            EGL14.EGL_NONE
                    };
                    EGLContext context = EGL14.eglCreateContext(mEGLDisplay, config, mSharedEGLContext, attrib_list, 0);
                    if (EGL14.eglGetError() == EGL14.EGL_SUCCESS) {
                        mEGLContext = context;
                    }
                }

                int[] values = new int[1];
                EGL14.eglQueryContext(mEGLDisplay, mEGLContext, EGL14.EGL_CONTEXT_CLIENT_VERSION, values, 0);
                if (!EGL14.eglMakeCurrent(mEGLDisplay, EGL14.EGL_NO_SURFACE, EGL14.EGL_NO_SURFACE, mEGLContext)) {
                    Log.e(TAG, "eglMakeCurrent failed");
                }

                if (EGL14.eglGetCurrentContext() != EGL14.EGL_NO_CONTEXT) {
                    Log.d(TAG, "EGLContext created, client version " + values[0]);
                } else {
                    Log.w(TAG, "EGLContext not created!");
                }
            }
        };
        Log.d(TAG, "CustomizeHandler() isMainThreadLooper = " + isMainThreadLooper() + " Thread name = " + looper.getThread().getName());
    }

    /**
     * Used only by getConfig when the shared context reports config ID 0. Set it before
     * shareEGLContext.
     */
    public void setConfigFromSurface(int surfaceConfigId){
        mSurfaceConfigId = surfaceConfigId;
    }

    public void shareEGLContext(EGLContext newSharedEGLContext) {
        mSharedEGLContext = newSharedEGLContext;
        // When called from another thread, this blocks until setup ends on the handler thread.
        // When called on that thread, setup exceptions reach the caller directly.
        runOnThreadSync(mSharedContextRunnable);
    }

    public void quit() {

        Log.d(TAG, "quit() isMainThreadLooper = " + isMainThreadLooper() + " Thread name = " + getLooper().getThread().getName());

        if (!isMainThreadLooper()) {
            runOnThreadSync(new Runnable() {
                @Override
                public void run() {
                    // Teardown happens only if this thread has a current context. Otherwise
                    // mEGLDisplay keeps its value and a later setup would throw.
                    if (EGL14.eglGetCurrentContext() != EGL14.EGL_NO_CONTEXT) {
                        Log.d(TAG, "quit() This thread has EGLContext, destroy it.");
                        // destroy EGL context
                        if (mEGLDisplay != EGL14.EGL_NO_DISPLAY) {
                            // The context is unbound from the thread before it is destroyed.
                            if (!EGL14.eglMakeCurrent(mEGLDisplay, EGL14.EGL_NO_SURFACE,
                                    EGL14.EGL_NO_SURFACE, EGL14.EGL_NO_CONTEXT)) {
                                Log.e(TAG, "eglMakeCurrent failed");
                            }
                            EGL14.eglDestroyContext(mEGLDisplay, mEGLContext);
                        }
                        // Resetting both fields lets a later shareEGLContext set EGL up again.
                        mEGLDisplay = EGL14.EGL_NO_DISPLAY;
                        mEGLContext = EGL14.EGL_NO_CONTEXT;

                        Log.d(TAG, "quit() destroy done.");
                    }
                }
            });
        }
        Log.d(TAG, "quit() run quitSafely()");
        // Runs after the synchronous teardown above has returned. The main looper cannot quit.
        if (!isMainThreadLooper()) {
            // quitSafely lets messages that are already due run, then stops the looper.
            getLooper().quitSafely();
        }
    }

    private boolean isMainThreadLooper() {
        return (getLooper().getThread() == Looper.getMainLooper().getThread());
    }

    /**
     * Lets runOnThreadSync run inline on the handler's own thread. Posting there and then waiting
     * would deadlock, because the blocked looper could never process the post.
     */
    private boolean isInSameThread() {
        return (getLooper().getThread() == Thread.currentThread());
    }

    public void runOnThreadAsync(Runnable runnable) {
        post(runnable);
    }

    public void runOnThreadAsync(Runnable runnable, long delayTimeMillis) {
        postDelayed(runnable, delayTimeMillis);
    }

    //Could be blocked if you call Runnable.wait()
    public void runOnThreadSync(Runnable runnable) {
        // Already on the handler thread, so the task runs directly without posting.
        if (isInSameThread()){
            runnable.run();
        } else {
            synchronized (mSyncRunnable) {
                mSyncRunnable.setRunnable(runnable);
                // The caller still holds the monitor when posting. SyncRunnable.run synchronizes
                // on the same object, so it cannot start until wait() releases the monitor, and
                // its notify cannot be missed.
                post(mSyncRunnable);
                try {
                    mSyncRunnable.wait();
                } catch (Exception e) {
                    // After an interrupt the caller returns once this is logged, and the posted
                    // task may still run later.
                    Log.d(TAG, "runOnUiThreadSync() e = " + e);
                }
            }
        }
    }

    private EGLConfig getConfig(){

        // The array also serves as output: eglQueryContext writes the config ID into index 1. That
        // leaves {EGL_CONFIG_ID, id, EGL_NONE} ready as the attribute list for eglChooseConfig.
        int[] attribute = {
                EGL14.EGL_CONFIG_ID, 0x00,
                EGL14.EGL_NONE
        };

        EGLConfig config = null;
        EGLConfig[] configs = new EGLConfig[1];
        int[] numConfigs = new int[1];

        // Reads the config ID of the shared context, so the new context can use a matching config.
        if (!EGL14.eglQueryContext(mEGLDisplay, mSharedEGLContext, EGL14.EGL_CONFIG_ID, attribute, 1)) {
            Log.e(TAG, "eglQueryContext EGL_CONFIG_ID failed");
            return config;
        }

        Log.d(TAG, "EGL_CONFIG_ID is " + attribute[1]);

        if(attribute[1] == 0 ){
            Log.w(TAG, "EGL_CONFIG_ID is invalid, get config from surface!");
            attribute[1] = mSurfaceConfigId;
            Log.i(TAG, "EGL_CONFIG_ID from surface is " + attribute[1]);
        }

        // Asks for at most one config whose ID matches.
        if (!EGL14.eglChooseConfig(mEGLDisplay, attribute, 0, configs, 0, configs.length,
                numConfigs, 0)) {
            Log.e(TAG, "eglChooseConfig id = " + attribute[1]);
            return config;
        }

        config = configs[0];

        return config;

    }

    /**
     * Wraps one task so the posting thread can wait on it. notify() is sent even when mRunnable is
     * null or throws.
     */
    class SyncRunnable implements Runnable {

        /**
         * Set while the caller holds this object's monitor, before the post.
         */
        private Runnable mRunnable;

        SyncRunnable(){
        }

        public void setRunnable(Runnable run) {
            mRunnable = run;
        }

        @Override
        public void run() {
            // Holding the monitor here means the task starts only once the caller is already
            // inside wait().
            synchronized (this) {
                try {
                    if (mRunnable != null) {
                        mRunnable.run();
                    }
                } finally {
                    notify();
                }
            }
        }
    }
}
