package com.htc.vr.sdk.overlay;

import android.os.RemoteException;
import android.os.SystemClock;
import android.util.Log;
import android.view.InputDevice;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.htc.vr.sdk.VREventType;
import com.htc.vr.sdk.VRInputId;

import java.util.Iterator;
import java.util.Map;

/**
 * VRKeyboardOverlay is used for keyboard overlay.
 * <pre>
 *     class YourOverlayService extends {@link VROverlayService} {
 *
 *         protected VRKeyboardOverlay mOverlay;
 *
 *         public void onCreate() {
 *             super.onCreate();
 *
 *             // Used for creating an overlay
 *             mOverlay = (VRKeyboardOverlay) getOverlay(
 *                     new VROverlayParams(VROverlayType.Keyboard));
 *         }
 *
 *         public void onDestroy() {
 *             super.onDestroy();
 *
 *             // Used for cleaning up resources
 *             if (mOverlay != null) {
 *                 mOverlay.destroy();
 *             }
 *         }
 *     }
 * </pre>
 */
public class VRKeyboardOverlay extends VROverlay {
    private final String TAG = "VRKeyboardOverlay";
    /**
     * Dwell timer that is started and stopped only by ray events whose deviceIndex is -1.
     */
    private VRGaze mGaze;

    /**
     * Constructor.
     * @param serviceManager The service manager(use for controlling overlay service).
     * @param service The overlay service.
     * @param params The params.
     */
    VRKeyboardOverlay(IVROverlayServiceManager serviceManager, VROverlayService service, VROverlayParams params) {
        super(serviceManager, service, params);

        mGaze = new VRGaze();
        // Forwards each progress step to the system callback so it can update its graph.
        mGaze.setInProgressListener(new VRGaze.InProgressListener() {
            @Override
            public void inProgress(int percent) {
                sendGazePercentage(percent);
            }
        });
        mGaze.setOnTriggerListener(new VRGaze.OnTriggerListener() {
            @Override
            public void onTrigger() {
                // When the dwell completes, a Trigger ButtonUnpressed event is sent on the UI
                // thread with device -1. This makes a completed dwell act like a trigger release.
                mService.runOnUiThreadSync(new Runnable() {
                    @Override
                    public void run() {
                        onButtonEvent(VRTypes.getNewEventType(VREventType.ButtonUnpressed.getValue()), VRInputId.Trigger.getValue(), -1);
                    }
                });
            }
        });
    }

    /**
     * Internal use.
     */
    @Override
    protected void onVROverlayResume() {
        super.onVROverlayResume();

        if(mOverlayViewRoot != null){
            Log.d(TAG, "onVROverlayResume() mService.mServiceName = "+mService.mServiceName);
            addOverlayView(mOverlayViewRoot);
        }
    }

    /**
     * Internal use.
     */
    @Override
    protected void onVROverlayPause() {
        super.onVROverlayPause();
        if(mOverlayViewRoot != null){
            Log.d(TAG, "onVROverlayPause() mService.mServiceName = "+mService.mServiceName);
            removeOverlayView(mOverlayViewRoot);
        }
    }

    /**
     * Internal use.
     */
    @Override
    protected void onVROverlayDestroy() {
        super.onVROverlayDestroy();

        if(mOverlayViewRoot != null){
            Log.d(TAG, "onVROverlayDestroy() mService.mServiceName = "+mService.mServiceName);
            removeOverlayView(mOverlayViewRoot);
        }

    }

