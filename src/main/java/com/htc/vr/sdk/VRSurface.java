/*
 * Couples an Android surface's lifecycle to the native renderer through RenderBase's static state:
 * mVRThread, mIsSurfaceReady and mSingleton. surfaceChanged reports size and readiness before it
 * starts or resumes the native thread. surfaceDestroyed pauses native before it marks the surface
 * gone.
 */
package com.htc.vr.sdk;

import android.content.Context;
import android.util.Log;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.htc.vr.core.VRCompositor;

/**
 * The view whose surface the native render thread draws into. The first usable surface starts the
 * render thread (RenderBase.nativeInit, which returns when the native loop ends); surface changes
 * and loss are passed on to native. With a remote compositor, the surface is also its output.
 */
public class VRSurface extends SurfaceView implements SurfaceHolder.Callback {
    private static final String TAG = "WVR_surface";

    private final VRAndroidContext mVRContext;
    private VRCompositor mCompositor = null;

    public VRSurface(Context context, VRAndroidContext vrContext) {
        super(context);
        mVRContext = vrContext;
        // Without this registration none of the three callbacks below would run, so the render
        // thread would never start.
        getHolder().addCallback(this);
        setFocusable(true);
        setFocusableInTouchMode(true);
    }

    public Surface getNativeSurface() {
        return getHolder().getSurface();
    }

    /**
     * Called by RenderBase once native has resumed.
     */
    public void handleResume() {
        setFocusable(true);
        setFocusableInTouchMode(true);
        requestFocus();
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        Log.v(TAG, "surfaceCreated()");
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        Log.v(TAG, "surfaceChanged() " + width + "x" + height + " format " + format);
        // Size, pixel format and the display's refresh rate are sent before the ready flag is
        // raised and before the surface-changed notice, so the new size is passed on first.
        RenderBase.onNativeResize(width, height, format, getDisplay().getRefreshRate());
        RenderBase.mIsSurfaceReady = true;
        RenderBase.onNativeSurfaceChanged();

        // The mCompositor == null test registers the output surface once. A later size change of
        // the same surface does not register it again until surfaceDestroyed clears the field.
        if (mVRContext != null && mVRContext.getCompositor() != null && mCompositor == null) {
            mCompositor = mVRContext.getCompositor();
            mCompositor.registerOutputSurface(holder.getSurface(), width, height);
        }

        if (RenderBase.mVRThread == null) {
            // The arguments are read on the UI thread before the thread starts, so the thread only
            // uses the value captured here.
            final Object arguments = RenderBase.mSingleton.getArguments();
            RenderBase.mVRThread = new Thread(new Runnable() {
                @Override
                public void run() {
                    Log.v(TAG, "WVR thread start");
                    RenderBase.nativeInit(arguments);
                    Log.v(TAG, "WVR thread end");
                    RenderBase.handleNativeExit();
                }
            }, "WVRThread");
            RenderBase.mVRThread.start();
        } else {
            // A thread already exists, so a surface change after a loss resumes native rendering
            // instead of starting a second thread.
            RenderBase.handleResume();
        }
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        Log.v(TAG, "surfaceDestroyed()");
        // Native is paused before the ready flag drops and before the destroyed notice, the
        // reverse of the order in surfaceChanged.
        RenderBase.handlePause();
        RenderBase.mIsSurfaceReady = false;
        RenderBase.onNativeSurfaceDestroyed();

        if (mCompositor != null) {
            mCompositor.unregisterOutputSurface(holder.getSurface());
            mCompositor = null;
        }
    }
}
