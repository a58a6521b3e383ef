/*
 * Turns VR ray and button input into Android touch and hover events for a dialog view hosted in an
 * overlay, and forwards pose, visibility, input-flag and shadow settings to the overlay service
 * manager. onRayEvent maps a normalized hit point into view pixels and keeps one MultiTouchEvent
 * per device index in mMultiTouchEvents. It then sends hover or move events and records which
 * registered view was hit. onButtonEvent turns accepted presses and releases into down and up
 * touch events at that stored point, and routes clicks to the hit view's listener. A VRGaze timer
 * runs while a view is hit by device -1, and when it fires it replays a press and release through
 * onButtonEvent. onButtonEvent ignores input until showOverlay has set a view and marked the
 * overlay shown, and hideOverlay resets the per-device state that showOverlay later replays.
 */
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
import java.util.List;
import java.util.Map;

/**
 * The Overlay type used to create and show a system dialog.
 */
public class VRSystemDialogOverlay extends VROverlay {
    private final String TAG = "VRSystemDialogOverlay";
    /**
     * Dwell timer for gaze selection; its progress is pushed through sendGazePercentage, and its
     * trigger becomes a synthetic press and release in the constructor's listener.
     */
    protected VRGaze mGaze = new VRGaze();
    /**
     * With the three fields below, this records the last accepted button event, which
     * isButtonRepeatedly compares against; mLastInputId of -1 means none was accepted yet, so the
     * first event is never filtered.
     */
    private long mLastButtonEventTime = System.nanoTime();
    private int mLastInputId = -1;
    private int mLastEventType = -1;
    private int mLastDeviceIndex = -1;
    private OnOutOfBoundListener mOnOutOfBoundListener;
    private OnOutOfBoundButtonEventListener mOnOutOfBoundButtonEventListener;
    /**
     * Device index whose ray last produced a hover enter, or -2 when none has; -2 is below every
     * index onRayEvent will create, so a replay with it finds no pointer.
     */
    private int mFocusDeviceIndex = -2;
    /**
     * In nanoseconds, because it is compared with a System.nanoTime() difference: 100 * 1,000,000
     * ns = 100 ms.
     */
    private final int mFilterSameEventInNs = 100 * 1000000; // 100 ms

    VRSystemDialogOverlay(IVROverlayServiceManager overlayServiceManager, VROverlayService service,
            VROverlayParams params) {
        super(overlayServiceManager, service, params);
        Log.d(TAG, "VRSystemDialogOverlay()");
        // Each gaze progress step is forwarded, but sendGazePercentage substitutes 0 whenever the
        // timer is not running.
        mGaze.setInProgressListener(new VRGaze.InProgressListener() {
            @Override
            public void inProgress(int percentage) {
                sendGazePercentage(percentage);
            }
        });
        mGaze.setOnTriggerListener(new VRGaze.OnTriggerListener() {
            @Override
            public void onTrigger() {
                // Runs on the UI thread because onButtonEvent dispatches into the view hierarchy.
                mService.runOnUiThreadSync(new Runnable() {
                    @Override
                    public void run() {
                        // User-set flags win whenever they are non-zero; the first id in the list
                        // VRTypes returns is used as the simulated button.
                        List<Integer> validIds = VRTypes.getInputIdsFromFlags(mUserSetTriggerIdFlags != 0 ?
                                mUserSetTriggerIdFlags : mDefaultTriggerIdFlags);
                        // With no flag set there is no button to simulate, so the gaze trigger
                        // does nothing.
                        if (!(validIds.size() > 0)) return;

                        // For gaze trigger type 2 no click is synthesized; otherwise a press and
                        // release go to device -1 back to back, and since their types differ the
                        // 100 ms repeat filter does not drop the release.
                        if (mService.mGazeTriggerType != 2) {
                            onButtonEvent(3000, validIds.get(0), -1);
                            onButtonEvent(3001, validIds.get(0), -1);
                        }
                    }
                });
            }
        });
    }

    /**
     * Interface definition for a callback to be invoked when a button be pressed
     * out of a legal surface.
     *
     * @deprecated replaced by {@link OnOutOfBoundListener}
     */
    @Deprecated
    public interface OnOutOfBoundButtonEventListener {
        void onOutOfBoundButtonEvent(VREventType eventType, VRInputId buttonId, int deviceIndex);
    }

    /**
     * Set a callback to be invoked when a button be pressed out of a legal surface.
     * duplicate to <Code>setOnOutOfBoundListener</Code>.
     *
     * @param l the callback that will be run
     * @deprecated replaced by {@link #setOnOutOfBoundListener(OnOutOfBoundListener)}
     */
    @Deprecated
    public void setOnOutOfBoundButtonEventListener(OnOutOfBoundButtonEventListener l) {
        mOnOutOfBoundButtonEventListener = l;
    }

