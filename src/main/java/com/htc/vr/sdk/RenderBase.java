/*
 * Connects an Android activity's lifecycle to a native VR runtime through static native entry
 * points, and decides where rendered frames are shown. Lifecycle callbacks update shared static
 * flags (mIsPaused, mIsSurfaceReady, mHasFocus, mIsInPause), and handlePause/handleResume call the
 * native pause and resume only when those flags agree. After vrEnvironmentVerifyCompleted reports
 * the outcome, startVrRuntime builds either a mirror layout inside the activity or a
 * VRPresentation on an external presentation display, retrying when that presentation is canceled.
 * Delayed runnables and command messages all run on one Handler, and static callers reach the live
 * instance through mSingleton.
 */
package com.htc.vr.sdk;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.hardware.display.DisplayManager;
import android.opengl.GLES31;
import android.opengl.GLUtils;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Surface;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.htc.vr.R;
import com.htc.vr.sdk.tools.VrRecordAgent;

public class RenderBase {
    /**
     * Allowed values for mCustomContextSurfaceType. setCustomContextSurfaceType accepts only the
     * contiguous range from NO_CUSTOM_CONTEXTSURFACE_TYPE to UNREAL_CUSTOM_CONTEXTSURFACE_TYPE (0
     * to 3), so any new type has to stay inside that range or be rejected.
     */
    public static int NO_CUSTOM_CONTEXTSURFACE_TYPE = 0;
    public static int UNITY_CUSTOM_CONTEXTSURFACE_TYPE = 1;
    public static int NDK_CUSTOM_CONTEXTSURFACE_TYPE = 2;
    public static int UNREAL_CUSTOM_CONTEXTSURFACE_TYPE = 3;

    /**
     * Starts true and keeps that value until vrEnvironmentVerifyCompleted sets it from the display
     * check, so onStop and onResume read the default before verification has finished.
     */
    private boolean mPresentationMode = true;
    /**
     * Set once verification reports back. Until then, onResume schedules the 5-second warning and
     * does not try to connect the external display.
     */
    private boolean mVrEnvironmentVerifyCompleted = false;
    private boolean mRuntimeReady = false;
    /**
     * Set when verification finishes while the activity is paused; the next onResume then calls
     * startVrRuntime exactly once and clears the flag.
     */
    private boolean mStartVrRuntimeOnResume = false;
    private ImageView mLoadingImage = null;
    private TextView mLoadingText = null;
    static final String TAG = "WVR_renderbase";
    /**
     * Static so native callbacks and the static helpers can reach the current instance and
     * activity; each constructor call overwrites them, so the most recently constructed RenderBase
     * wins.
     */
    protected static RenderBase mSingleton;
    protected static Context mContext = null;
    protected static Activity mActivity = null;
    protected static VRSurface mSurface;
    protected static Thread mVRThread;
    public static boolean mExitCalledFromJava;
    /**
     * Shared pause state read by handlePause, handleResume and onWindowFocusChanged. initialize()
     * resets all four, with mHasFocus starting true so that focus alone does not block the first
     * resume.
     */
    public static boolean mIsPaused, mIsSurfaceReady, mHasFocus, mIsInPause;
    private Display mLinkDisplay = null;
    private VRPresentation mPresentation = null;

    private View mPresentView = null;
    /**
     * Number of times a canceled presentation is rescheduled before the user is told to replug. It
     * is reset to 5 on every onResume, and each retry waits 200 ms.
     */
    private int showPresentRetryCount = 5;
    protected int mCustomContextSurfaceType = NO_CUSTOM_CONTEXTSURFACE_TYPE;
    /**
     * True only from onCreate until the first onPause or the first focus gain; while true, onPause
     * defers handlePause by 2000 ms instead of pausing at once.
     */
    private boolean mDelayedFlag = false;
    private VrRecordAgent mVrRecordAgent;

    /**
     * Posted for 5000 ms by onResume while verification is pending, and removed by onPause or by
     * vrEnvironmentVerifyCompleted. It only warns, with a log line and a toast, when verification
     * is still not done by then.
     */
    private Runnable mWaitVrEnvVerifyRunnable = new Runnable() {
        @Override
        public void run() {
            if (!mVrEnvironmentVerifyCompleted) {
                Log.e(TAG, "[Error] ****Waiting VR environment verify for launch : over 5 sec*****");
                Toast.makeText(mContext,"Waiting VR environment verify for launch..",Toast.LENGTH_LONG).show();
            }
        }
    };
    /**
     * A single shared instance, so removeCallbacks can cancel any pending connect. It is posted
     * after 100 ms from onResume and setPresentationModeLayout, and after 200 ms from a
     * presentation-cancel retry; onPause removes it so nothing is shown while paused.
     */
    private Runnable mDelayedHandleLinkConnect = new Runnable() {
        @Override
        public void run() {
            Log.d(TAG,"now start to call handleLinkConnect()");
            handleLinkConnect();
        }
    };
    /**
     * Created with Handler's no-argument constructor, so it is bound to the Looper of the thread
     * that constructs RenderBase; every postDelayed runnable and sendCommand message here runs on
     * that thread.
     */
    Handler commandHandler = new VRCommandHandler();
    private VRAndroidContext mVRContext;

