/*
 * Connects an Android view tree to an overlay held by a remote service. It creates the overlay
 * through IVROverlayServiceManager, pushes size ratios through the activity callback, and turns
 * the ray positions and button events it receives into hover, focus, touch and click events on the
 * views. A ray position arrives as fractions of the overlay view; it is scaled to pixels and
 * matched against clickable descendants by getHitView. The view found is kept in mHitView and
 * mHitViewMap, which the two onButtonEvent methods read to click it and notify listeners.
 * overlayId gates the remote calls: it is -1 until genOverlay or regenOverlay succeeds, and
 * onVROverlayPause resets it to -1. A pre-draw listener added through addOverlayView sends the
 * root view through sendOverlayView before each draw pass while the activity is resumed.
 */
package com.htc.vr.sdk.overlay;

import android.os.RemoteException;
import android.os.SystemClock;
import android.util.Log;
import android.view.InputDevice;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;

import com.htc.vr.sdk.VREventType;
import com.htc.vr.sdk.VRInputId;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public abstract class VROverlay {
    private final String TAG = "VROverlay";

    public static final int MODE_TYPE_SYSTEMDEFAULT = 0x1;
    public static final int MODE_TYPE_GAZE = 0x2;
    public static final int MODE_TYPE_CONTROLLER = 0x3;

    public static final int TRIGGER_TYPE_TIMEOUT = 0x1;
    public static final int TRIGGER_TYPE_BUTTON = 0x2;
    /**
     * 0x3 is the bitwise OR of TRIGGER_TYPE_TIMEOUT and TRIGGER_TYPE_BUTTON, so the combined value
     * carries both bits.
     */
    public static final int TRIGGER_TYPE_TIMEOUT_BUTTON = 0x3;

    /**
     * OnRayEventListener Callback
     */
    public interface OnRayEventListener {
        /**
         * Called from onRayEvent on every ray event that lands on v, not only on entry, right
         * before onRayHover.
         */
        void onRayIn(View v);
        /**
         * x and y are the ray position in pixels of the whole overlay view, not offsets inside v.
         */
        void onRayHover(View v, float x, float y);
        /**
         * Called for the previously hit view on the ray event where the hit moves away from it.
         */
        void onRayOut(View v);
        /**
         * Called on button events while v is the hit view, whether or not the input passes the
         * trigger flags that gate the click.
         */
        void onRayClick(View v, VREventType type,VRInputId inputId);
    }

    /**
     * OnKeyboardEventListener Callback
     */
    public interface OnKeyboardEventListener {
        void onKey(int keyCode, int[] keyEvent);
    }

    /**
     * -1 means no overlay exists on the service side; isOverlayAvailable tests it, so every gated
     * remote call below is skipped until genOverlay or regenOverlay stores a real id.
     */
    protected int            overlayId = -1;
    protected VROverlayParams params   = null;
    protected VROverlayService mService;

    protected IVROverlayServiceManager mServiceManager = null;

    protected ViewGroup mOverlayViewRoot         = null;
    protected View      mOverlayView              = null;
    /**
     * Input-id bit set checked against incoming button ids; onDefaultTriggerIdChanged only ever
     * adds bits to it.
     */
    protected int       mDefaultTriggerIdFlags    = 0xF0;
    /**
     * When non-zero this replaces the default flags entirely in both onButtonEvent methods.
     */
    protected int       mUserSetTriggerIdFlags    = 0;
    /**
     * Hit position inside the hit view as fractions of its measured size, with Y measured up from
     * its lower edge; -1 means no position was recorded, which stops the integer onButtonEvent
     * from synthesizing touches.
     */
    protected float     mKeyboardViewX            = -1.0f;
    protected float     mKeyboardViewY            = -1.0f;
    protected float     mViewX                    = -1.0f;
    protected float     mViewY                    = -1.0f;

    protected List<MultiTouchEvent> mMultiTouchEvents = new ArrayList<MultiTouchEvent>();
    protected float                 mRayX             = -1.0f;
    protected float                 mRayY             = -1.0f;
    protected boolean               mShown            = false;
    /**
     * Ratios confirmed by setOverlayWidth and setOverlayHeight; while they are still -1, callers
     * derive the ratio as pixel size divided by 1440.
     */
    protected float                 mWidthRatio       = -1.0f;
    protected float                 mHeightRatio      = -1.0f;

    /**
     * mHitView is the view under the ray on the latest event and mPreHitView the one from the
     * event before; onRayEvent uses the pair to choose hover enter, move or exit.
     */
    protected View mHitView    = null;
    protected View mPreHitView = null;

    /**
     * Holds at most one entry, keyed by the device index of the latest ray event.
     */
    protected HashMap<Integer, View> mHitViewMap                   = new HashMap<Integer, View>();
    /**
     * One listener per view; registering again for the same view replaces the earlier listener,
     * and a listener that throws during dispatch is removed.
     */
    protected HashMap<View, OnRayEventListener> overlayOnRayEventListenerMap             = new HashMap<View, OnRayEventListener>();
    protected HashMap<View, OnKeyboardEventListener> overlayOnKeyboardEventListenerMap = new HashMap<View, OnKeyboardEventListener>();

    /**
     * Stores the collaborators before calling registerEventCallback, which reads the service name
     * and callback from mService.
     */
    protected VROverlay(IVROverlayServiceManager serviceManager, VROverlayService service,
                      VROverlayParams params) {
        Log.d(TAG, "VROverlay()");
        if (serviceManager == null) {
            Log.d(TAG, "VROverlay() IVROverlayServiceManager is null");
            throw new NullPointerException("IVROverlayServiceManager is null");
        }
        if (service == null) {
            Log.d(TAG, "VROverlay() VROverlayService is null");
            throw new NullPointerException("VROverlayService is null");
        }
        if (params == null) {
            Log.d(TAG, "VROverlay() VROverlayParams is null");
            throw new NullPointerException("VROverlayParams is null");
        }

        mServiceManager = serviceManager;
        mService        = service;
        this.params     = params;
        mOverlayViewRoot = mService.getOverlayViewRoot();

        registerEventCallback();
    }

    protected void onVROverlayResume() {
    }

    /**
     * With the id cleared, every call gated by isOverlayAvailable returns OverlayUnavailable or
     * false until a new overlay is generated.
     */
    protected void onVROverlayPause() {
        Log.d(TAG,"onVROverlayPause set overlayId = -1");
        overlayId = -1;
    }

    protected void onVROverlayDestroy() {
    }

    /**
     * Unregisters the service's event callback and drops all ray listeners; keyboard listeners
     * stay in their map.
     */
    protected void onDestroy(){
        unregisterEventCallback();
        overlayOnRayEventListenerMap.clear();
    }

    /**
     * The base version reports no error, so the pre-draw listener forwards errors only when a
     * subclass sends the view and returns one.
     */
    protected VROverlayError sendOverlayView(View view) {
        return VROverlayError.None;
    }

    /**
     * Uses the same ratio rule as showOverlay, but takes the surface size from the root's measured
     * size. For a 720 by 1080 layout with no ratio set, the callback gets 0.5 and 0.75. It does
     * not check isOverlayAvailable, so the current overlayId, even -1, is passed through. Any
     * exception is logged and swallowed, including one from the callback or from a null root.
     */
    protected void onLayoutChange(int width, int height) {
        if (mServiceManager == null) {
            Log.w(TAG, "onLayoutChange() mServiceManager is null !?");
            return;
        }

        Log.d(TAG, "onLayoutChange() width = " + width + " height = " + height);
        try
        {
            int drawingStandard = 1440;

            float wr = mWidthRatio  > 0 ? mWidthRatio  : width / (float)drawingStandard;
            float hr = mHeightRatio > 0 ? mHeightRatio : height / (float)drawingStandard;


            IVROverlayActivityCallback callback = mServiceManager.getActivityCallback();

            if(callback != null) {

                callback.setOverlayWidth(overlayId,wr);
                callback.setOverlayHeight(overlayId,hr);
                callback.setOverlaySurfaceSize(overlayId,mOverlayViewRoot.getMeasuredWidth(),mOverlayViewRoot.getMeasuredHeight());

            } else {
                Log.w(TAG,"onLayoutChange() IVROverlayActivityCallback is null !?");
            }
        }
        catch (Exception e){
            Log.e(TAG, "onLayoutChange(id="+getOverlayId() + ") e = " + e);

        }

    }

    /**
     * Bits are only ORed in, so a trigger once enabled stays enabled for the life of this object.
     */
    protected void onDefaultTriggerIdChanged(VRInputId inputId){
        Log.d(TAG,"onDefaultTriggerIdChanged inputId = " + inputId);
        mDefaultTriggerIdFlags |= VRInputId.getInputIdFlag(inputId);
    }

    /**
     * Handles a button event for mHitView, the view under the ray. Only ButtonUnpressed performs a
     * click, and only if the input id is in the effective flag set. The hit view's listener then
     * gets onRayClick for every event type.
     */
    protected void onButtonEvent(VREventType type, VRInputId inputId) {
        View view                  = mHitView;
        int      hitViewTriggeredInputFlag = mDefaultTriggerIdFlags;
        if (mUserSetTriggerIdFlags != 0) {
            hitViewTriggeredInputFlag = mUserSetTriggerIdFlags;
        }

        if (view != null) {

            try {

                if (VRInputId.containInputIdFlag(hitViewTriggeredInputFlag,inputId)) {
                    switch (type) {
                        case ButtonUnpressed:
                            view.performClick();
                            break;
                        default:
                            break;
                    }
                }
            } catch (Exception e) {
                Log.d(TAG,"onButtonEvent() e = "+e);
            }

            // Scans the whole map and compares by identity, since the hit view may have no
            // listener entry. Removal goes through the iterator so the map can shrink during the
            // loop without a ConcurrentModificationException.
            Iterator<Map.Entry<View, OnRayEventListener>> itr = this.overlayOnRayEventListenerMap.entrySet().iterator();
            while (itr.hasNext()) {
                Map.Entry<View, OnRayEventListener> entry = itr.next();
                View v = entry.getKey();

                if (v == view) {
                    OnRayEventListener listener = entry.getValue();
                    if (listener != null) {
                        try {
                            listener.onRayClick(v, type,inputId);
                        } catch (Exception e) {
                            itr.remove();
                            Log.d(TAG,"onButtonEvent() e = "+e);
                        }
                    }
                }
            }
        }
    }

    /**
     * Integer form of the method above. The view comes from mHitViewMap, which onRayEvent fills
     * with only the latest device, so a button event from another device finds no view and does
     * nothing.
     */
    protected void onButtonEvent(final int type, final int inputId, final int deviceIndex) {
        View view                  = mHitViewMap.get(deviceIndex);
        int   hitViewTriggeredInputFlag = mDefaultTriggerIdFlags;

        if (mUserSetTriggerIdFlags != 0) {
            hitViewTriggeredInputFlag = mUserSetTriggerIdFlags;
        }

        if (view != null) {
            try {
                // The integer input id is checked directly against the flags; a press or release
                // outside the flag set is ignored here, though the listener below is still
                // notified.
                if (VRTypes.containInputIdFlag(hitViewTriggeredInputFlag,inputId)) {
                    switch (type) {
                        // button pressed
                        case 3000:
                            // A touch is synthesized only after isViewHit has recorded a position,
                            // which happens only for overlay type 6. The Y fraction was measured
                            // from the bottom, so 1 - y flips it to Android's top-down axis: 0.25
                            // from the bottom on a 400-pixel view gives 300.
                            if (mKeyboardViewX != -1.0f && mKeyboardViewY != -1.0f) {
                                MotionEvent event = MotionEvent.obtain(SystemClock.uptimeMillis(),
                                        SystemClock.uptimeMillis(),
                                        MotionEvent.ACTION_DOWN,
                                        mKeyboardViewX * view.getMeasuredWidth(),
                                        (1 - mKeyboardViewY) * view.getMeasuredHeight(),
                                        0);
                                event.setSource(InputDevice.SOURCE_MOUSE);
                                view.dispatchTouchEvent(event);
                            }
                            break;
                        // button unpressed
                        case 3001:
                            if (mKeyboardViewX != -1.0f && mKeyboardViewY != -1.0f) {
                                MotionEvent event = MotionEvent.obtain(SystemClock.uptimeMillis(),
                                        SystemClock.uptimeMillis(),
                                        MotionEvent.ACTION_UP,
                                        mKeyboardViewX * view.getMeasuredWidth(),
                                        (1 - mKeyboardViewY) * view.getMeasuredHeight(),
                                        0);
                                event.setSource(InputDevice.SOURCE_MOUSE);
                                view.dispatchTouchEvent(event);
                            }

                            // performClick runs on every release that passes the flag check, even
                            // when no position was recorded and no touch was sent.
                            view.performClick();
                            break;
                        default:
                            break;
                    }
                }
            }
            catch (Exception e){
                Log.d(TAG,"onButtonEvent() e = "+e);
            }
            Iterator<Map.Entry<View, OnRayEventListener>> itr = this.overlayOnRayEventListenerMap.entrySet().iterator();
            while (itr.hasNext()) {
                Map.Entry<View, OnRayEventListener> entry = itr.next();
                View v = entry.getKey();

                if (v == view) {
                    OnRayEventListener listener = entry.getValue();
                    if (listener != null) {
                        try {
                            // The raw type is mapped with getNewEventType, and the listener is
                            // called only if both the mapped type and the input id are known enum
                            // values.
                            if(VREventType.contains(VREventType.getNewEventType(type)) && VRInputId.contains(inputId)) {
                                listener.onRayClick(v, VREventType.intToEnum(VREventType.getNewEventType(type)),
                                        VRInputId.intToEnum(inputId));
                            }
                        } catch (Exception e) {
                            itr.remove();
                            Log.d(TAG,"onButtonEvent() e = "+e);
                        }
                    }
                }
            }
        }
    }

    /**
     * xPosition and yPosition are fractions of the overlay view: 0.5 and 0.25 on a 1000 by 800
     * view give x 500 and y 200. An event tagged with another overlay's id is ignored, while -1 is
     * accepted by any overlay.
     */
    protected void onRayEvent(int overlayId, float xPosition, float yPosition,int deviceIndex){
        if(overlayId != -1 && overlayId != getOverlayId())
            return;

        if(mOverlayView != null) {
            float width = mOverlayView.getMeasuredWidth();
            float height = mOverlayView.getMeasuredHeight();
            float x = width    * xPosition;
            float y = height   * yPosition;

            // The previous hit must be saved before getHitView runs, because it overwrites
            // mHitView and, through isViewHit, may also record keyboard fractions.
            mPreHitView = mHitView;
            mHitView = getHitView(x, y);
            // onButtonEvent(int, int, int) looks the view up by device index.
            mHitViewMap.clear();
            mHitViewMap.put(deviceIndex, mHitView);


            if (mHitView != null) {
                // A newly hit view gets focus, hover state and ACTION_HOVER_ENTER, and only then
                // is the previous view unfocused and sent ACTION_HOVER_EXIT. If the new view
                // already reports hovered, none of this happens, including the exit.
                if(mHitView != mPreHitView) {


                    // Converts the view's top to the overlay's bottom-up axis: in an overlay 1000
                    // high, a view at top 100 and 200 high has its lower edge at 700, and aY is
                    // measured up from there.
                    int left = getRelativeLeft(mHitView);
                    int top = getRelativeTop(mHitView);
                    int bottom = mOverlayView.getMeasuredHeight() - top;
                    top = bottom - mHitView.getHeight();

                    float aX = x - left;
                    float aY = y - top;


                    if (!mHitView.isHovered()) {
                        mHitView.setFocusable(true);
                        mHitView.setFocusableInTouchMode(true);
                        mHitView.requestFocus();
                        mHitView.setHovered(true);
                        MotionEvent event = MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), MotionEvent.ACTION_HOVER_ENTER, aX, aY, 0);
                        event.setSource(InputDevice.SOURCE_MOUSE);
                        mHitView.dispatchGenericMotionEvent(event);


                        if (mPreHitView != null) {

                            // Focusable is cleared before requestFocus, so that call cannot return
                            // focus to the view being left.
                            mPreHitView.setFocusable(false);
                            mPreHitView.setFocusableInTouchMode(false);
                            mPreHitView.requestFocus();
                            mPreHitView.setHovered(false);

                            // Exit events carry -1 coordinates because the ray is no longer over
                            // this view.
                            event = MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), MotionEvent.ACTION_HOVER_EXIT, -1.0f, -1.0f, 0);
                            event.setSource(InputDevice.SOURCE_MOUSE);
                            mPreHitView.dispatchGenericMotionEvent(event);
                        }
                    }
                }
                else{
                    // View-local, measured as for the hover enter above.
                    float aX = x - getRelativeLeft(mHitView);
                    float aY = y - (mOverlayView.getMeasuredHeight() - getRelativeTop(mHitView) - mHitView.getHeight());
                    MotionEvent event = MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), MotionEvent.ACTION_HOVER_MOVE, aX, aY, 0);
                    event.setSource(InputDevice.SOURCE_MOUSE);
                    mHitView.dispatchGenericMotionEvent(event);
                }
            }
            else {

                // The ray hit nothing clickable, so the last hit view, if there is one, is
                // released the same way as when the hit changes.
                if(mPreHitView != null) {

                    mPreHitView.setFocusable(false);
                    mPreHitView.setFocusableInTouchMode(false);
                    mPreHitView.requestFocus();
                    mPreHitView.setHovered(false);

                    MotionEvent event = MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), MotionEvent.ACTION_HOVER_EXIT, -1.0f, -1.0f, 0);
                    event.setSource(InputDevice.SOURCE_MOUSE);
                    mPreHitView.dispatchGenericMotionEvent(event);
                }
            }

            // Runs after the hover events. The hit view's listener gets onRayIn plus onRayHover on
            // every event, and the previous view's listener gets onRayOut only when that view
            // differs from the current hit.
            Iterator<Map.Entry<View, OnRayEventListener>> itr = this.overlayOnRayEventListenerMap.entrySet().iterator();
            while (itr.hasNext()) {
                Map.Entry<View, OnRayEventListener> entry = itr.next();
                View v = entry.getKey();

                OnRayEventListener listener = entry.getValue();
                if (listener != null) {
                    try {
                        if (v == mHitView) {
                            listener.onRayIn(v);
                            listener.onRayHover(v, x, y);
                        } else if (v == mPreHitView) {
                            listener.onRayOut(v);
                        }
                    } catch (Exception e) {
                        itr.remove();
                        Log.d(TAG,"onRayEvent() e = "+e);
                    }
                }
            }
        }
    }

    // for ray event
    /*package*/void setOverlayOnRayEventListener(View v, OnRayEventListener listener) {
        // put replaces any earlier listener for the same view.
        overlayOnRayEventListenerMap.put(v, listener);
    }

    protected void setParams(VROverlayParams params) {
        this.params = params;
    }

    protected VROverlayParams getParams() {
        return params;
    }

    protected void setOverlayView(View overlayView) {
        mOverlayView = overlayView;
    }

    protected View getOverlayView() {
        return mOverlayView;
    }

    protected int getOverlayId() {
        return overlayId;
    }

    protected boolean isOverlayAvailable() {
        // Both the manager check and the id check must pass before any gated remote call is made.
        return !(mServiceManager == null || overlayId == -1);
    }

    /**
     * Clears the id first, so a failed remote call leaves the overlay unavailable rather than
     * pointing at a stale id; returns true only when the manager answered.
     */
    protected boolean genOverlay() {

        boolean isSuccess = false;
        overlayId = -1;

        if (mServiceManager != null) {
            try {
                int type = params.getVROverlayType().getType();

                // types 7 and 9 are generated as type 2
                if(type == 7)
                    type =  2;

                if(type == 9)
                    type =  2;

                overlayId = mServiceManager.genOverlayWithName(mService.mServiceName,type);
                isSuccess = true;
            } catch (RemoteException e) {
                Log.d(TAG,"genOverlay() e = "+e);
                return isSuccess;
            }


            Log.d(TAG,"genOverlay() overlayId =  "+ overlayId);
        }

        return isSuccess;
    }

    protected boolean regenOverlay(int pid) {

        boolean isSuccess = false;
        overlayId  = -1;

        if (mServiceManager != null) {

            try {

                // Unlike genOverlay, this passes the type to the manager without remapping,
                // together with the given process id.
                overlayId  = mServiceManager.regenOverlay(pid,params.getVROverlayType().getType());
                isSuccess  = true;

            } catch (RemoteException e) {
                Log.d(TAG,"regenOverlay() e = "+e);
                return isSuccess;
            }

            Log.d(TAG,"regenOverlay() overlayId =  "+ overlayId);
        }
        return isSuccess;
    }

    /**
     * Returns false when the remote call fails; when called from the constructor, the null checks
     * there have already run.
     */
    private boolean registerEventCallback() {
        boolean isSuccess = false;
        try
        {
            mServiceManager.registerEventCallback(mService.mServiceName, mService.mOverlayEventCallback);
            isSuccess = true;
        }
        catch (RemoteException e)
        {
            Log.d(TAG, "registerEventCallback e = " + e);
        }

        return isSuccess;
    }

    private boolean unregisterEventCallback() {
        boolean isSuccess = false;
        try
        {
            mServiceManager.unRegisterEventCallback(mService.mServiceName);
            isSuccess = true;
        }
        catch (RemoteException e)
        {
            Log.d(TAG, "unregisterEventCallback e = " + e);
        }

        return isSuccess;
    }

    /**
     * Returns OverlayUnavailable when there is no overlay or the remote call throws, and otherwise
     * the manager's result; overlayId is left unchanged either way.
     */
    protected VROverlayError delOverlay() {

        VROverlayError vrSystemOverlayError = VROverlayError.OverlayUnavailable;
        if (isOverlayAvailable()) {

            try {
                vrSystemOverlayError = mServiceManager.delOverlay(overlayId);
            } catch (RemoteException e) {
                Log.d(TAG,"delOverlay() e = "+e);
            }
        }
        return vrSystemOverlayError;
    }

    /**
     * Sets a listener for keyboard events of the given view.
     *
     * @param listener keyboard event listener
     */
    public void setOverlayOnKeyboardEventListener(View view, OnKeyboardEventListener listener) {
        // A later call for the same view replaces the earlier listener.
        overlayOnKeyboardEventListenerMap.put(view, listener);
    }

    /**
     * Determines whether the {@link com.htc.vr.sdk.overlay.VROverlay} is visibly showing.
     */
    public synchronized boolean isOverlayShow() {
        boolean visibly = false;
        // A false result covers no overlay, a hidden overlay and a failed remote call alike.
        if (!isOverlayAvailable()) {
            return visibly;
        }

        try {
            visibly = mServiceManager.isOverlayShow(overlayId);
        } catch (RemoteException e) {
            Log.d(TAG,"isOverlayShow() e = "+e);
        }

        return visibly;
    }

    /**
     * Shows the overlay with the given surface size.
     */
    public synchronized VROverlayError showOverlay(int width , int height) {
        // Pushes the size first, then shows. Ratios come from the stored values or from pixels
        // over 1440, so 1440 by 720 gives 1.0 and 0.5. Show is requested only if the overlay is
        // not already visible, so calling this on a shown overlay just updates the size and
        // returns None.
        VROverlayError vrSystemOverlayError = VROverlayError.None;

        Log.d(TAG,"showOverlay(id=" + getOverlayId() + ") Begin");
        if (!isOverlayAvailable()) {
            vrSystemOverlayError = VROverlayError.OverlayUnavailable;
        } else {

            int drawingStandard = 1440;
            float ratioW = mWidthRatio  > 0 ? mWidthRatio  : width  / (float) drawingStandard;
            float ratioH = mHeightRatio > 0 ? mHeightRatio : height / (float) drawingStandard;

            try {

                IVROverlayActivityCallback callback = mServiceManager.getActivityCallback();

                if(callback != null) {
                    callback.setOverlayWidth(overlayId,ratioW);
                    callback.setOverlayHeight(overlayId,ratioH);
                    callback.setOverlaySurfaceSize(overlayId,width,height);
                }

            } catch (RemoteException e) {
                Log.d(TAG,"showOverlay() e = "+e);
            }

            // isOverlayShow is also synchronized on this object; Java monitors are reentrant, so
            // this nested call does not block.
            boolean visibly = isOverlayShow();
            if (!visibly) {
                try {
                    vrSystemOverlayError = mServiceManager.showOverlay(overlayId);

                } catch (RemoteException e) {
                    Log.d(TAG,"showOverlay(id=" + getOverlayId() + ") e = " + e);
                    vrSystemOverlayError = VROverlayError.OverlayUnavailable;
                }

            }
            Log.d(TAG,"showOverlay(id=" + getOverlayId() + ") End");
        }

        return vrSystemOverlayError;
    }


    /**
     * Runs before every draw pass of the view tree it is added to. When the service is destroyed
     * it returns false, which cancels that draw. Otherwise it sends the root view synchronously on
     * the UI thread while the activity is resumed, then returns true so drawing proceeds.
     */
    ViewTreeObserver.OnPreDrawListener mOverlayPreDrawListener = new ViewTreeObserver.OnPreDrawListener() {

        @Override
        public boolean onPreDraw() {

            if(mService.isDestroyed())
                return false;

            mService.runOnUiThreadSync(new Runnable() {

                @Override
                public void run() {

                    if(mService.vrActivityStatus == VRActivityStatus.ON_RESUME && mOverlayViewRoot != null) {

                        VROverlayError error = sendOverlayView(mOverlayViewRoot);

                        // A null result is only logged; a result with errors is handed to the
                        // service.
                        if (error == null) {
                            Log.d(TAG,"onPreDraw() error = null, Could not read bitmap blob?");
                        } else if (error.hasErrors()) {
                            mService.onPreDrawError(error);
                        }
                    }
                }
            });

            return true;
        }
    };

    void addOverlayView(View decorView) {
        Log.d(TAG,"addOverlayView() mService.mServiceName = " + mService.mServiceName);
        ViewTreeObserver observer = decorView.getViewTreeObserver();
        // Removing before adding stops repeated calls from registering the listener twice. The
        // isAlive check matters because a dead ViewTreeObserver throws IllegalStateException on
        // add or remove.
        if (observer.isAlive()) {
            observer.removeOnPreDrawListener(mOverlayPreDrawListener);
            observer.addOnPreDrawListener(mOverlayPreDrawListener);
        }

    }

    void removeOverlayView(View decorView) {
        Log.d(TAG,"removeOverlayView() mService.mServiceName = " + mService.mServiceName);
        ViewTreeObserver observer = decorView.getViewTreeObserver();
        if (observer.isAlive()) {
            observer.removeOnPreDrawListener(mOverlayPreDrawListener);
        }
    }

    /**
     * Passes the ratio straight to the manager; unlike the width and height setters, it stores
     * nothing locally.
     */
    public VROverlayError setOverlaySize(float ratio) {

        VROverlayError error = VROverlayError.OverlayUnavailable;

        if (isOverlayAvailable()) {
            try {
                error = mServiceManager.setOverlaySize(overlayId, ratio);
            } catch (RemoteException e) {
                Log.d(TAG, "setShadowAlpha() e = " + e);
            }
        }

        return error;
    }


    /**
     * Set Overlay Plane Width
     * @param ratio
     */
    public VROverlayError setOverlayWidth(float ratio) {

        VROverlayError error = VROverlayError.OverlayUnavailable;

        if (isOverlayAvailable()) {
            try {
                error = mServiceManager.setOverlayWidth(overlayId, ratio);
            } catch (RemoteException e) {

                Log.d(TAG,"setOverlayWidth() e = "+e);
            }

            // The ratio is cached only when the manager accepted it, so onLayoutChange and
            // showOverlay reuse it instead of deriving one from pixels.
            if(error == VROverlayError.None)
                this.mWidthRatio = ratio;
        }

        return error;
    }

    /**
     * Set Overlay Plane Height
     * @param ratio
     */
    public VROverlayError setOverlayHeight(float ratio) {

        VROverlayError error = VROverlayError.OverlayUnavailable;
        if (isOverlayAvailable()) {
            try {
                error = mServiceManager.setOverlayHeight(overlayId, ratio);

            } catch (RemoteException e) {
                Log.d(TAG,"setOverlayHeight() e = "+e);
            }

            // Same caching rule as in setOverlayWidth, applied to the height ratio.
            if(error == VROverlayError.None)
                this.mHeightRatio = ratio;
        }

        return error;
    }

    /**
     * Show/Hide the gaze
     * @param show
     */
    public VROverlayError setShowGaze(boolean show) {

        // OverlayUnavailable is also returned when the remote call throws, since the initial value
        // is kept.
        VROverlayError error = VROverlayError.OverlayUnavailable;

        if (isOverlayAvailable()) {
            try {
                error = mServiceManager.setShowGaze(overlayId, show);

            } catch (RemoteException e) {
                Log.d(TAG,"setShowGaze() e = "+e);
            }
        }

        return error;
    }

    /**
     * True only when the service holds an overlay surface array with exactly two entries.
     */
    public boolean supportSurfaceTexture()
    {
        if( mService == null ||
            mService.mOverlaySurface == null ||
            mService.mOverlaySurface.length != 2)
            return false;

        return true;
    }


    /**
     * Returns the first clickable view, in getAllChildren order, whose bounds contain the point.
     * Because a group comes before its descendants in that list, a clickable container is found
     * before any clickable children inside it.
     */
    protected View getHitView(float x, float y) {

        View hitView = null;
        if(mOverlayView != null) {
            ArrayList<View> viewList = getAllChildren(mOverlayView);
            for (View view : viewList) {
                if (view.isClickable()) {

                    if (isViewHit(view,x,y)) {
                        hitView = view;
                        break;
                    }
                }
            }
        }

        return hitView;
    }

    protected View getHoverView(ViewGroup vg) {

        if(vg != null) {
            ArrayList<View> childList = getAllChildren(vg);
            for(View child : childList){
                if(child.isHovered() && child.isClickable())
                    return child;
            }
        }

        return null;
    }

    /**
     * For a plain view the list is just that view. For a group, each child contributes the group
     * itself followed by the child's flattened list, so a group with three children appears three
     * times and an empty group yields an empty list.
     */
    protected ArrayList<View> getAllChildren(View v) {

        if (!(v instanceof ViewGroup)) {
            ArrayList<View> viewArrayList = new ArrayList<View>();
            viewArrayList.add(v);
            return viewArrayList;
        }

        ArrayList<View> result = new ArrayList<View>();

        ViewGroup vg = (ViewGroup) v;
        for (int i = 0; i < vg.getChildCount(); i++) {
            View child = vg.getChildAt(i);

            ArrayList<View> viewArrayList = new ArrayList<View>();
            viewArrayList.add(v);
            viewArrayList.addAll(getAllChildren(child));

            result.addAll(viewArrayList);
        }

        return result;
    }

    protected boolean isViewHit(View view, float x, float y) {

        boolean      isHit  = false;

        if(mOverlayView == null )
            return isHit;

        int left   = getRelativeLeft(view);
        // Here y runs upward from the overlay's bottom: bottom is the view's lower edge on that
        // axis and top its upper edge, the reverse of Android layout coordinates.
        int bottom = mOverlayView.getMeasuredHeight() - getRelativeTop(view) - view.getHeight();

        int right = left + view.getWidth();
        int top   = bottom + view.getHeight();

        // Strict comparisons leave points exactly on an edge unhit. With left 100, width 200 and
        // bottom 700, x 100 misses, while x 101 with y 750 hits.
        if (x > left && x < right && y > bottom && y < top) {
            isHit = true;
            // overlay type 6 tracks the hit position inside the view
            if(params != null && params.getVROverlayType().getType() == 6) {
                // These fractions of the hit view's measured size are what the integer
                // onButtonEvent turns back into pixels.
                mKeyboardViewX = (x - left) / view.getMeasuredWidth();
                mKeyboardViewY = (y - bottom) / view.getMeasuredHeight();
            }
        }

        return isHit;
    }

    /**
     * Sums getLeft up the parent chain and stops at the child of the root view, so the root's own
     * offset is left out; each parent is cast to View on the way up.
     */
    protected int getRelativeLeft(View myView) {
        if (myView.getParent() == null || myView.getParent() == myView.getRootView())
            return myView.getLeft();
        else
            return myView.getLeft() + getRelativeLeft((View) myView.getParent());
    }

    /**
     * Same walk as getRelativeLeft but over getTop; the result is top-down, and callers subtract
     * it from the overlay height to get the bottom-up axis.
     */
    protected int getRelativeTop(View myView) {
        if (myView.getParent() == null || myView.getParent() == myView.getRootView())
            return myView.getTop();
        else
            return myView.getTop() + getRelativeTop((View) myView.getParent());
    }

    /**
     * Pointer state for one device index. A new record starts as a finger ACTION_DOWN at the given
     * point, with pointer id -1, pressure and size 1, the first-hover flag set and the button not
     * pressed.
     */
    class MultiTouchEvent {
        private int mDeviceIndex;
        int mAction;
        boolean mHoverFirstEnter;
        boolean mButtonPressed;
        boolean mIsOutOfBoundary;
        MotionEvent.PointerProperties mPointerProperty = new MotionEvent.PointerProperties();
        MotionEvent.PointerCoords     mPointerCoord    = new MotionEvent.PointerCoords();

        MultiTouchEvent(float x, float y, int deviceIndex) {
            mDeviceIndex           = deviceIndex;
            mAction             = MotionEvent.ACTION_DOWN;
            mHoverFirstEnter    = true;
            mButtonPressed      = false;
            mIsOutOfBoundary    = false;
            mPointerProperty.id = -1;
            mPointerProperty.toolType = MotionEvent.TOOL_TYPE_FINGER;
            mPointerCoord.x = x;
            mPointerCoord.y = y;
            mPointerCoord.pressure = 1;
            mPointerCoord.size = 1;
        }

        public int getDeviceIndex(){ return mDeviceIndex;}

        public String toString(){
            return  "mDeviceIndex = " + mDeviceIndex +
                    " mAction = " + mAction +
                    " mHoverFirstEnter = " + mHoverFirstEnter +
                    " mButtonPressed = " + mButtonPressed +
                    " mIsOutOfBoundary = " + mIsOutOfBoundary +
                    " mPointerProperty.id = " + mPointerProperty.id +
                    " mPointerCoord.x = " + mPointerCoord.x +
                    " mPointerCoord.y = " + mPointerCoord.y;
        }
    }
}