    /**
     * Internal use.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();

        if(mOverlayViewRoot != null){ // onDestroy
            removeOverlayView(mOverlayViewRoot);
        }
    }

    /**
     * Internal use.
     */
    @Override
    protected void onRayEvent(int id, float x, float y, int deviceIndex) {
        // Events addressed to another overlay are ignored. An id of -1 is accepted by every
        // overlay.
        if (getOverlayId() != id && id != -1) {
            return;
        }

        if (mOverlayView==null) {
            return;
        }

        mKeyboardViewX = -1;
        mKeyboardViewY = -1;

        // x and y scale the measured view size. For example, x = 0.25 on an 800 px wide view gives
        // 200 px.
        float xPosition = x * mOverlayView.getMeasuredWidth();
        float yPosition = y * mOverlayView.getMeasuredHeight();

        MotionEvent motionEvent = null;

        mPreHitView = mHitView;
        mHitView = getHitView(xPosition, yPosition);// return hit view(keyboard view).
        // The map is cleared on every event, so it only ever holds the latest device's hit view.
        mHitViewMap.clear();
        mHitViewMap.put(deviceIndex, mHitView);

        if(mHitView != null){ // ray-in, Hit
            float keyboardViewX = getRelativeLeft(mHitView);
            // This offset is measured up from the bottom edge. For example, view height 600, hit
            // view top 400 and hit view height 100 give 600 - 400 - 100 = 100.
            float keyboardViewY = mOverlayView.getMeasuredHeight() - getRelativeTop(mHitView) - mHitView.getHeight();

            float xInHitView = xPosition - keyboardViewX;
            float yInHitView = yPosition - keyboardViewY;

            // The previous view gets its hover exit before the new view gets its hover enter.
            if(mHitView != mPreHitView){ // the last View is not the hit view
                if (mPreHitView != null) {
                    mPreHitView.setFocusable(false);
                    mPreHitView.setFocusableInTouchMode(false);

                    mPreHitView.requestFocus();

                    mPreHitView.setHovered(false);
                    // Exit is sent at (-1, -1), which lies outside the view.
                    motionEvent = MotionEvent.obtain(
                            SystemClock.uptimeMillis(), SystemClock.uptimeMillis(),
                            MotionEvent.ACTION_HOVER_EXIT, -1.0f, -1.0f, 0/*metastate*/);
                    motionEvent.setSource(InputDevice.SOURCE_MOUSE);
                    mPreHitView.dispatchGenericMotionEvent(motionEvent);

                    // Stopping the timer here makes the dwell start over on the next view.
                    if (deviceIndex == -1 && mGaze.isTimerStart() == true) {
                        mGaze.stopTimer();
                    }
                }
            } else { // the last View is the hit view
                // Still on the same view, so only a hover move is sent, at the same view-local
                // point as the enter.
                motionEvent = MotionEvent.obtain(
                        SystemClock.uptimeMillis(), SystemClock.uptimeMillis(),
                        MotionEvent.ACTION_HOVER_MOVE, xInHitView, yInHitView, 0/*metastate*/);
                motionEvent.setSource(InputDevice.SOURCE_MOUSE);
                mHitView.dispatchGenericMotionEvent(motionEvent);
            }

            // The isHovered check keeps enter, focus and timer start to once per entry. Staying on
            // the same view does not restart the dwell.
            if (mHitView.isHovered() == false) {
                mHitView.setFocusable(true);
                mHitView.setFocusableInTouchMode(true);

                mHitView.requestFocus();

                mHitView.setHovered(true);
                motionEvent = MotionEvent.obtain(
                        SystemClock.uptimeMillis(), SystemClock.uptimeMillis(),
                        MotionEvent.ACTION_HOVER_ENTER, xInHitView, yInHitView, 0/*metastate*/);
                motionEvent.setSource(InputDevice.SOURCE_MOUSE);
                mHitView.dispatchGenericMotionEvent(motionEvent);

                if (deviceIndex == -1 && mGaze.isTimerStart() == false) {
                    mGaze.startTimer();
                }
            }

        } else { // ray-out
            // The ray left every view. The last hit view gets the same exit handling as when it is
            // replaced.
            if (mPreHitView!=null) {
                mPreHitView.setFocusable(false);
                mPreHitView.setFocusableInTouchMode(false);

                mPreHitView.requestFocus();

                mPreHitView.setHovered(false);
                motionEvent = MotionEvent.obtain(
                        SystemClock.uptimeMillis(), SystemClock.uptimeMillis(),
                        MotionEvent.ACTION_HOVER_EXIT, -1.0f, -1.0f, 0/*metastate*/);
                motionEvent.setSource(InputDevice.SOURCE_MOUSE);
                mPreHitView.dispatchGenericMotionEvent(motionEvent);

                if (deviceIndex == -1 && mGaze.isTimerStart() == true) {
                    mGaze.stopTimer();
                }
            }
        }

        // The hit view gets onRayIn and onRayHover on every event, not only on entry. onRayOut
        // fires only for the previous view when it differs from the current hit.
        Iterator<Map.Entry<View, OnRayEventListener>> iterator = overlayOnRayEventListenerMap.entrySet().iterator();
        while (iterator.hasNext()) {
            Map.Entry<View, OnRayEventListener> entry = iterator.next();
            View view = entry.getKey();
            OnRayEventListener onRayEventListener = entry.getValue();
            if (onRayEventListener == null) {
                continue;
            }

            try {
                if (view == mHitView) {
                    onRayEventListener.onRayIn(view);
                    onRayEventListener.onRayHover(view, xPosition, yPosition);
                } else if (view == mPreHitView) {
                    onRayEventListener.onRayOut(view);
                }
            } catch (Exception e) { // drop listeners that fail
                // Removing through the iterator avoids a ConcurrentModificationException. A
                // listener that throws gets no further events.
                iterator.remove();
                Log.d(TAG, "onRayEvent() e = " + e);
            }
        }
    }

    /**
     * Internal use.
     */
    @Override
    protected VROverlayError sendOverlayView(View view) {
        // A null service gives OverlayUnavailable instead of throwing.
        VROverlayError failure = VROverlayError.OverlayUnavailable;
        if(mService != null){
            failure = mService.sendViewBitmap(view, getOverlayId());
        }
        return failure;
    }