    /**
     * The context is cast to Activity, so passing any other Context throws ClassCastException. The
     * static fields are overwritten, which makes this instance the one the static methods use.
     */
    public RenderBase(Context context, VRAndroidContext vrContext) {
        RenderBase.mContext = context;
        mActivity = (Activity)RenderBase.mContext;
        mSingleton = this;
        this.mVRContext = vrContext;
    }

    public int getCustomContextSurfaceType() {
        return mCustomContextSurfaceType;
    }

    /**
     * Anything outside 0 to 3 is logged and replaced by 0. For example, 4 yields
     * NO_CUSTOM_CONTEXTSURFACE_TYPE. Call it before onCreate for the value to affect the native
     * init choice made there.
     */
    public void setCustomContextSurfaceType(int customContextSurfaceType) {
        if (customContextSurfaceType >= NO_CUSTOM_CONTEXTSURFACE_TYPE
                && customContextSurfaceType <= UNREAL_CUSTOM_CONTEXTSURFACE_TYPE) {
            mCustomContextSurfaceType = customContextSurfaceType;
        } else {
            Log.w(TAG, "setCustomContextSurfaceType:" + customContextSurfaceType + " is invalid, using NO_CUSTOM_CONTEXTSURFACE_TYPE(0)");
            mCustomContextSurfaceType = NO_CUSTOM_CONTEXTSURFACE_TYPE;
        }
    }

    /**
     * Creates the agent lazily on first use. onDestroy and onUnityDestroy call stop() through
     * here, which creates an agent even if recording never started.
     */
    public VrRecordAgent getVrRecordAgent() {
        if (mVrRecordAgent == null) {
            mVrRecordAgent = new VrRecordAgent();
        }
        return mVrRecordAgent;
    }

    protected String[] getArguments() {
        return new String[0];
    }

    /**
     * Resets all static state, including mSingleton, to null. onCreate reassigns mSingleton right
     * after calling this, while onDestroy leaves it null until the next onCreate.
     */
    public static void initialize() {
        mSingleton = null;
        mSurface = null;
        mVRThread = null;
        mExitCalledFromJava = false;
        mIsPaused = false;
        mIsSurfaceReady = false;
        mHasFocus = true;
        mIsInPause = false;
    }

    public void onCreate(Bundle savedInstanceState) {
        Log.v(TAG, "mCustomContextSurfaceType: " + mCustomContextSurfaceType);
        Log.v(TAG, "Device: " + android.os.Build.DEVICE);
        Log.v(TAG, "Model: " + android.os.Build.MODEL);
        // Any custom type gets its native init here, before initialize() clears the static state;
        // the default type skips this call.
        if (mCustomContextSurfaceType == UNITY_CUSTOM_CONTEXTSURFACE_TYPE
                || mCustomContextSurfaceType == NDK_CUSTOM_CONTEXTSURFACE_TYPE
                || mCustomContextSurfaceType == UNREAL_CUSTOM_CONTEXTSURFACE_TYPE) {
            Log.v(TAG, "onCreate: mCustomContextSurfaceType is " + mCustomContextSurfaceType
                    + ", don't create WVR thread, just call nativeInit4CustomContextSurfaceType!");
            nativeInit4CustomContextSurfaceType(mCustomContextSurfaceType);
        }
        // Must come before the next line: initialize() nulls mSingleton, and the assignment after
        // it restores the instance.
        initialize();
        // So we can call stuff from static callbacks
        mSingleton = this;
        Log.v(TAG, "onCreate(): " + mSingleton);
        setFPSBitmap();
        mDelayedFlag = true;//delay the first handlePause() in onPause()
    }

    public void onStart() {
        Log.v(TAG, "onStart()");
    }

    public void onResume() {
        Log.v(TAG, "onResume()");
        // Covers the case where verification completed while paused; the runtime starts here, and
        // clearing the flag keeps a later resume from starting it again.
        if (mStartVrRuntimeOnResume) {
            Log.d(TAG, "mStartVrRuntimeOnResume is true, call startVrRuntime");
            startVrRuntime();
            mStartVrRuntimeOnResume = false;
        }

        // Cleared before any resume work so that onWindowFocusChanged and
        // vrEnvironmentVerifyCompleted treat the activity as running again.
        mIsInPause = false;
        showPresentRetryCount = 5;
        if (!mVrEnvironmentVerifyCompleted) {
            Log.d(TAG, "Waiting VR environment verify begin! (5sec)");
            commandHandler.postDelayed(mWaitVrEnvVerifyRunnable, 5000);
        }
        // Only acts when the state is paused, the surface is ready and the window has focus;
        // otherwise it just logs.
        handleResume();
        Window win = mActivity.getWindow();
        if (null != win) {
            // Immersive flags are applied again on every resume, so they are in effect each time
            // the activity returns.
            setImmersiveSticky(win.getDecorView());
        }
        // onStop dismissed any presentation, so when presentation mode is active after
        // verification, it is rebuilt after 100 ms; onPause cancels that post if the activity
        // leaves again first.
        if (isPresentationModeEnable() && mVrEnvironmentVerifyCompleted) {
            Log.d(TAG, "[onResume] VR layout type: Presentation");
            Log.d(TAG,"delay 100 ms to call handleLinkConnect()");
            commandHandler.postDelayed(mDelayedHandleLinkConnect, 100);
        } else if (mVrEnvironmentVerifyCompleted) {
            Log.d(TAG, "[onResume] VR layout type: Mirror");
        }
    }