    /**
     * Interface definition for a callback to be invoked when a button be pressed
     * out of a legal surface.
     */
    public interface OnOutOfBoundListener {
        void onOutOfBoundListener(int eventType, int buttonId, int deviceIndex);
    }

    /**
     * Set a callback to be invoked when a button be pressed out of a legal surface.
     *
     * @param l the callback that will be run
     */
    public void setOnOutOfBoundListener(OnOutOfBoundListener l) {
        mOnOutOfBoundListener = l;
    }

    @Override
    protected void onVROverlayResume() {
        super.onVROverlayResume();
        // Drops every per-device pointer, so each device's next ray creates a fresh entry in
        // onRayEvent.
        mMultiTouchEvents.clear();
        if (mOverlayViewRoot != null) {
            Log.d(TAG, "onVROverlayResume() mService.mServiceName = " + mService.mServiceName);
            addOverlayView(mOverlayViewRoot);
        }
    }

    @Override
    protected void onVROverlayPause() {
        super.onVROverlayPause();
        // The root view is detached while paused and reattached by onVROverlayResume.
        if (mOverlayViewRoot != null) {
            Log.d(TAG, "onVROverlayPause() mService.mServiceName = " + mService.mServiceName);
            removeOverlayView(mOverlayViewRoot);
        }
    }