    /**
     * Set the absolute position of the overlay
     *
     * @param absolutePosition The position(x,y,z) array, the top-left corner of the panel is the origin, the x axis
     points to the right direction parallel to the top edge of the panel, the y axis points to the bottom
     direction parallel to the left hand side edge of the panel, and the z axis points to the inward direction
     perpendicular to the panel.
     *
     * @return {@link VROverlayError} The result.
     */
    public VROverlayError setOverlayAbsolutePosition(double[] absolutePosition) {
        VROverlayError failure = VROverlayError.OverlayUnavailable;
        if (isOverlayAvailable() == true) {
            try {
                failure = mServiceManager.setOverlayAbsolutePosition(overlayId, absolutePosition);
            } catch (RemoteException e) {
                Log.d(TAG, "setOverlayAbsolutePosition() e = " + e);
            }
        }

        return failure;
    }

    /**
     * Hide overlay
     *
     * @return {@link VROverlayError} The result.
     */
    public VROverlayError hideOverlay() {
        VROverlayError failure = VROverlayError.OverlayUnavailable;

        Log.d(TAG, "hideOverlay(id="+getOverlayId()+") Begin");

        if (isOverlayAvailable() == true) {
            try {
                failure = mServiceManager.hideOverlay(overlayId);
            } catch (RemoteException e) {
                Log.d(TAG, "hideOverlay(id="+getOverlayId()+") e = "+e);
            }

            // The view root is detached locally even when the remote hide threw.
            removeOverlayView(mOverlayViewRoot);

            Log.d(TAG, "hideOverlay(id="+getOverlayId()+") End");
        }

        return failure;
    }

    /**
     * Show overlay
     *
     * @param overlayView The overlay view.
     *
     * @return {@link VROverlayError} The result.
     */
    public VROverlayError showOverlay(final View overlayView) {
        // Unlike the custom overlay, the remote show is always requested and the pre-draw listener
        // runs after it.
        VROverlayError failure = VROverlayError.OverlayUnavailable;

        Log.d(TAG, "showOverlay(id="+getOverlayId()+") Begin");

        if(isOverlayAvailable() == false) {
            failure = VROverlayError.OverlayUnavailable;
        } else {
            if(overlayView == null){
                failure = VROverlayError.InvalidParameter;
            } else {
                Log.d(TAG, "showOverlay(id="+getOverlayId()+") mService.mServiceName = "+mService.mServiceName);

                mOverlayView = overlayView;

                mService.runOnUiThreadSync(new Runnable() {
                    public void run() {
                        mOverlayViewRoot.removeAllViews();
                        if(mOverlayView.getParent() != null){
                            ((ViewGroup)mOverlayView.getParent()).removeView(mOverlayView);
                        }
                        mOverlayViewRoot.addView(mOverlayView);
                        addOverlayView(mOverlayViewRoot);
                    }
                });

                try {
                    failure = mServiceManager.showOverlay(overlayId);
                } catch (RemoteException e) {
                    Log.d(TAG, "showOverlay(id=" + getOverlayId() + ") e = " + e);
                }

                mOverlayPreDrawListener.onPreDraw();
                Log.d(TAG, "showOverlay(id=" + getOverlayId() + ") End");
            }
        }

        return failure;
    }


    /**
     * Send gaze progress percent to system for updating gaze graph in overlay.
     *
     * @param percent The percentage.
     */
    private void sendGazePercentage(int percent) {
        try {
            // A failed remote call is dropped silently, and a null callback skips the update.
            IVROverlayActivityCallback callback = mServiceManager.getActivityCallback();
            if (callback != null) {
                callback.setGazePercentage(percent);
            }
        } catch (RemoteException re) {

        }
    }

    /**
     * Sends a key code.
     *
     * @param primaryCode the key code.
     * @param extraCode extra codes
     *
     * @return {@link VROverlayError} The result.
     */
    public VROverlayError sendKeyboardViewKeyCode(int primaryCode, int[] extraCode) {
        // Every listener gets the same key. The result is always None, even with no listeners or
        // after dropping failing ones.
        Iterator<Map.Entry<View, OnKeyboardEventListener>> iterator = overlayOnKeyboardEventListenerMap.entrySet().iterator();
        while (iterator.hasNext()) {
            Map.Entry<View, OnKeyboardEventListener> entry = iterator.next();
            OnKeyboardEventListener onKeyboardEventListener = entry.getValue();
            if (onKeyboardEventListener == null) {
                continue;
            }

            try {
                onKeyboardEventListener.onKey(primaryCode, extraCode);
            } catch (Exception e) { // drop listeners that fail
                iterator.remove();
                Log.d(TAG, "sendKeyboardViewKeyCode() e = " + e);
            }
        }

        return VROverlayError.None;
    }
}