    public void onPause() {
        Log.v(TAG, "onPause()");
        // Set first so that a verification result or focus gain arriving during the pause does not
        // start or resume rendering.
        mIsInPause = true;
        Log.d(TAG,"remove mDelayedHandleLinkConnect callback.");
        commandHandler.removeCallbacks(mDelayedHandleLinkConnect);
        // The first pause after onCreate is deferred 2000 ms; gaining focus, handleResume or
        // onDestroy cancel it before it runs. Every later pause calls handlePause immediately.
        if (mDelayedFlag) {
            Log.v(TAG, "call postDelayed for RenderBase.handlePause() only in onPause()");
            commandHandler.postDelayed(mDelayedOnPause, 2000);
            mDelayedFlag = false;
        } else {
            handlePause();
        }
        // Stops the 5-second warning while the activity is away; onResume posts it again if
        // verification is still pending.
        if (!mVrEnvironmentVerifyCompleted) {
            commandHandler.removeCallbacks(mWaitVrEnvVerifyRunnable);
            Log.d(TAG, "Waiting VR environment verify end! (5sec)");
        }
    }

    public void onStop() {
        Log.v(TAG, "onStop()");
        // Only dismisses the presentation and drops the reference; onResume rebuilds it through
        // handleLinkConnect.
        if (isPresentationModeEnable() && mPresentation != null) {
            mPresentation.dismiss();
            mPresentation = null;
        }
    }

    /**
     * Returns true whenever a VR thread reference existed, whether or not join finished within its
     * 1000 ms limit; it returns false when there was no thread.
     */
    public boolean onDestroy() {
        boolean needForceClose = false;
        Log.v(TAG, "onDestroy()");
        getVrRecordAgent().stop();
        Log.v(TAG, "call removeCallbacks");
        // Cancels a still-pending deferred pause so it cannot call the native pause after
        // nativeQuit has been requested.
        mSingleton.commandHandler.removeCallbacks(mDelayedOnPause);

        // Marks the exit as started from the Java side before the native quit request is made.
        mExitCalledFromJava = true;
        nativeQuit();
        mLinkDisplay = null;
        // Now wait for the VR thread to quit
        if (mVRThread != null) {
            Log.v(TAG, "Starting waiting for WVR thread");
            try {
                mVRThread.join(1000);
            } catch (Exception e) {
                Log.v(TAG, "Problem stopping thread: " + e);
            }
            mVRThread = null;
            needForceClose = true;
            Log.v(TAG, "Finished waiting for WVR thread");
        }
        // Puts the static fields back to their defaults, which leaves mSingleton null; the static
        // sendMessage and handleResume then need a new onCreate before use.
        initialize();//reset static state
        return needForceClose;
    }

    public void onLowMemory() {
        Log.v(TAG, "onLowMemory()");
        nativeLowMemory();
    }

    protected void onUnityDestroy() {
        getVrRecordAgent().stop();
    }

    /**
     * Gaining focus cancels the deferred first pause and ends the deferral window. Losing focus
     * only records the flag, which by itself makes handleResume refuse to resume.
     */
    public void onWindowFocusChanged(boolean hasFocus) {
        Log.v(TAG, "onWindowFocusChanged(): " + hasFocus);
        mHasFocus = hasFocus;
        if (hasFocus) {
            Log.v(TAG, "call commandHandler.removeCallbacks");
            commandHandler.removeCallbacks(mDelayedOnPause);
            mDelayedFlag = false;
            // Focus can arrive while onPause has run but onResume has not; resuming is left to
            // onResume in that case.
            if (mIsInPause) {
                Log.i(TAG, "mIsInPause is true and hasFocus is true, invalid state, ignore onWindowFocusChanged flow.");
            } else {
                handleResume();
                if (mCustomContextSurfaceType == UNITY_CUSTOM_CONTEXTSURFACE_TYPE
                        || mCustomContextSurfaceType == NDK_CUSTOM_CONTEXTSURFACE_TYPE
                        || mCustomContextSurfaceType == UNREAL_CUSTOM_CONTEXTSURFACE_TYPE) {
                    Log.v(TAG, "mCustomContextSurfaceType is " + mCustomContextSurfaceType + ", call nativeResyncWindow()!");
                    // Custom surface types also get a native window resync after resuming.
                    nativeResyncWindow();
                }
            }
        }
    }