    @Override
    protected void onVROverlayDestroy() {
        super.onVROverlayDestroy();
        if (mOverlayViewRoot != null) {
            Log.d(TAG, "onVROverlayDestroy() mService.mServiceName = " + mService.mServiceName);
            removeOverlayView(mOverlayViewRoot);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if(mOverlayViewRoot != null) {
            removeOverlayView(mOverlayViewRoot);
        }
    }

    /**
     * Used only for log text; any action other than the six listed is logged as Unknown.
     */
    private String getActionName(int action) {
        String name = "Unknown";
        switch (action) {
            case MotionEvent.ACTION_MOVE:
                name = "ACTION_MOVE";
                break;
            case MotionEvent.ACTION_DOWN:
                name = "ACTION_DOWN";
                break;
            case MotionEvent.ACTION_UP:
                name = "ACTION_UP";
                break;
            case MotionEvent.ACTION_HOVER_MOVE:
                name = "ACTION_HOVER_MOVE";
                break;
            case MotionEvent.ACTION_HOVER_ENTER:
                name = "ACTION_HOVER_ENTER";
                break;
            case MotionEvent.ACTION_HOVER_EXIT:
                name = "ACTION_HOVER_EXIT";
                break;
        }
        return name;
    }

    /**
     * Resets every pointer to off-view (-1, -1), released and ready to send a hover enter, without
     * removing entries; hideOverlay calls it.
     */
    private void clearMultiTouchEvent() {
        for (MultiTouchEvent event : mMultiTouchEvents) {
            event.mPointerCoord.x = -1.f;
            event.mPointerCoord.y = -1.f;
            event.mButtonPressed = false;
            event.mHoverFirstEnter = true;
            event.mIsOutOfBoundary = false;
        }
    }

    /**
     * Linear search by device index; returns null when no ray from that device has been recorded
     * since the list was last cleared.
     */
    private MultiTouchEvent getMultiTouchEvent(int deviceIndex) {
        MultiTouchEvent event = null;
        for (MultiTouchEvent e : mMultiTouchEvents) {
            if (e.getDeviceIndex() == deviceIndex) {
                event = e;
                break;
            }
        }
        return event;
    }

    /**
     * Counts pointers whose button is held; dispatchMultiTouchEvent uses this as the pointer
     * count, so a press must set mButtonPressed before dispatching.
     */
    private int getMultiTouchCount() {
        int count = 0;
        for (MultiTouchEvent e : mMultiTouchEvents) {
            if(e.mButtonPressed) {
                count++;
            }
        }

        return count;
    }

    /**
     * Chooses an id for a pointer that has none: the last id in use decides, giving 0 if it is
     * non-zero and 1 otherwise. Example: another pointer holds id 0, so this returns 1; if it
     * holds id 1, this returns 0.
     */
    private int getMultiTouchValidId() {
        int lastId = 0;
        for (MultiTouchEvent e : mMultiTouchEvents) {
            if (e.mPointerProperty.id != -1) {
                lastId = e.mPointerProperty.id;
            }
        }

        return lastId != 0 ? 0 : 1;
    }

    /**
     * Builds one MotionEvent covering every pressed pointer and sends it to the view as a
     * touch-screen event, with down and event time both set to the current uptime. Pointer arrays
     * are indexed by pointer id, so with two held pointers ids 0 and 1 fill both slots.
     */
    private boolean dispatchMultiTouchEvent(MultiTouchEvent event, View vg) {
        final long downTime = SystemClock.uptimeMillis();
        final long eventTime = SystemClock.uptimeMillis();
        int count = getMultiTouchCount();
        int actionMask = event.mAction;

        MotionEvent.PointerProperties[] pts = new MotionEvent.PointerProperties[count];
        MotionEvent.PointerCoords[] pcs = new MotionEvent.PointerCoords[count];
        // With more than one pointer held, each entry lacking an id is given one, and all get size
        // and pressure 1 before being placed by id.
        if (count > 1) { // multi-touch event
            for (MultiTouchEvent e : mMultiTouchEvents) {
                if (e.mPointerProperty.id == -1) {
                    e.mPointerProperty.id = getMultiTouchValidId();
                }
                e.mPointerCoord.size = 1;
                e.mPointerCoord.pressure = 1;
                pts[e.mPointerProperty.id] = e.mPointerProperty;
                pcs[e.mPointerProperty.id] = e.mPointerCoord;

            }

            // A second press becomes a pointer-down with index bits fixed at 1, and a release
            // becomes a pointer-up for the releasing pointer's id, e.g. id 0 gives 6 and id 1
            // gives 6 + 256 = 262; ACTION_MOVE passes through unchanged.
            if (actionMask == MotionEvent.ACTION_DOWN) {
                actionMask = MotionEvent.ACTION_POINTER_DOWN + (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT);
                // action: 261, ACTION_POINTER_DOWN
            } else if (actionMask == MotionEvent.ACTION_UP) {
                // actionMask: 6, ACTION_POINTER_UP
                actionMask = MotionEvent.ACTION_POINTER_UP + (event.mPointerProperty.id << MotionEvent.ACTION_POINTER_INDEX_SHIFT);
            }
        } else { // single touch event only one finger
            // A lone pointer without an id takes id 0, matching slot 0 of the arrays.
            if (event.mPointerProperty.id == -1) {
                event.mPointerProperty.id = 0; // 0 is index of first finger
            }
            event.mPointerCoord.size = 1;
            event.mPointerCoord.pressure = 1;
            pts[0] = event.mPointerProperty;
            pcs[0] = event.mPointerCoord;
        }

        final MotionEvent motionEvent = MotionEvent.obtain(downTime,
                eventTime,
                actionMask,
                count, // pointerCount
                pts, // pointerProperties
                pcs, // pointerCoords
                0,   // meta state
                0,   // button state
                1,   // x precision
                1,   // y precision
                0,   // deviceId
                0,   // edgeFlags
                InputDevice.SOURCE_TOUCHSCREEN,   // source
                0);  // event flags

        boolean res = vg.dispatchTouchEvent(motionEvent);
        // Moves are left out of the log because onRayEvent sends one on every ray update while a
        // button is held.
        if (actionMask != MotionEvent.ACTION_MOVE) {
            Log.d(TAG, "dispatchMultiTouchEvent() motionEvent = " + motionEvent);
        }

        return res;
    }

    private boolean dispatchTouchEvent(int action, float x, float y, View vg) {
        if (action != MotionEvent.ACTION_MOVE) {
            Log.d(TAG, "dispatchTouchEvent() action = " + getActionName(action) + " x = " + x + " y = " + y + " vg = " + vg);
        }
        final MotionEvent motionEvent = MotionEvent
                .obtain(SystemClock.uptimeMillis(),
                        SystemClock.uptimeMillis(), action, x,
                        y, 0);
        motionEvent.setSource(InputDevice.SOURCE_TOUCHSCREEN);
        return vg.dispatchTouchEvent(motionEvent);
    }

    /**
     * Hover actions go through dispatchGenericMotionEvent, the path on which Android views receive
     * hover events.
     */
    private boolean dispatchGenericMotionEvent(int action, float x, float y, View vg) {
        if (action != MotionEvent.ACTION_HOVER_MOVE) {
            Log.d(TAG, "dispatchGenericMotionEvent() action = " + getActionName(action) + " x = " + x + " y = " + y + " vg = " + vg);
        }
        final MotionEvent motionEvent = MotionEvent.obtain(SystemClock.uptimeMillis(),
                SystemClock.uptimeMillis(), action, x, y, 0);

        motionEvent.setSource(InputDevice.SOURCE_TOUCHSCREEN);
        return vg.dispatchGenericMotionEvent(motionEvent);
    }

    /**
     * Reports a duplicate when type, button id and device all equal the last accepted event and
     * fewer than 100 ms have passed. Example: the same press from the same device 40 ms later is a
     * repeat; at 120 ms, or a release after 40 ms, it is not. A button id of -1 never counts as a
     * repeat.
     */
    private boolean isButtonRepeatedly(int currentType, int currentButtonId, int currentDeviceIndex) {
        boolean repeat = false;
        if (mLastInputId != -1 && currentButtonId != -1) {
            long timeInNs = System.nanoTime() - mLastButtonEventTime;
            float timeInMs = timeInNs / 1000000f;
            if (currentType == mLastEventType &&
                    currentButtonId == mLastInputId &&
                    mLastDeviceIndex == currentDeviceIndex &&
                    timeInNs < mFilterSameEventInNs) {
                repeat = true;
                Log.d(TAG, "isButtonRepeatedly() same input id = " + currentButtonId + " in " + timeInMs + "ms");
            }
        }
        return repeat;
    }

    @Override
    protected synchronized void onButtonEvent(int type, int buttonId, int deviceIndex) {
        // Nothing is dispatched until showOverlay has stored a view and marked the overlay shown.
        if (mOverlayView == null) return;
        else if (!mShown) {
            Log.d(TAG, "onButtonEvent() mService.mServiceName = " + mService.mServiceName + " hided");
            return;
        }

        // In interaction mode 2, trigger type 1 accepts only events already on device -1, and any
        // other trigger type rewrites the device to -1, so a controller button acts on the pointer
        // placed by device -1's ray.
        if(mService.mInteractionMode == 2) {
            if(mService.mGazeTriggerType == 1) {
                if(deviceIndex != -1) {
                    return;
                }
            } else { // other trigger types: handle the event as coming from the HMD
                deviceIndex = -1;
            }
        }

        // The pointer must already exist from an earlier onRayEvent for this device; otherwise the
        // event is dropped after logging what entries exist.
        final MultiTouchEvent touchEvent = getMultiTouchEvent(deviceIndex);
        if (touchEvent == null) {
            Log.w(TAG, "onButtonEvent() event is null! deviceIndex = " + deviceIndex + " mMultiTouchEvents.size() = " + mMultiTouchEvents.size());
            for (MultiTouchEvent e : mMultiTouchEvents) {
                Log.w(TAG, "onButtonEvent() event is null! e = " + e);
            }
            return;
        }

        // An off-view pointer notifies both listener kinds but processing continues; the
        // deprecated listener is called only when the converted event type and the button id both
        // map to known enum values.
        if (touchEvent.mPointerCoord.x == -1.f || touchEvent.mPointerCoord.y == -1.f) {
            Log.d(TAG, "onButtonEvent() invalid x,y");
            if (mOnOutOfBoundButtonEventListener != null) {
                int vrEventType = VREventType.getNewEventType(type);
                if (VREventType.contains(vrEventType) && VRInputId.contains(buttonId)) {
                    VREventType veType = VREventType.intToEnum(vrEventType);
                    VRInputId vrInputId = VRInputId.intToEnum(buttonId);

                    mOnOutOfBoundButtonEventListener.onOutOfBoundButtonEvent(veType, vrInputId, deviceIndex);
                }
            }
            if (mOnOutOfBoundListener != null) {
                mOnOutOfBoundListener.onOutOfBoundListener(type, buttonId, deviceIndex);
            }
        }

        // Repeats return before state is recorded, so a burst keeps the time of its first accepted
        // event and stops being filtered 100 ms after it.
        if (isButtonRepeatedly(type, buttonId, deviceIndex)) {
            Log.d(TAG, "onButtonEvent() filter event " +
                    "inputId = " + buttonId +
                    ", due to repeat in 50ms.");
            return;
        }

        mLastButtonEventTime = System.nanoTime();
        mLastInputId = buttonId;
        mLastEventType = type;
        mLastDeviceIndex = deviceIndex;

        // Only buttons inside these flags produce touch events, while the ray-click listeners
        // further down see every button.
        final int triggerIdFlags = mUserSetTriggerIdFlags != 0 ? mUserSetTriggerIdFlags : mDefaultTriggerIdFlags;
        Log.d(TAG, "onButtonEvent() " +
                "mServiceName = " + mService.mServiceName +
                " eventType = " + type +
                " inputId = " + buttonId +
                " triggerIdFlags = " + Integer.toString(triggerIdFlags, 2) +
                " mViewX = " + touchEvent.mPointerCoord.x +
                " mViewY = " + touchEvent.mPointerCoord.y);

        final ViewGroup vg = (ViewGroup)mOverlayView;
        try {
            if (VRTypes.containInputIdFlag(triggerIdFlags, buttonId)) {
                switch (type) {
                    case 3000:
                        // Marking the pointer pressed first makes getMultiTouchCount include it,
                        // and makes later rays send ACTION_MOVE instead of hover events.
                        touchEvent.mButtonPressed = true;
                        touchEvent.mAction = MotionEvent.ACTION_DOWN;
                        dispatchMultiTouchEvent(touchEvent, vg);

                        break;
                    case 3001:
                        // mButtonPressed stays true until after dispatch, so the pointer is still
                        // counted and the up event includes it.
                        touchEvent.mAction = MotionEvent.ACTION_UP;
                        dispatchMultiTouchEvent(touchEvent, vg);
                        // Clearing the id frees it for getMultiTouchValidId on the next press.
                        touchEvent.mPointerProperty.id = -1;
                        touchEvent.mButtonPressed = false;
                        // If the release happens off the view, a synthetic off-view ray sends the
                        // hover exit that onRayEvent skipped while the button was held.
                        if (touchEvent.mPointerCoord.x < 0 || touchEvent.mPointerCoord.y < 0) {
                            onRayEvent(getOverlayId(), -1.f, -1.f, touchEvent.getDeviceIndex());
                        }
                        break;
                }
            }
        } catch (Exception e) {
            Log.d(TAG, "onButtonEvent() e = " + e);
        }
        // mHitViewMap is cleared on every ray and keeps only the latest device's entry, so a
        // button from another device gets null here.
        View curHitView = mHitViewMap.get(deviceIndex);
        Iterator<Map.Entry<View, OnRayEventListener>> iter = overlayOnRayEventListenerMap.entrySet().iterator();
        while (iter.hasNext()) {
            Map.Entry<View, OnRayEventListener> entry = iter.next();
            View v = entry.getKey();
            if (v == curHitView) {
                OnRayEventListener listener = entry.getValue();
                try {
                    if(listener != null) {
                        if (VREventType.contains(VREventType.getNewEventType(type)) && VRInputId.contains(buttonId)) {
                            VREventType veType = VREventType.intToEnum(VREventType.getNewEventType(type));
                            VRInputId vrInputId = VRInputId.intToEnum(buttonId);
                            listener.onRayClick(v, veType, vrInputId);
                        }

                    }
                } catch (Exception e) {
                    // A listener that throws is removed through the iterator, so the loop keeps
                    // going without a concurrent-modification error.
                    iter.remove();
                    Log.d(TAG, "onButtonEvent() e = " + e);
                }
            }
        }
    }

    @Override
    protected synchronized void onRayEvent(int id, float x, float y, int deviceIndex) {

        // Events addressed to another overlay are ignored; an id of -1 passes this check too.
        if (id != -1 && getOverlayId() != id) return;

        if (mOverlayView == null) return;

        ViewGroup vg = (ViewGroup)mOverlayView;
        mRayX = x;
        mRayY = y;
        // Normalized coordinates become pixels with y flipped, ray y 0 mapping to the bottom edge;
        // e.g. x 0.5 and y 0.25 on a 1000 by 800 view give (500, 600). A -1 on either axis stays
        // -1 to mark off-view.
        mViewX = (x != -1.f) ? vg.getMeasuredWidth() * x : -1;
        mViewY = (y != -1.f) ? vg.getMeasuredHeight() - vg.getMeasuredHeight() * y : -1;

        MultiTouchEvent event = getMultiTouchEvent(deviceIndex);
        if (event != null) {
            event.mPointerCoord.x = mViewX;
            event.mPointerCoord.y = mViewY;
        } else if (deviceIndex >= -1) {
            mMultiTouchEvents.add(new MultiTouchEvent(mViewX, mViewY, deviceIndex));
            event = getMultiTouchEvent(deviceIndex);
        }

        if (event == null) {
            Log.w(TAG, "onRayEvent() cannot find deviceIndex = " + deviceIndex);
            return;
        }
        event.mIsOutOfBoundary = false;
        // Off-view requires both axes at -1; a single -1 still counts as inside but carries a -1
        // coordinate.
        if (x == -1.0f && y == -1.0f) {
            event.mIsOutOfBoundary = true;
        }

        vg.setEnabled(true);
        // With the button up, hover enter is sent once on entering, hover exit on leaving
        // (re-arming the enter), and hover move otherwise, and the focus device follows enter and
        // exit; with it held, every ray becomes a move of the touch gesture.
        if (!event.mButtonPressed) {
            if (!event.mIsOutOfBoundary && event.mHoverFirstEnter) {
                event.mAction = MotionEvent.ACTION_HOVER_ENTER;
                event.mHoverFirstEnter = false;
                mFocusDeviceIndex = deviceIndex;
            } else if (event.mIsOutOfBoundary) {
                event.mAction = MotionEvent.ACTION_HOVER_EXIT;
                event.mHoverFirstEnter = true;
                mFocusDeviceIndex = -2;
            } else {
                event.mAction = MotionEvent.ACTION_HOVER_MOVE;
            }
            dispatchGenericMotionEvent(event.mAction, event.mPointerCoord.x, event.mPointerCoord.y, vg);
        } else {
            event.mAction = MotionEvent.ACTION_MOVE;
            dispatchMultiTouchEvent(event, vg);
        }

        // The previous hit view is kept so its listener can get onRayOut and the gaze timer can
        // restart when the hit changes.
        mPreHitView = mHitView;

        mHitView = getHoverView(vg);
        if (mHitView != null) {
            Log.d(TAG, "onRayEvent() mServiceName = " + mService.mServiceName + " x = " + x +
                    " y = " + y + " mHitView = " + mHitView);
        }
        // Only the latest device's hit is stored, and onButtonEvent uses it to route clicks.
        mHitViewMap.clear();
        mHitViewMap.put(deviceIndex, mHitView);

        // The gaze timer runs only while device -1 hits a view and the gaze trigger type is not 2;
        // otherwise a running timer is stopped if there was a previous hit view. Moving to a
        // different view restarts it, so dwell counts from the newest view.
        if(!(mHitView != null && deviceIndex == -1 &&
                mService.mGazeTriggerType != 2)) {
            if(mPreHitView != null && mGaze.isTimerStart()) {
                mGaze.stopTimer();
            }
        }
        else {
            if(mHitView != mPreHitView && mGaze.isTimerStart()) {
                mGaze.stopTimer();
            }
            if(!mGaze.isTimerStart()) {
                mGaze.startTimer();
            }
        }

        // onRayIn and onRayHover reach the hit view's listener on every ray, not only on entry;
        // onRayOut reaches the previous view only when it differs from the current one.
        Iterator<Map.Entry<View, OnRayEventListener>> iter = overlayOnRayEventListenerMap.entrySet().iterator();
        while (iter.hasNext()) {
            Map.Entry<View, OnRayEventListener> entry = iter.next();
            View v = entry.getKey();
            OnRayEventListener listener = entry.getValue();
            if (listener != null) {
                try {
                    if (v == mHitView) {
                        listener.onRayIn(v);
                        listener.onRayHover(v, mViewX, mViewY);
                    } else if (v == mPreHitView) {
                        listener.onRayOut(v);
                    }
                } catch (Exception e) {
                    iter.remove();
                    Log.d(TAG, "onRayEvent() e = " + e);
                }
            }
        }
    }

    @Override
    protected VROverlayError sendOverlayView(View view) {
        // Without a service there is nothing to send to, so the overlay is reported unavailable.
        VROverlayError ret = VROverlayError.OverlayUnavailable;
        if(mService != null) {
            ret = mService.sendViewBitmap(view, getOverlayId());
        }
        return ret;
    }

    /**
     * Set the overlay's location in the 3D world based on the world matrix.
     *
     * @param matrix 7 value of world matrix. The index 0~3 are the quaternion of rotation.
     *               Index 4 ~ 6 are the translation x, y, z in meter.
     * @return <p> VROverlayError.OverlayUnavailable</p>
     *         <p> VROverlayError.InvalidParameter</p>
     */
    public VROverlayError setOverlayPose(double[] matrix) {
        VROverlayError err = VROverlayError.OverlayUnavailable;

        if(isOverlayAvailable()) {
            // Requires exactly seven values with each of the four quaternion components in [-1,
            // 1]; e.g. a component of 1.2 returns InvalidParameter without contacting the service,
            // and the translation values are not checked.
            if(matrix.length != 7) {
                err = VROverlayError.InvalidParameter;
            } else {
                for(int i = 0; i < 4; i++) { // check first four elements of quarternion array
                    if(matrix[i] < -1 || matrix[i] > 1) {
                        err = VROverlayError.InvalidParameter;
                        return err;
                    }
                }

                // A remote failure is only logged, so the caller then gets OverlayUnavailable.
                try {
                    err = mServiceManager.setOverlayPose(overlayId, matrix);
                } catch (RemoteException e) {
                    Log.d(TAG, "setOverlayAbsolutePosition() e = " + e);
                }
            }
        }

        return err;
    }

    /**
     * Set the overlay's location in the 3D world based on the world matrix.
     *
     * @param matrix 7 value of world matrix. The index 0~3 are the quaternion of rotation.
     *               The index 4~6 are the translation x, y, z in meter.
     * @return <p> VROverlayError.OverlayUnavailable</p>
     */
    public VROverlayError setOverlayAbsolutePosition(double[] matrix) {
        VROverlayError err = VROverlayError.OverlayUnavailable;

        // Unlike setOverlayPose, the matrix is passed on unchecked; the service's result is
        // returned, or OverlayUnavailable when the overlay is unavailable or the call fails.
        if(isOverlayAvailable()) {
            try {
                err = mServiceManager.setOverlayAbsolutePosition(overlayId, matrix);
            } catch (RemoteException e) {
                Log.d(TAG, "setOverlayAbsolutePosition() e = " + e);
            }
        }

        return err;
    }

    /**
     * Set the overlay's location in the 3D world based on HMD tracking coordinate.
     *
     * @param matrix 7 value of world matrix. The index 0~3 are the quaternion of rotation.
     *               The index 4~6 are the translation x, y, z in meter.
     * @return <p> VROverlayError.OverlayUnavailable</p>
     */
    public VROverlayError setOverlayFixedPosition(double[] matrix) {
        VROverlayError err = VROverlayError.OverlayUnavailable;

        // Same contract as setOverlayAbsolutePosition, but for the HMD tracking coordinate; the
        // matrix is not checked here.
        if(isOverlayAvailable()) {
            try {
                err = mServiceManager.setOverlayFixedPosition(overlayId, matrix);
            } catch (RemoteException e) {
                Log.d(TAG, "setOverlayFixedPosition() e = " + e);
            }
        }

        return err;
    }

    /**
     * Hides the VR overlay.
     *
     * @return <p> VROverlayError.None</p>
     *         <p> VROverlayError.OverlayUnavailable</p>
     */
    public synchronized VROverlayError hideOverlay() {
        VROverlayError err = VROverlayError.OverlayUnavailable;
        Log.d(TAG, "hideOverlay(id=" + getOverlayId() + ") Begin");

        // The service is asked to hide first, and local cleanup still runs if that remote call
        // throws.
        if(isOverlayAvailable()) {
            try {
                err = mServiceManager.hideOverlay(overlayId);
            } catch (RemoteException e) {
                Log.d(TAG, "hideOverlay(id=" + getOverlayId() + ") e = " + e);
            }

            // Remove Overlay's View Here. You may reuse the View
            removeOverlayView(mOverlayViewRoot);

            // clear temp data
            clearMultiTouchEvent();
            // Ray coordinates and hit views go back to their off-view values so no stale position
            // survives into the next showOverlay.
            mViewX = mViewY = mRayX = mRayY = -1;
            mPreHitView = null;
            mHitView = null;
            mHitViewMap.clear();

            mShown = false;
            // With focus back at -2, the ray replay in the next showOverlay finds no pointer and
            // returns at once.
            mFocusDeviceIndex = -2;
            Log.d(TAG, "hideOverlay(id=" + getOverlayId() + ") End");
        }

        return err;
    }

    /**
     * Shows the VR overlay.
     *
     * @param view the view to be shown
     * @return <p> VROverlayError.None</p>
     *         <p> VROverlayError.OverlayUnavailable</p>
     *         <p> VROverlayError.InvalidParameter</p> when view is null
     */
    public synchronized VROverlayError showOverlay(View view) { //hideOverlay will release overlay view
        VROverlayError err = VROverlayError.None;
        Log.d(TAG, "showOverlay(id=" + getOverlayId() + ") Begin");

        if(!isOverlayAvailable()) {
            err = VROverlayError.OverlayUnavailable;
        } else if(view == null) {
            err = VROverlayError.InvalidParameter;
        } else {
            Log.d(TAG, "showOverlay(id=" + getOverlayId() + ") mService.mServiceName = " + mService.mServiceName);
            // The view is stored before the UI-thread work, because both the runnable and later
            // event handlers read mOverlayView.
            mOverlayView = view;
            // Layout runs on the UI thread: the root is emptied, the view is detached from any
            // earlier parent, added, and measured with unspecified specs so it takes the size it
            // asks for.
            mService.runOnUiThreadSync(new Runnable() {
                @Override
                public void run() {
                    mOverlayViewRoot.removeAllViews();
                    if(mOverlayView.getParent() != null) {
                        ((ViewGroup)mOverlayView.getParent()).removeView(mOverlayView);
                    }

                    mOverlayViewRoot.addView(mOverlayView);
                    mOverlayViewRoot.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
                            View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
                    addOverlayView(mOverlayViewRoot);
                }
            });

            float ratioX, ratioY;

            // The measured size read here relies on the runnable's measure having finished.
            // Without a set ratio the size is scaled against 1440 pixels; e.g. a root measured at
            // 720 by 360 gives ratios 0.5 and 0.25.
            if(mWidthRatio > 0) {
                ratioX = mWidthRatio;
            } else {
                ratioX = mOverlayViewRoot.getMeasuredWidth() / 1440.0F;
            }
            if(mHeightRatio > 0) {
                ratioY = mHeightRatio;
            } else {
                ratioY = mOverlayViewRoot.getMeasuredHeight() / 1440.0F;
            }

            // Ratios and the pixel surface size go to the activity callback only when one exists;
            // a remote failure is logged and showing continues.
            try {
                IVROverlayActivityCallback actCallback = mServiceManager.getActivityCallback();
                if (actCallback != null) {
                    actCallback.setOverlayWidth(overlayId, ratioX);
                    actCallback.setOverlayHeight(overlayId, ratioY);
                    actCallback.setOverlaySurfaceSize(overlayId, mOverlayViewRoot.getMeasuredWidth(), mOverlayViewRoot
                            .getMeasuredHeight());
                }
            } catch (RemoteException e) {
                Log.d(TAG, "showOverlay() e = " + e);
            }

            // The service is asked to show only when the overlay is not already shown; otherwise
            // only the view and size updates above apply. A remote failure turns the result into
            // OverlayUnavailable, and mShown is set either way.
            boolean isShow = isOverlayShow();
            if(!isShow) {
                try {
                    err = mServiceManager.showOverlay(overlayId);
                    mOverlayPreDrawListener.onPreDraw();
                } catch (RemoteException e) {
                    Log.d(TAG, "showOverlay(id=" + getOverlayId() + ") e = " + e);
                    err = VROverlayError.OverlayUnavailable;
                }
            }
            mShown = true;

            // With hit state cleared, replaying the last ray delivers onRayIn again to whichever
            // view lies under the focused device's pointer.
            mHitView = null;
            mHitViewMap.clear();
            // On reset pre hover view and re-send a touch event here
            onRayEvent(overlayId, mRayX, mRayY, mFocusDeviceIndex);

            Log.d(TAG, "showOverlay(id=" + getOverlayId() + ") End");
        }

        return err;
    }

    /**
     * Pushes gaze progress to the activity callback, but sends 0 whenever the timer is not
     * running, e.g. a late 40 percent step after stopTimer reaches the callback as 0; remote
     * failures are ignored.
     */
    private void sendGazePercentage(int percentage){
        try {
            IVROverlayActivityCallback callback = mServiceManager.getActivityCallback();
            if (callback != null) {
                if(mGaze.isTimerStart()) {
                    callback.setGazePercentage(percentage);
                }else {
                    if(percentage != 0) {
                        Log.d(TAG, "But VRGaze(mGaze) is stopped. So send zero CP:" + percentage);
                    }
                    callback.setGazePercentage(0);
                }
            }
        } catch (RemoteException e) {
        }
    }

    /**
     * Set overlay input type.
     *
     * @param input the input type to be triggered
     * @return <p> VROverlayError.InvalidParameter</p> if input is null or VRInputId.Systemt
     *
     * @deprecated replaced by {@link #setOverlayInputFlags(int)}
     */
    @Deprecated
    public VROverlayError setOverlayInputType(VRInputId input) {
        VROverlayError err = VROverlayError.None;
        // System and null are rejected; any other id replaces the user flags with that id's flag,
        // which then overrides the defaults.
        if (input == VRInputId.System) {
            err = VROverlayError.InvalidParameter;
        } else {
            if(input != null) {
                mUserSetTriggerIdFlags = VRInputId.getInputIdFlag(input);
                Log.i(TAG, "setOverlayInputType() mUserSetTriggerIdFlags = " + mUserSetTriggerIdFlags);
            } else {
                err = VROverlayError.InvalidParameter;
            }
        }

        return err;
    }

    /**
     * Set overlay input type flags, int value combined by {@link VRInputId}
     * e.g <CODE>setOverlayInputFlags(Input.Trigger | Input.Touchpad | Input.Grip)</CODE>
     *
     * @param inputFlags msak bit set of VRInputId
     * @return <p> VROverlayError.InvalidParameter</p> if input flag value has invalid bit set
     */
    public VROverlayError setOverlayInputFlags(int inputFlags) {
        VROverlayError err = VROverlayError.None;

        boolean validBitSet = true;
        // Accepted values are 1 through 1023, the ten low bits; 0, negatives and 1024 or more are
        // rejected and the previous flags stay in place. Bits inside that range are not checked
        // one by one.
        if (inputFlags > 1023) {
            validBitSet = false;
        } else if (inputFlags <= 0) {
            validBitSet = false;
        }

        if (!validBitSet) {
            Log.i(TAG, "setOverlayInputFlags() InvalidParameter");
            err = VROverlayError.InvalidParameter;
        } else {
            mUserSetTriggerIdFlags = inputFlags;
            Log.i(TAG, "setOverlayInputFlags() mUserSetTriggerIdFlags = " + mUserSetTriggerIdFlags);
        }

        return err;
    }

    /**
     * Set Shadow alpha for the scene render. The value range is 0 to 1. The 0
     * is transparent and the 1 is opaque.
     *
     * @param alpha set alpha value for scene
     * @return <p> VROverlayError.None</p>
     *         <p> VROverlayError.OverlayUnavailable</p>
     *         <p> VROverlayError.InvalidParameter</p> if alpha is not between
     *         0.0 and 1.0
     */
    public VROverlayError setShadowAlpha(float alpha) {
        VROverlayError ret = VROverlayError.OverlayUnavailable;
        if(isOverlayAvailable()) {
            // Both ends are inclusive, so 0 and 1 pass, while 1.5 returns InvalidParameter without
            // a remote call; an unavailable overlay reports OverlayUnavailable before the range is
            // checked.
            if(alpha < 0 || alpha > 1) {
                ret = VROverlayError.InvalidParameter;
            } else {
                try {
                    ret = mServiceManager.setShadowAlpha(alpha);
                } catch (RemoteException e) {
                    Log.d(TAG, "setShadowAlpha() e = " + e);
                }
            }
        }

        return ret;
    }
}