    public void onConfigurationChanged(Configuration newConfig) {
        Log.v(TAG, "onConfigurationChanged() newConfig: " + newConfig);
    }

    /**
     * Base version consumes no key events and returns false.
     */
    public boolean dispatchKeyEvent(KeyEvent event) {
        return false;
    }

    /**
     * The immersive-sticky flag needs API level 19, so older devices return without changes.
     */
    private void setImmersiveSticky(View v) {
        if (Build.VERSION.SDK_INT < 19)
            return;
        v.setSystemUiVisibility(
                View.SYSTEM_UI_FLAG_HIDE_NAVIGATION |
                        View.SYSTEM_UI_FLAG_FULLSCREEN |
                        View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY |
                        View.SYSTEM_UI_FLAG_LAYOUT_STABLE |
                        View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION |
                        View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
        );
    }

    /**
     * Static so it can call the static handlePause. onPause posts it, and onWindowFocusChanged,
     * handleResume and onDestroy remove it.
     */
    private static Runnable mDelayedOnPause = new Runnable() {
        @Override
        public void run() {
            Log.v(TAG, "really run RenderBase.handlePause() only in onPause()");
            handlePause();
        }
    };

    /**
     * Pauses only once: the first call while the surface is ready sets mIsPaused, and later calls
     * do nothing until handleResume clears it. The ATW pause runs before the runtime pause, the
     * reverse of the resume order.
     */
    public static void handlePause() {
        Log.v(TAG, "handlePause(): RenderBase.mIsPaused: " + RenderBase.mIsPaused + " RenderBase.mIsSurfaceReady: " + RenderBase.mIsSurfaceReady);
        if (!RenderBase.mIsPaused && RenderBase.mIsSurfaceReady) {
            RenderBase.mIsPaused = true;
            RenderBase.nativeATWPause();
            RenderBase.nativeOnPause();
        }
    }

    /**
     * Needs mSingleton to be non-null and runs only if paused, surface ready and focused. It
     * removes the deferred pause first so a stale post cannot undo this resume, then resumes ATW,
     * then the runtime, then the VRSurface if one was created.
     */
    public static void handleResume() {
        Log.v(TAG, "handleResume(): RenderBase.mIsPaused: " + RenderBase.mIsPaused + " RenderBase.mIsSurfaceReady: " + RenderBase.mIsSurfaceReady + " RenderBase.mHasFocus: " + RenderBase.mHasFocus);
        if (RenderBase.mIsPaused && RenderBase.mIsSurfaceReady && RenderBase.mHasFocus) {
            Log.v(TAG, "call removeCallbacks, nativeATWResume, nativeResume");
            mSingleton.commandHandler.removeCallbacks(mDelayedOnPause);
            RenderBase.mIsPaused = false;
            RenderBase.nativeATWResume();
            RenderBase.nativeOnResume();
            if (mSurface != null) {
                mSurface.handleResume();
            }
        }
    }

    /**
     * Clearing mVRThread means onDestroy neither joins a thread nor reports a forced close.
     * finish() is skipped once onDestroy has reset mSingleton to null.
     */
    public static void handleNativeExit() {
        mVRThread = null;

        if (mSingleton != null) {
            mActivity.finish();
        }
    }

    /**
     * Overridable hook; the base version handles nothing and returns false.
     */
    protected boolean onUnhandledMessage(int command, Object param) {
        return false;
    }

    /**
     * Packs the command into arg1 and the payload into obj, and returns Handler.sendMessage's
     * result, which is false when the Looper is exiting.
     */
    boolean sendCommand(int command, Object data) {
        Message msg = commandHandler.obtainMessage();
        msg.arg1 = command;
        msg.obj = data;
        return commandHandler.sendMessage(msg);
    }

    /**
     * The int is autoboxed to Integer, which is what the keep-screen-on branch checks with
     * instanceof. Both overloads need mSingleton to be set.
     */
    public static boolean sendMessage(int command, int param) {
        return mSingleton.sendCommand(command, param);
    }

    public static boolean sendMessage(int command, Object param) {
        return mSingleton.sendCommand(command, param);
    }

    protected static class VRCommandHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            // Static nested class, so it reads the static context instead of an enclosing
            // instance.
            Context context = RenderBase.getContext();
            if (context == null) {
                Log.e(TAG, "error handling message, getContext() returned null");
                return;
            }
            switch (msg.arg1) {
                case COMMAND_SET_KEEP_SCREEN_ON: {
                    Window window = ((Activity) context).getWindow();
                    if (window != null) {
                        // A non-zero Integer adds the keep-screen-on flag; zero, null or any
                        // non-Integer payload clears it. For example, sendMessage(5, 1) adds the
                        // flag and sendMessage(5, 0) clears it.
                        if ((msg.obj instanceof Integer) && ((Integer) msg.obj).intValue() != 0) {
                            Log.i(TAG, "add WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON flag!");
                            window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
                        } else {
                            Log.i(TAG, "clear WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON flag!");
                            window.clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
                        }
                    }
                }
                break;
                // Unknown command codes are ignored.
                default:
                    break;
            }
        }
    }

    /**
     * Blocks the caller until the UI thread has fetched the service. On the UI thread itself,
     * runOnUiThread runs the Runnable inline and the lock is reentrant, so results[1] is already
     * set and no wait happens. On another thread, the Runnable blocks on the lock until the caller
     * enters wait(), which releases it, so the notify cannot be missed.
     */
    public Object getSystemServiceFromUiThread(final String name) {
        final Object lock = new Object();
        final Object[] results = new Object[2]; // array for holding the service
                                                // and a flag, respectively

        synchronized (lock) {
            mActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    synchronized (lock) {
                        results[0] = mContext.getSystemService(name);
                        results[1] = Boolean.TRUE;
                        lock.notify();
                    }
                }
            });
            if (results[1] == null) {
                try {
                    lock.wait();
                } catch (InterruptedException ex) {
                    // If interrupted, the wait ends early and results[0] may still be null when
                    // returned.
                    ex.printStackTrace();
                }
            }
        }
        return results[0];
    }

    /**
     * Needs a current GL context on the calling thread. It returns the new texture name, or -1 if
     * the font drawable cannot be decoded. The texture is unbound afterwards so the caller's
     * binding state is left at 0.
     */
    public int getFont() {
        final BitmapFactory.Options options = new BitmapFactory.Options();
        // Turns off density scaling so the texture has the resource's exact pixel size on every
        // screen density.
        options.inScaled = false;
        Bitmap bitmap = BitmapFactory.decodeResource(mContext.getResources(), R.drawable.font, options);
        int ret = -1;
        if (bitmap == null) {
            Log.e(TAG, "Unable to get font Bitmap!");
        } else {
            int[] texture = new int[1];
            GLES31.glGenTextures(1, texture, 0);
            ret = texture[0];

            GLES31.glBindTexture(GLES31.GL_TEXTURE_2D, texture[0]);
            GLUtils.texImage2D(GLES31.GL_TEXTURE_2D, 0, bitmap, 0);
            GLES31.glBindTexture(GLES31.GL_TEXTURE_2D, 0);

            // texImage2D has already uploaded the pixels into the GL texture, so the bitmap's
            // memory can be freed here.
            bitmap.recycle();
        }
        return ret;
    }

    /**
     * Returns the surface used for native rendering.
     */
    public static Surface getNativeSurface() {
        // For UNITY_CUSTOM_CONTEXTSURFACE_TYPE the surface comes from the first SurfaceView inside
        // the present view, which may be null. Every other type reads mSurface, which only
        // startVrRuntime creates, and only for NO_CUSTOM_CONTEXTSURFACE_TYPE.
        return mSingleton.getCustomContextSurfaceType() == UNITY_CUSTOM_CONTEXTSURFACE_TYPE ? mSingleton.getSurfaceFromViewInternal() : mSurface.getNativeSurface();
    }

    /**
     * This method is called when vrEnvironmentVerify is completed; it picks the layout mode and starts the VR runtime.
     */
    public void vrEnvironmentVerifyCompleted(boolean hdmiSupportPresentation) {
        Log.d(TAG, "Set mVrEnvironmentVerifyCompleted : " + hdmiSupportPresentation);
        // The 5-second warning is no longer needed once a result has arrived.
        commandHandler.removeCallbacks(mWaitVrEnvVerifyRunnable);
        Log.d(TAG, "Waiting VR environment verify end! (completed)");
        // A null mSingleton means onDestroy has already reset the static state, so no layout or
        // runtime work is started.
        if (mSingleton == null) {
            Log.d(TAG, "[Error] Renderbase.mSingleton is null, it may be activity is already going to exit.");
        } else {
            mVrEnvironmentVerifyCompleted = true;
            mLinkDisplay = findLinkDisplay();
            // Three outcomes: presentation support with no matching display finishes the activity;
            // support with a display selects presentation mode; no support selects mirror mode
            // even if a display was found.
            if (hdmiSupportPresentation && mLinkDisplay == null) {
                Log.d(TAG, "[Error] hasExternalDisplay=true, but can't find HMD display.");
                Toast.makeText(mContext,"Cant' find HMD display, please unplug/plug HMD",Toast.LENGTH_LONG).show();
                mActivity.finish();
            } else {
                if (hdmiSupportPresentation && mLinkDisplay != null) {
                    mPresentationMode = true;
                } else {//no external display: output is mirror
                    mPresentationMode = false;
                }
                Log.v(TAG, "Presentation Mode: " + mPresentationMode);
                // The runtime cannot start while paused, so the start is handed to onResume
                // through mStartVrRuntimeOnResume.
                if(mIsInPause) {
                    Log.w(TAG, "mIsInPause is true in mVrEnvironmentVerifyCompleted, ignore startVrRuntime");
                    mStartVrRuntimeOnResume = true;
                } else {
                    // The default type starts the runtime 100 ms later through commandHandler;
                    // custom types start at once on the current thread.
                    if (mCustomContextSurfaceType == NO_CUSTOM_CONTEXTSURFACE_TYPE) {
                        commandHandler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                startVrRuntime();
                            }
                        }, 100);
                    } else {
                        startVrRuntime();
                    }
                }
            }
        }
    }

    /**
     * Depth-first search: each child is checked in order, and a child group is searched fully
     * before later siblings. The first SurfaceView found is returned, or null if none exists.
     */
    private final SurfaceView findSurfaceView(ViewGroup container) {
        SurfaceView surfaceView = null;
        for (int i = 0; i < container.getChildCount(); i++) {
            View child = container.getChildAt(i);
            if (child instanceof SurfaceView) {
                surfaceView = (SurfaceView)child;
                return surfaceView;
            } else if (child instanceof ViewGroup) {
                View view = findSurfaceView((ViewGroup)child);
                if (view != null) {
                    surfaceView = (SurfaceView) view;
                    return surfaceView;
                }
            }
        }

        return surfaceView;
    }

    /**
     * This method is called once the VR environment is verified. It creates the native
     * surface when needed and sets up the mirror or presentation layout.
     */
    private void startVrRuntime() {
        // Only the default type creates a VRSurface and makes it the present view. Other types
        // keep whatever view was passed to setPresentView, and the NDK type logs nothing here.
        if (mCustomContextSurfaceType == NO_CUSTOM_CONTEXTSURFACE_TYPE) {
            Log.d(TAG, "startVrRuntime : native surface");
            mSurface = new VRSurface(mContext, mVRContext);
            setPresentView(mSurface);
        } else if (mCustomContextSurfaceType == UNITY_CUSTOM_CONTEXTSURFACE_TYPE) {
            Log.d(TAG, "startVrRuntime : unity surface");
        } else if (mCustomContextSurfaceType == UNREAL_CUSTOM_CONTEXTSURFACE_TYPE) {
            Log.d(TAG, "startVrRuntime : unreal surface");
        }

        if (!isPresentationModeEnable()) {
            setMirrorModeLayout();
            Log.v(TAG, "Layout type : Mirror mode layout");
        } else {
            setPresentationModeLayout();
            Log.v(TAG, "Layout type : Presentation mode layout");
        }
    }

    /**
     * This method is called when presentation mode is off; it shows the present view on the activity.
     */
    private void setMirrorModeLayout() {
        // A new full-screen FrameLayout is built on every call. The present view is first detached
        // from its old parent because addView throws IllegalStateException for a view that already
        // has one.
        FrameLayout.LayoutParams layoutparams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT, Gravity.CENTER);
        FrameLayout frameLayout = new FrameLayout(mContext);
        frameLayout.setLayoutParams(layoutparams);
        if (mPresentView != null) {
            if (mPresentView.getParent() != null) {
                ((ViewGroup)mPresentView.getParent()).removeView(mPresentView);
            }
            frameLayout.addView(mPresentView);
        } else {
            Log.e(TAG, "setMirrorModeLayout : Mirror view is null");
        }

        // Added after the present view so it is drawn on top; triggerClientReady hides and removes
        // it once the runtime is ready.
        if (VRPlatform.showLoadingLogo()) {
            mLoadingImage = new ImageView(mContext);
            mLoadingImage.setImageResource(R.drawable.runtime_loading);
            mLoadingImage.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            mLoadingImage.setScaleType(ImageView.ScaleType.FIT_XY);
            frameLayout.addView(mLoadingImage);
        }

        // If the activity already shows a view with the error id, the new layout is not installed,
        // so that view stays on screen.
        View v = mActivity.findViewById(R.id.error);
        if (v == null) {
            mActivity.setContentView(frameLayout);
        }
    }

    /**
     * This method is called when presentation mode is on; the present view goes to the HMD display.
     */
    private void setPresentationModeLayout() {
        // Two posts on different handlers: the presentation connect runs on commandHandler after
        // 100 ms, and the activity content is replaced on the main thread after 200 ms.
        Log.d(TAG, "delay 100 ms to call handleLinkConnect()");
        commandHandler.postDelayed(mDelayedHandleLinkConnect, 100);

        Handler uiHandler = new Handler(Looper.getMainLooper());

        Runnable r = new Runnable() {
            @Override
            public void run() {
                // The activity shows this inflated layout, and its loading text view is kept so
                // triggerClientReady can remove it later.
                View mainRootView = LayoutInflater.from(mContext).inflate(R.layout.presentation_main_layout,null);
                mActivity.setContentView(mainRootView);
                mLoadingText = mActivity.findViewById(R.id.loading_textview);
            }
        };
        //hard code delay 200
        uiHandler.postDelayed(r, 200);
    }

    /**
     * Marks the runtime as ready, hides the loading views and starts recording if enabled.
     */
    public void triggerClientReady() {
        // Marks the runtime ready, removes the loading views on the main thread after 500 ms, and
        // starts recording right away if the native flag asks for it.
        Log.d(TAG, "triggerClientReady in RenderBase.");
        mRuntimeReady = true;
        Handler uiHandler = new Handler(Looper.getMainLooper());

        Runnable r = new Runnable() {
            @Override
            public void run() {
                // Only the mirror layout creates mLoadingImage and only the presentation layout
                // sets mLoadingText, so either may be null. Clearing the image resource and
                // drawable releases the image before the view is detached.
                if (mLoadingImage != null && mLoadingImage.getVisibility() == ImageView.VISIBLE) {
                    mLoadingImage.setVisibility(ImageView.GONE);
                    mLoadingImage.setImageResource(0);
                    mLoadingImage.setImageDrawable(null);
                    if (mLoadingImage.getParent() != null) {
                        ((ViewGroup) mLoadingImage.getParent()).removeView(mLoadingImage);
                    }
                    Log.d(TAG, "mLoadingImage is gone.");
                }

                if (mLoadingText != null) {
                    mLoadingText.setVisibility(View.GONE);
                    if (mLoadingText.getParent() != null) {
                        ((ViewGroup) mLoadingText.getParent()).removeView(mLoadingText);
                    }
                }
            }
        };
        uiHandler.postDelayed(r, 500);

        // prepare must run before start; the recording settings come from the native side.
        if (nativeGetRecordFlag()) {
            getVrRecordAgent().prepare(mContext);
            getVrRecordAgent().start(0);
        }
    }


    /**
     * This method is used to find out which display is supported for presentation and which display is HMD.
     */
    private Display findLinkDisplay() {
        // Only presentation-category displays are considered. If several names contain "Overlay"
        // or "HDMI", the last one in array order wins; with "HDMI Screen" then "Overlay #1", the
        // result is "Overlay #1".
        DisplayManager displayMgr = (DisplayManager) mContext.getSystemService(Context.DISPLAY_SERVICE);
        Display linkDisplay = null;
        Display[] presentationDisplays = displayMgr.getDisplays(DisplayManager.DISPLAY_CATEGORY_PRESENTATION);
        if (presentationDisplays.length > 0) {
            for (Display display : presentationDisplays) {
                if (display.getName().contains("Overlay") || display.getName().contains("HDMI")) {
                    linkDisplay = display;
                }
            }
        }
        if (linkDisplay == null) {
            Log.d(TAG, "Can't find any presentation display.");
        }
        return linkDisplay;
    }

    /**
     * This method is used to return the display which for VR display (HMD display).
     */
    public Display getLinkDisplay() {
        return mLinkDisplay;
    }

    /**
     * Shows the present view on the HMD display through a VRPresentation,
     * retrying a few times if the presentation gets canceled.
     */
    private void handleLinkConnect() {
        // Queries the displays again on every call, so a reconnected display's new Display object
        // is picked up. An existing presentation is reused only when it is on that same Display
        // object (compared by reference); otherwise the view is detached, the old dialog dismissed
        // and a new one built.
        mLinkDisplay = findLinkDisplay();
        if (mLinkDisplay != null && mPresentView != null) {
            if(mPresentation == null || mPresentation.getDisplay() != mLinkDisplay) {
                if (mPresentView.getParent() != null) {
                    ((ViewGroup)mPresentView.getParent()).removeView(mPresentView);
                }
                if (mPresentation != null) {
                    mPresentation.dismiss();
                }
                mPresentation = null;
                mPresentation = new VRPresentation(mContext, mLinkDisplay, mPresentView);
                // Each cancel with retries left reschedules the connect after 200 ms and drops the
                // presentation so the next attempt creates a new one. Once the count reaches 0,
                // only a toast is shown until onResume resets the count.
                mPresentation.setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        if (showPresentRetryCount > 0) {
                            Log.v(TAG, "VRPresentation was be canceled, retry again!" + showPresentRetryCount);
                            commandHandler.removeCallbacks(mDelayedHandleLinkConnect);
                            commandHandler.postDelayed(mDelayedHandleLinkConnect, 200);
                            showPresentRetryCount--;//just wait 1sec.
                            mPresentation = null;
                        } else {
                            Log.e(TAG, "VRPresentation: display metrics error, please un-plugin/plugin HMD again");
                            Toast.makeText(mContext,"Display metrics error, please unplug/plug HMD again.",Toast.LENGTH_LONG).show();
                        }
                    }
                });
            }
            // Shows either the reused or the new presentation. If the display disappeared in
            // between, InvalidDisplayException is caught and the reference cleared, so the next
            // connect starts fresh.
            try {
                mPresentation.show();
            } catch (WindowManager.InvalidDisplayException ex) {
                Log.e(TAG, "Couldn't show presentation!  Display was removed in " + "the meantime :" + ex);
                mPresentation = null;
            }
        } else {
            // Reached when no matching display was found or no present view has been set.
            Log.e(TAG, "[handleLinkConnect] Link Display or PresentationView not exist!");
            Toast.makeText(mContext,"[Error] External display is not exist.",Toast.LENGTH_LONG).show();
        }
    }

    public boolean isPresentationModeEnable() {
        return mPresentationMode;
    }

    /**
     * The default and NDK types get a simulated back-key press and release plus nativeOnBackKey;
     * setting mIsPaused then makes handlePause skip its native calls. Custom engine types only
     * pause ATW, and only if the native side reports it active (value 1). Every path then
     * dismisses the presentation and finishes the activity.
     */
    public void closeVrActivity() {
        Log.d(TAG, "Force close VR activity");
        if (mCustomContextSurfaceType==NO_CUSTOM_CONTEXTSURFACE_TYPE
                || mCustomContextSurfaceType==NDK_CUSTOM_CONTEXTSURFACE_TYPE) {
            onNativeKeyDown(KeyEvent.KEYCODE_BACK);
            onNativeKeyUp(KeyEvent.KEYCODE_BACK);
            // to force kill even if APP doesn't on back.
            nativeOnBackKey();
            mIsPaused = true;//skip auto pause/resume flow
        } else if (mCustomContextSurfaceType==UNITY_CUSTOM_CONTEXTSURFACE_TYPE
                || mCustomContextSurfaceType==UNREAL_CUSTOM_CONTEXTSURFACE_TYPE) {
            Log.d(TAG, "mCustomContextSurfaceType is UNITY_CUSTOM_CONTEXTSURFACE_TYPE or UNREAL_CUSTOM_CONTEXTSURFACE_TYPE");
            if (nativeIsATWActive() == 1) {
                Log.d(TAG, "begin call RenderBase.nativeATWPause()");
                nativeATWPause();
                Log.d(TAG, "  end call RenderBase.nativeATWPause()");
            }
        }
        if (mPresentation != null) {
            mPresentation.dismiss();
            mPresentation = null;
        }
        // finish() is posted to the main Looper so it runs on the UI thread whatever thread calls
        // closeVrActivity.
        Handler uiHandler = new Handler(Looper.getMainLooper());
        Runnable fClose = new Runnable() {
            @Override
            public void run() {
                mActivity.finish();
            }
        };
        uiHandler.post(fClose);
    }

    /**
     * For custom types, this must be called before startVrRuntime so the layouts have a view to
     * place; for the default type, startVrRuntime replaces it with the VRSurface.
     */
    public void setPresentView (View view) {
        mPresentView = view;
    }

    /**
     * Returns null unless the present view is a ViewGroup holding a SurfaceView.
     */
    public Surface getSurfaceFromViewInternal() {
        // The Surface comes from the SurfaceView's holder as it is at call time; it is null when
        // there is no present view, the view is not a ViewGroup, or no SurfaceView lies within it.
        Surface s = null;
        if (mPresentView != null && mPresentView instanceof ViewGroup) {
            Log.d(TAG, "The present View is also an instance of ViewGroup.");
            SurfaceView sv = findSurfaceView((ViewGroup) mPresentView);
            if (sv != null) {
                s =  sv.getHolder().getSurface();
            }
        }
        return s;
    }

    public native boolean nativeGetRecordFlag();

    /**
     * These resolve through JNI, so a native library registering them must be loaded before the
     * first call; otherwise the call throws UnsatisfiedLinkError.
     */
    public static native int nativeInit(Object arguments);
    public static native void nativeInit4CustomContextSurfaceType(int CustomContextSurfaceType);
    public static native void nativeQuit();
    public static native void nativePause();
    public static native void nativeResume();
    public static native void nativeOnPause();
    public static native void nativeOnResume();
    public static native void nativeSurfaceChanged();
    public static native void nativeSurfaceDestroyed();
    public static native void nativeResyncWindow();
    public static native void nativeLowMemory();
    public static native void nativeATWPause();
    public static native void nativeATWResume();
    public static native int nativeIsATWActive();
    public static native void nativeOnBackKey();
    public static native void onNativeSurfaceChanged();
    public static native void onNativeSurfaceDestroyed();
    public static native void onNativeResize(int x, int y, int format, float rate);
    public static native void onNativeKeyDown(int keycode);
    public static native void onNativeKeyUp(int keycode);
    public static native void onNativeAccel(float x, float y, float z);
    public native int setFPSBitmap();

    /**
     * Compared against Message.arg1 in VRCommandHandler; only COMMAND_SET_KEEP_SCREEN_ON has a
     * branch there.
     */
    static final int COMMAND_UNUSED = 2;
    static final int COMMAND_SET_KEEP_SCREEN_ON = 5;
    protected static final int COMMAND_USER = 0x8000;

    /**
     * Returns the context stored by the latest constructor call. initialize() does not clear it,
     * so it stays set after onDestroy.
     */
    public static Context getContext() { return mContext;}
}
