/*
 * Connects a VR activity to a bound overlay service. It binds the service on create, hands it a
 * Binder callback stub, and turns each callback into a native overlay call keyed by an id derived
 * from the owning activity. Lifecycle hooks move a single status value through resume,
 * render-ready, pause and destroy, and the stub checks that value before it serves surfaces or
 * draws bitmaps. triggerClientReady must run before the stub will serve surfaces: it builds the
 * surface set and, through the handler, the loading and gaze frames, and only then marks the
 * status render-ready. Pause and destroy undo this work and notify the service; input, mode and
 * overlay events are forwarded only while the service is connected.
 */
package com.htc.vr.sdk;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.hardware.display.DisplayManager;
import android.os.Bundle;
import android.os.IBinder;
import android.os.RemoteException;
import android.util.Log;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.Surface;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import com.htc.vr.R;
import com.htc.vr.sdk.overlay.IVROverlayActivityCallback;
import com.htc.vr.sdk.overlay.IVROverlayServiceManager;
import com.htc.vr.sdk.overlay.ImageSlider;
import com.htc.vr.sdk.overlay.OverlaySurfaces;
import com.htc.vr.sdk.overlay.VROverlayError;
import com.htc.vr.sdk.util.BitmapUsage;
import com.htc.vr.sdk.util.CustomizeHandler;
import com.htc.vr.sdk.util.ServiceRebindableConnection;

import java.util.ArrayList;
import java.util.List;

/**
 * mOwner, mConnection, mLoadingAnimation and the service package and class names are used here but
 * declared in the superclass.
 */
public class VROverlayServiceManagerDecorator extends VRServiceConnectorDecorator {

    private static final String TAG = "VROverlaySMD";
    /**
     * Set in onServiceConnected and cleared on disconnect; every forwarding method checks it for
     * null first, so events that arrive while unbound are dropped without error.
     */
    private IVROverlayServiceManager mOverlayServiceManager = null;
    /**
     * Only read in onVROverlayResume; stays null when the no-argument constructor is used.
     */
    private VRConfigServiceConnector mConfigConnector = null;
    /**
     * Created in triggerClientReady, then quit and nulled in onVRActivityPause under the stub's
     * monitor, the same lock the synchronized surface methods of the stub hold.
     */
    private OverlaySurfaces mOverlaySurfaces;

    public VROverlayServiceManagerDecorator() {
    }

    public VROverlayServiceManagerDecorator(VRConfigServiceConnector connect) {
        mConfigConnector = connect;
    }

    /**
     * Held as one value at a time in mActivityStatus; ACTIVITY_UNKNOWN is the value until the
     * first resume.
     */
    private enum ActivityStatus {
        ACTIVITY_ONRESUME,
        ACTIVITY_ONRENDERREADY,
        ACTIVITY_ONPAUSE,
        ACTIVITY_ONDESTROY,
        ACTIVITY_UNKNOWN
    }

    private void printActivityStatus(String funcName) {
        if (mOwner != null) {
            Log.d(TAG, funcName + " Activity Statue = " + mActivityStatus);
        }
    }

    /**
     * These three predicates read the single status field, so at most one of them is true at any
     * moment, and all are false while mOwner is null, for example before onCreate.
     */
    public boolean isDestroyed() {
        return mOwner != null && mActivityStatus == ActivityStatus.ACTIVITY_ONDESTROY;
    }

    public boolean isResumed() {
        return mOwner != null && mActivityStatus == ActivityStatus.ACTIVITY_ONRESUME;
    }

    public boolean isRenderReady() {
        return mOwner != null && mActivityStatus == ActivityStatus.ACTIVITY_ONRENDERREADY;
    }

    private LayoutInflater mInflater;
    private ViewGroup mGazeRoot = null;
    private ProgressBar mGaze = null;
    private ImageSlider mImageSlider = null;

    /**
     * Two sets of slide timings; setImageSliderFps copies one set into mImageSlideMs and
     * mImageSlideNs. The ns values are integer quotients: 13333333/40 is 333333 and 66666666/100
     * is 666666.
     */
    private int mImageSliderIndexMax75Hz = 100;
    private int mImageSlideMs75Hz = 13;
    private int mImageSlideNs75Hz = 13333333/40;

    private int mImageSliderIndexMax60Hz = 80;
    private int mImageSlideMs60Hz = 16;
    private int mImageSlideNs60Hz  = 66666666/100;

    /**
     * Start as the 75Hz set and keep those values when setImageSliderFps finds no display.
     */
    private int mImageSlideMs = mImageSlideMs75Hz;
    private int mImageSlideNs  = mImageSlideNs75Hz;

    /**
     * Static, so every instance shares it. initGazeView appends frames, setGazePercentage indexes
     * it by percentage, and releaseGaze recycles and clears it.
     */
    protected static List<Bitmap> mGazeAnimation = new ArrayList<>();
    /**
     * Set from the owner's identity hash in onCreate, passed to every per-context native call, and
     * reset to 0 in onDestroy.
     */
    private int mContextId;
    private ActivityStatus mActivityStatus = ActivityStatus.ACTIVITY_UNKNOWN;
    /**
     * Both values are updated by the change callbacks further down and returned as they stand by
     * the stub's getters.
     */
    private int mInteractionMode = 1;
    private int mGazeTriggerType = 1;

    /**
     * The service calls into this stub after registerCallback. Most methods forward to a native
     * call for mContextId and convert the native int result with VROverlayError.intToEnumType.
     */
    private IVROverlayActivityCallback mOverlayActivityCallback = new IVROverlayActivityCallback.Stub() {
        // Keeps a running byte tally of bitmaps passing through the two draw methods. When
        // isOverUsage is true, draws return OnLowMemory and isLowMemory returns true.
        private BitmapUsage mBmpUsage = new BitmapUsage(0.25f);

        @Override
        public boolean isActivityDestroyed() throws RemoteException {
            boolean result = isDestroyed();
            Log.d(TAG, "IVROverlayActivityCallback isActivityDestroyed " + result);
            return result;
        }

        @Override
        public boolean isActivityResumed() throws RemoteException {
            boolean result = isResumed();
            Log.d(TAG, "IVROverlayActivityCallback isActivityResumed " + result);
            return result;
        }

        @Override
        public int genOverlay(int flag) throws RemoteException {
            int id = VRPlatform.nativeCreateOverlay(mContextId, flag);
            Log.d(TAG, "IVROverlayActivityCallback genOverlay() id = " + id);
            return id;
        }

        @Override
        public int regenOverlay(int id, int flag) throws RemoteException {
            printActivityStatus("regenOverlay()");
            int preId = id;
            // The old id and flag are handed to the native layer, which returns the id to use from
            // now on. A -1 while rendering is already marked ready is only logged below.
            id = VRPlatform.nativeRecreateOverlay(mContextId, preId, flag);
            Log.d(TAG, "regenOverlay() id = " + id);

            if (id == -1 && isRenderReady()) {
                Log.d(TAG, "In this case, unity already suspend but VRActivity has not yet been notified");
            }

            // The progress-0 gaze frame is sent again for the recreated overlay. An empty list
            // skips this step, and any exception is only logged, so the recreated id is still
            // returned.
            try {
                if (mGazeAnimation.size() > 0) {
                    Bitmap bitmap = mGazeAnimation.get(0);
                    if (bitmap != null) {
                        VRPlatform.nativeGazeBitmap(mContextId, bitmap);
                    } else {
                        Log.d(TAG, "regenOverlay() cannot progress = 0");
                    }
                }
            } catch (Exception e) {
                Log.d(TAG, "regenOverlay e = " + e);
            }
            return id;
        }

        @Override
        public VROverlayError delOverlay(int id) throws RemoteException {
            printActivityStatus("delOverlay()");
            int res = VRPlatform.nativeDestroyOverlay(mContextId, id);
            return VROverlayError.intToEnumType(res);
        }

        // Each deprecated dashboard method returns a fixed value and makes no native call.
        @Override
        @Deprecated
        public int getNextDashboardSerialNumber() throws RemoteException {
            return 0;
        }

        @Override
        public int getNextSerialNumber(int id) throws RemoteException {
            // Serial numbers are issued by the native side for each overlay id.
            // asyncDrawBitmapToVRActivity then receives one and removes it again on its failure
            // branches.
            return VRPlatform.nativeGetNextSerialNumber(mContextId, id);
        }

        @Override
        public int getTaskCountInQueueVRActivity() throws RemoteException {
            return VRPlatform.nativeGetTotalCountInQueue(mContextId);
        }

        @Override
        public VROverlayError asyncDrawBitmapToVRActivity(int id,
                                                          Bitmap updatedBitmap,
                                                          int serialNumber) throws RemoteException {

            if (updatedBitmap == null) {
                return VROverlayError.OverlayUnavailable;
            } else {
                // The bitmap's size is added to the tally before the checks. The same byteCount
                // goes to recycleAndMinusBitmap afterwards, so each non-null call leaves the tally
                // balanced whichever branch ran.
                int byteCount = mBmpUsage.plusSize(updatedBitmap);
                int res = VROverlayError.None.getValue();

                // A destroyed status or an over-budget tally short-circuits the draw. In both
                // cases the serial number for this draw is removed on the native side before the
                // error is returned.
                if (isDestroyed()) {
                    Log.d(TAG, "isActivityDestroyed()");
                    VRPlatform.nativeRemoveOverlaySerialNumber(mContextId, id, serialNumber);
                    res = VROverlayError.OverlayUnavailable.getValue();
                } else if (mBmpUsage.isOverUsage()) {
                    VRPlatform.nativeRemoveOverlaySerialNumber(mContextId, id, serialNumber);
                    res = VROverlayError.OnLowMemory.getValue();
                } else {
                    try {
                        // Only this branch reaches the native draw. An exception thrown here
                        // becomes OverlayUnavailable, after the serial number has been removed.
                        res = VRPlatform.nativeWaitSetOverlay(mContextId, id, updatedBitmap, serialNumber);
                    } catch (Exception e) {
                        Log.d(TAG, "asyncDrawBitmapToVRActivity(id=" + id + ", serialNumber=" + serialNumber + ") e = " + e);
                        VRPlatform.nativeRemoveOverlaySerialNumber(mContextId, id, serialNumber);
                        res = VROverlayError.OverlayUnavailable.getValue();
                    }
                }
                // Reached on every non-null path, including the failure branches, so updatedBitmap
                // is handed to recycleAndMinusBitmap even when it was never drawn.
                mBmpUsage.recycleAndMinusBitmap(byteCount, updatedBitmap);
                return VROverlayError.intToEnumType(res);
            }
        }

        @Override
        public VROverlayError drawBitmapToVRActivity(int id, Bitmap updatedBitmap) throws RemoteException {
            // Same flow as asyncDrawBitmapToVRActivity, but without a serial number, so the
            // failure branches need no native cleanup and only set the error code.
            if (updatedBitmap == null) {
                return VROverlayError.OverlayUnavailable;
            } else {
                int byteCount = mBmpUsage.plusSize(updatedBitmap);
                int res = VROverlayError.None.getValue();

                if (isDestroyed()) {
                    Log.d(TAG, "isActivityDestroyed()");
                    res = VROverlayError.OverlayUnavailable.getValue();
                } else if (mBmpUsage.isOverUsage()) {
                    res = VROverlayError.OnLowMemory.getValue();
                } else {
                    try {
                        res = VRPlatform.nativeSetOverlay(mContextId, id, updatedBitmap);
                    } catch (Exception e) {
                        Log.d(TAG, "drawBitmapToVRActivity(id=" + id + ") e = " + e);
                        res = VROverlayError.OverlayUnavailable.getValue();
                    }
                }
                mBmpUsage.recycleAndMinusBitmap(byteCount, updatedBitmap);
                return VROverlayError.intToEnumType(res);
            }
        }

        @Override
        @Deprecated
        public VROverlayError asyncDrawBitmapToDashboard(Bitmap bitmap, int serialNumber) throws RemoteException {
            return VROverlayError.OverlayUnavailable;
        }

        @Override
        @Deprecated
        public VROverlayError drawBitmapToDashboard(Bitmap bitmap) throws RemoteException {
            return VROverlayError.OverlayUnavailable;
        }

        @Override
        @Deprecated
        public VROverlayError setDashboardPose(double mat34DashboardPose[]) throws RemoteException {
            return VROverlayError.OverlayUnavailable;
        }

        @Override
        public VROverlayError setBlendOverlayColor(int overlayId, float fRed, float fGreen, float fBlue)
                throws RemoteException {
            int res = VRPlatform.nativeSetOverlayColor(mContextId, overlayId, fRed, fGreen, fBlue);
            return VROverlayError.intToEnumType(res);
        }

        @Override
        public float[] getBlendOverlayColor(int overlayId) throws RemoteException {
            // The getters return the native values unconverted; only the setters map their int
            // result to VROverlayError.
            return VRPlatform.nativeGetOverlayColor(mContextId, overlayId);
        }

        @Override
        public VROverlayError setBlendOverlayAlpha(int overlayId, float fAlpha) throws RemoteException {
            int res = VRPlatform.nativeSetOverlayAlpha(mContextId, overlayId, fAlpha);
            return VROverlayError.intToEnumType(res);
        }

        @Override
        public float getBlendOverlayAlpha(int overlayId) throws RemoteException {
            return VRPlatform.nativeGetOverlayAlpha(mContextId, overlayId);
        }

        @Override
        public VROverlayError setOverlayPose(int overlayId, double mat34VDevicePose[]) throws RemoteException {
            // The pose and transform arrays are passed unchanged to the native layer, which
            // decides whether their length is valid.
            int res = VRPlatform.nativeSetOverlayPose(mContextId, overlayId, mat34VDevicePose);
            return VROverlayError.intToEnumType(res);
        }

        @Override
        public VROverlayError setOverlayAbsolutePosition(int overlayId, double mat34TrackingOriginToOverlayPose[]) throws RemoteException {
            int res = VRPlatform.nativeSetOverlayTransformAbsolute(mContextId, overlayId, mat34TrackingOriginToOverlayPose);
            return VROverlayError.intToEnumType(res);
        }

        @Override
        public VROverlayError setOverlayFixedPosition(int overlayId, double mat34DeviceToOverlayTransform[]) throws RemoteException {
            int res = VRPlatform.nativeSetOverlayTransformTrackedDeviceRelative(mContextId, overlayId, mat34DeviceToOverlayTransform);
            return VROverlayError.intToEnumType(res);
        }

        @Override
        public float[] getOverlayFixedPosition(int overlayId) throws RemoteException {
            return VRPlatform.nativeGetOverlayTransformTrackedDeviceRelative(mContextId, overlayId);
        }

        @Override
        public int getOverlayTransformType(int overlayId) throws RemoteException {
            return VRPlatform.nativeGetOverlayTransformType(mContextId, overlayId);
        }

        @Override
        public VROverlayError showOverlay(int id) throws RemoteException {
            printActivityStatus("showOverlay()");
            int res = VRPlatform.nativeShowOverlay(mContextId, id);
            Log.d(TAG, "showOverlay() id = " + id + " res = " + res);
            return VROverlayError.intToEnumType(res);
        }

        @Override
        @Deprecated
        public VROverlayError showDashboard() throws RemoteException {
            return VROverlayError.OverlayUnavailable;
        }

        @Override
        @Deprecated
        public boolean isDashboardShown() throws RemoteException {
            return false;
        }

        @Override
        public VROverlayError hideOverlay(int overlayId) throws RemoteException {
            printActivityStatus("hideOverlay()");
            int res = VRPlatform.nativeHideOverlay(mContextId, overlayId);
            Log.d(TAG, "hideOverlay() id = " + overlayId + " res = " + res);
            return VROverlayError.intToEnumType(res);
        }

        @Override
        public boolean isOverlayShow(int overlayId) throws RemoteException {
            return VRPlatform.nativeIsOverlayShow(mContextId, overlayId);
        }

        @Override
        public VROverlayError setSystemOverlayDuration(int timeout_in_millis) {
            Log.d(TAG, "IVROverlayActivityCallback setSystemOverlayDuration() duration = " + timeout_in_millis);
            // Unlike the per-overlay calls, this call, triggerRecenter and setFadeOutEnable take
            // no mContextId.
            int res = VRPlatform.nativeSetSystemOverlayDuration(timeout_in_millis);
            return VROverlayError.intToEnumType(res);
        }

        @Override
        @Deprecated
        public VROverlayError hideDashboard() throws RemoteException {
            return VROverlayError.OverlayUnavailable;
        }

        @Override
        public VROverlayError setOverlayFocus(boolean focus) throws RemoteException {
            Log.d(TAG, "IVROverlayActivityCallback setOverlayFocus(), focus = " + focus);
            int res = VRPlatform.nativeSetOverlayFocus(mContextId, focus);
            return VROverlayError.intToEnumType(res);
        }

        @Override
        public VROverlayError setShadowAlpha(float fAlpha) throws RemoteException {
            int res = VRPlatform.nativeSetShadowAlpha(mContextId, fAlpha);
            return VROverlayError.intToEnumType(res);
        }

        @Override
        public VROverlayError setOverlaySize(int overlayId, float size)
                throws RemoteException {
            int res = VRPlatform.nativeSetOverlaySize(mContextId, overlayId, size);
            return VROverlayError.intToEnumType(res);
        }

        @Override
        public VROverlayError setOverlayWidth(int overlayId, float width)
                throws RemoteException {
            int res = VRPlatform.nativeSetOverlayWidth(mContextId, overlayId, width);
            return VROverlayError.intToEnumType(res);
        }

        @Override
        public VROverlayError setOverlayHeight(int overlayId, float height)
                throws RemoteException {
            int res = VRPlatform.nativeSetOverlayHeight(mContextId, overlayId, height);
            return VROverlayError.intToEnumType(res);
        }

        @Override
        @Deprecated
        public boolean isNativeDashboardCreated() throws RemoteException {
            return false;
        }

        @Override
        public boolean isLowMemory() throws RemoteException {
            boolean result;
            // The tally of bitmaps in flight is tested first; only when it is within budget is the
            // Java heap checked.
            if (mBmpUsage.isOverUsage()) {
                result = true;
            } else {
                // Used heap is total minus free, taken as a percentage of maxMemory. Example: with
                // max 200 MB and 170 MB used, 17000 / 200 = 85, which is above 80 and gives true;
                // with 150 MB used, the result is 75 and gives false.
                long usedMemory = Runtime.getRuntime().totalMemory() - Runtime.getRuntime().freeMemory();
                int memoryPercentage = (int)Math.ceil((usedMemory * 100) / Runtime.getRuntime().maxMemory());
                if (memoryPercentage > 80) {
                    result = true;
                } else {
                    result = false;
                }
                Log.d(TAG, "isLowMemory() " + result);
            }
            return result;
        }

        @Override
        public VROverlayError triggerRecenter() throws RemoteException {
            int res = VRPlatform.nativeResetZeroPose();
            return VROverlayError.intToEnumType(res);
        }

        @Override
        public void setGazePercentage(int percentage) throws RemoteException {
            Log.d(TAG, "setGazePercentage() percentage = " + percentage);
            // The percentage is the frame index. initGazeView drew frame n with progress n, so
            // valid input runs from 0 to 100; for example, 42 sends the frame drawn at progress
            // 42. An out-of-range index throws and is caught and logged, and an empty list sends
            // nothing.
            int progress = percentage;
            try {
                if (mGazeAnimation.size() > 0) {
                    Bitmap bitmap = mGazeAnimation.get(progress);
                    if (bitmap != null) {
                        VRPlatform.nativeGazeBitmap(mContextId, bitmap);
                    } else {
                        Log.d(TAG, "setGazePercentage() cannot progress = " + progress);
                    }
                }
            } catch (Exception e) {
                Log.d(TAG, "setGazePercentage() e = " + e);
            }
        }

        @Override
        public VROverlayError setShowShadow(int overlayId, boolean show) throws RemoteException {
            int res = VRPlatform.nativeSetShowShadow(mContextId, overlayId, show);
            return VROverlayError.intToEnumType(res);
        }

        @Override
        public VROverlayError setShowGaze(int overlayId, boolean show) throws RemoteException {
            int res = VRPlatform.nativeSetShowGaze(mContextId, overlayId, show);
            return VROverlayError.intToEnumType(res);
        }

        @Override
        public int getInteractionMode() throws RemoteException {
            Log.d(TAG, "getInteractionMode");
            return mInteractionMode;
        }

        @Override
        public int getGazeTriggerType() throws RemoteException {
            Log.d(TAG, "getGazeTriggerType");
            return mGazeTriggerType;
        }

        // Returns null unless the surface set exists and the status is render-ready. Otherwise it
        // makes sure overlayId has an entry, replaces that entry when its surface is no longer
        // valid, and returns the surfaces for the id.
        @Override
        public synchronized Surface[] getOverlaySurface(int overlayId) throws RemoteException {
            Surface[] res = null;

            if (null != mOverlaySurfaces && isRenderReady()) {
                Log.d(TAG, "getOverlaySurface mOverlaySurfaces.containsId(" + overlayId +") = " + mOverlaySurfaces.containsId(overlayId));
                if (!mOverlaySurfaces.containsId(overlayId)){
                    mOverlaySurfaces.add(overlayId);
                }

                if (!mOverlaySurfaces.isSurfaceValid(overlayId)) {
                    Log.d(TAG, "getOverlaySurface surface is invalid, re-generate surface.");
                    // Removing and then adding the id is how a fresh surface is produced for an id
                    // whose old surface has become invalid.
                    mOverlaySurfaces.remove(overlayId);
                    mOverlaySurfaces.add(overlayId);
                }

                if (mOverlaySurfaces.containsId(overlayId)) {
                    res = mOverlaySurfaces.getSurface(overlayId);
                }
            }

            return res;
        }

        @Override
        public synchronized void setOverlaySurfaceSize(int overlayId, int width, int height) throws RemoteException {
            // Ignored unless the surface set exists and the status is render-ready. It uses the
            // same lock as getOverlaySurface, so it cannot run while onVRActivityPause is quitting
            // the surfaces.
            if (null != mOverlaySurfaces && isRenderReady()) {
                mOverlaySurfaces.setSurfaceSize(overlayId, width, height);
            }
        }

        @Override
        public synchronized int getClientVersion() throws RemoteException {
            return 3001001;
        }

        @Override
        public void setFadeOutEnable(int i) {
            VRPlatform.setFadeOutEnableStatic(i);
        }

        @Override
        public int getFadeOutDuration() throws RemoteException {
            return VRPlatform.getFadeOutDuration(1);
        }
    };

    /**
     * Created in onCreate and unbound in onDestroy; it owns the binding to the overlay service.
     */
    private ServiceRebindableConnection mRebindConn = null;

    @Override
    public void onCreate(Activity owner, Bundle savedInstanceState) {
        super.onCreate(owner, savedInstanceState);
        mOwner = owner;
        // The activity's identity hash becomes the native context key for all overlay calls made
        // by this instance.
        mContextId = System.identityHashCode(mOwner);

        mRebindConn = new ServiceRebindableConnection("OverlayServiceManagerConnection") {

            @Override
            public void onServiceConnected(ComponentName className,
                                           IBinder service) {
                mOverlayServiceManager = IVROverlayServiceManager.Stub.asInterface(service);
                Log.d(TAG, "onServiceConnected() connected mOverlayServiceManager = " + String.valueOf(mOverlayServiceManager));
            }

            @Override
            public void onServiceDisconnected(ComponentName className) {
                mOverlayServiceManager = null;
                Log.d(TAG, "onServiceDisconnected() disconnected mOverlayServiceManager");
            }

            @Override
            protected Intent getBindServiceIntent() {
                // The service is bound by explicit package and class name.
                return new Intent().setClassName(SERVICE_PACKAGE_NAME, SERVICE_CLASS_NAME);
            }

            @Override
            protected Context getContext() {
                return mOwner;
            }

        };
        // The connection is also stored in mConnection, and binding starts at once. Until
        // onServiceConnected runs, mOverlayServiceManager stays null and forwarding methods do
        // nothing.
        mConnection = mRebindConn.getConnection();
        mRebindConn.bindService();
    }

    private void setImageSliderFps(boolean hasExternalDisplay) {
        Display display = null;
        Log.d(TAG, "setImageSliderFps() hasExternalDisplay = " + hasExternalDisplay);
        // With an external display, the first display flagged as a public presentation display is
        // used, and display stays null if none matches. Otherwise the window manager's default
        // display is used.
        if (hasExternalDisplay) {
            DisplayManager displayManager = (DisplayManager)mOwner.getSystemService(Context.DISPLAY_SERVICE);
            final Display[] displays = displayManager.getDisplays();
            for (Display d : displays) {
                Log.d(TAG, "setImageSliderFps() d.getRefreshRate() = " + d.getRefreshRate());
                Log.d(TAG, "setImageSliderFps() isPublicPresentation() = " + isPublicPresentation(d.getFlags()));
                if (isPublicPresentation(d.getFlags())) {
                    display = d;
                    Log.d(TAG, "setImageSliderFps() use external display");
                    break;
                }
            }
        } else {
            WindowManager wmg = (WindowManager)mOwner.getSystemService(Context.WINDOW_SERVICE);
            if (wmg != null) {
                display = wmg.getDefaultDisplay();
            }
        }

        if (display != null) {
            // The threshold is 70: a 72Hz or 90Hz display takes the 75Hz timings, and a 60Hz
            // display takes the 60Hz timings.
            if (display.getRefreshRate() > 70) {
                mImageSlideMs = mImageSlideMs75Hz;
                mImageSlideNs = mImageSlideNs75Hz;
                Log.d(TAG, "setImageSliderFps() Use display rate: 75hz");
            } else {
                mImageSlideMs = mImageSlideMs60Hz;
                mImageSlideNs = mImageSlideNs60Hz;
                Log.d(TAG, "setImageSliderFps() Use display rate: 60hz");
            }
        } else {
            // Use default mImageSlideMs & mImageSlideNs
            Log.d(TAG, "setImageSliderFps() Use default rate: 60hz");
        }
    }

    private boolean isPublicPresentation(int flags) {
        // True only when FLAG_PRESENTATION is set and FLAG_PRIVATE is clear. A display with both
        // flags masks to both bits, which does not equal FLAG_PRESENTATION, so the test fails.
        return (flags & (Display.FLAG_PRESENTATION | Display.FLAG_PRIVATE)) == Display.FLAG_PRESENTATION;
    }

    private boolean setOverlayMSAAFromManifest()
    {
        boolean result = false;
        if (mOwner != null) {
            try {
                // Reads the app's manifest meta-data, with 0 when the key is absent. With no
                // meta-data at all, ai.metaData is null, and the resulting exception is caught
                // like a missing package, leaving result false.
                ApplicationInfo ai = mOwner.getPackageManager().getApplicationInfo(mOwner.getPackageName(), PackageManager.GET_META_DATA);
                int msaa = ai.metaData.getInt("overlayMSAA", 0);
                Log.d(TAG, "setOverlayMSAAFromManifest() overlayMSAA = " + msaa);
                VRPlatform.nativeSetOverlayMSAA(mContextId, msaa);
                result = true;
            } catch (Exception e) {
                Log.w(TAG, "setOverlayMSAAFromManifest() Cannot find overlayMSAA e = " + e);
            }
        }
        return result;
    }

    @Override
    public void onVrEnvironmentVerifyCompleted(boolean hasExternalDisplay) {

        // The timings are chosen before the slider is built, because they are copied into it just
        // below and not pushed to it again later.
        setImageSliderFps(hasExternalDisplay);

        //load loading asset from oem_service
        Log.d(TAG,"onVrEnvironmentVerifyCompleted() load from oem_service");
        // A slider is created only when loading frames exist. Otherwise none is created here, and
        // onHMDLostTracking and onVRActivityPause skip their slider calls.
        if (mLoadingAnimation.size() > 0) {
            mImageSlider = new ImageSlider(mOwner, mLoadingAnimation);
            mImageSlider.setSlideMs(mImageSlideMs);
            mImageSlider.setSlideNs(mImageSlideNs);
            mImageSlider.setOnDrawListener(new ImageSlider.OnDrawListener() {
                @Override
                public void onDraw(Bitmap bitmap) {
                    if (bitmap != null) {
                        // Each frame the slider produces is sent as the loading image for this
                        // context; null frames are skipped.
                        VRPlatform.nativeLoadingBitmap(mContextId, bitmap);
                    }
                }
            });
            mImageSlider.setOnErrorListener(new ImageSlider.OnErrorListener() {
                @Override
                public boolean onError() {
                    // Returns true whenever the status is anything other than render-ready.
                    return (mActivityStatus != ActivityStatus.ACTIVITY_ONRENDERREADY);
                }
            });
        }
        else
        {
            Log.d(TAG, "onVrEnvironmentVerifyCompleted() mLoadingAnimation.size() = 0");
        }
    }

    @Override
    public void onVRActivityResume() {
        Log.d(TAG, "onVROverlayResume()");
        super.onVRActivityResume();
        // The status becomes resume after super runs. triggerClientReady later moves it to
        // render-ready unless a pause or destroy has come in first.
        mActivityStatus = ActivityStatus.ACTIVITY_ONRESUME;
    }

    @Override
    public void onVRActivityPause() {
        Log.d(TAG, "onVROverlayPause()");
        // The status is set before any teardown, so getOverlaySurface and setOverlaySurfaceSize
        // stop serving at once, before the surfaces are quit.
        mActivityStatus = ActivityStatus.ACTIVITY_ONPAUSE;
        super.onVRActivityPause();
        // Under the stub's lock, so a getOverlaySurface or setOverlaySurfaceSize in progress
        // finishes before the surfaces are quit.
        synchronized (mOverlayActivityCallback) {
            if (null != mOverlaySurfaces) {
                mOverlaySurfaces.quit();
            }
            mOverlaySurfaces = null;
        }
        if (mImageSlider != null) {
            mImageSlider.stop();
        }
        // Gaze bitmaps are recycled asynchronously; triggerClientReady builds them again on the
        // next ready.
        releaseGaze();
        if (mOverlayServiceManager != null) {
            try {
                mOverlayServiceManager.onVROverlayPause();
            } catch (RemoteException e) {
                Log.d(TAG, "onVROverlayPause() e = " + e);
            }
        }
    }

    @Override
    public void onDestroy() {
        Log.d(TAG, "onDestroy()");
        // Setting the status first makes the stub's draw methods return OverlayUnavailable from
        // this point on.
        mActivityStatus = ActivityStatus.ACTIVITY_ONDESTROY;
        super.onDestroy();
        if (mOverlayServiceManager != null) {
            try {
                mOverlayServiceManager.onVROverlayDestroy();
            } catch (RemoteException e) {
                Log.d(TAG, "onVROverlayDestroy() e = " + e);
            }
        }
        // The service is told about the destroy before the binding is dropped, and mContextId is
        // cleared last.
        mRebindConn.unbindService();
        mContextId = 0;
    }

    @Override
    public void onButtonEvent(int type, int id) {
        // The raw type is mapped first. The event is forwarded only when both the mapped type and
        // the id are known enum values; anything else is dropped.
        int newEventType = VREventType.getNewEventType(type);
        if (mOverlayServiceManager != null) {
            try {
                if (VREventType.contains(newEventType) && VRInputId.contains(id)) {
                    VREventType eventType = VREventType.intToEnum(newEventType);
                    VRInputId inputId = VRInputId.intToEnum(id);
                    Log.d(TAG, "onButtonEvent() eventType = " + eventType + "inputId = " + inputId);
                    mOverlayServiceManager.onButtonEvent(eventType, inputId);
                }
            } catch (RemoteException e) {
                Log.d(TAG, "onButtonEvent() e = " + e);
            }
        }
    }

    @Override
    public void onButtonEvent(int type, int id, int deviceIndex) {
        int newEventType = VREventType.getNewEventType(type);
        if (mOverlayServiceManager != null) {
            try {
                if (VREventType.contains(newEventType) && VRInputId.contains(id)) {
                    VREventType eventType = VREventType.intToEnum(newEventType);
                    VRInputId inputId = VRInputId.intToEnum(id);
                    Log.d(TAG, "onButtonEvent() eventType = " + eventType + " inputId = " + inputId);
                    mOverlayServiceManager.onButtonDeviceEvent(eventType, inputId, deviceIndex);
                }
                // Unlike the two-argument form, the raw type and id always go to onReceiveEvent as
                // well, even when the enum check above failed.
                Log.d(TAG, "onButtonEvent() type = " + type + " id = " + id);
                mOverlayServiceManager.onReceiveEvent(type, id, deviceIndex);
            } catch (RemoteException e) {
                Log.d(TAG, "onButtonEvent() e = " + e);
            }
        }
    }

    @Override
    public void onRayEvent(int rayId, float x, float y, int deviceIndex) {
        if (mOverlayServiceManager != null) {
            try {
                mOverlayServiceManager.onRayEvent(rayId, x, y, deviceIndex);
            } catch (RemoteException e) {
                Log.d(TAG, "onRayEvent() e = " + e);
            }
        }
    }

    @Override
    public void onInteractionModeChange(int mode) {
        Log.d(TAG, "onInteractionModeChange(), mode = " + mode);
        // The mode is stored before forwarding, so getInteractionMode reports it even while the
        // service is not connected.
        mInteractionMode = mode;
        if (mOverlayServiceManager != null) {
            try {
                mOverlayServiceManager.onInteractionModeChange(mode);
            } catch (RemoteException e) {
                Log.d(TAG, "onRayEvent() e = " + e);
            }
        }
    }

    @Override
    public void onGazeTriggerChange(int mode) {
        Log.d(TAG, "onGazeTriggerChange(), mode = " + mode);
        // Stored before forwarding, so getGazeTriggerType reports it even while the service is not
        // connected.
        mGazeTriggerType = mode;
        if (mOverlayServiceManager != null) {
            try {
                mOverlayServiceManager.onGazeTriggerTypeChange(mode);
            } catch (RemoteException e) {
                Log.d(TAG, "onRayEvent() e = " + e);
            }
        }
    }

    public void notifyControlMode(int mode) {
    }

    @Override
    public void onOverlayShow(int showReason) {
        if (mOverlayServiceManager != null) {
            Log.d(TAG, "onOverlayEvent() Activity_onResume");
            try {
                mOverlayServiceManager.onOverlayShow(showReason);
            } catch (RemoteException e) {
                Log.d(TAG, "onOverlayShow() e = " + e);
            }
        }
    }

    @Override
    public void onOverlayDismiss(int dismissReason) {
        if (mOverlayServiceManager != null) {
            Log.d(TAG, "onOverlayEvent() Activity_onPause");
            try {
                mOverlayServiceManager.onOverlayDismiss(dismissReason);
            } catch (RemoteException e) {
                Log.d(TAG, "onOverlayDismiss() e = " + e);
            }
        }
    }

    @Override
    public void onDefaultTriggerIdChanged(int id) {
        Log.d(TAG, "onDefaultTriggerIdChanged() id = " + id);
        if (mOverlayServiceManager != null) {
            try {
                // Only ids known to VRInputId are forwarded; others are logged and dropped.
                if (VRInputId.contains(id)) {
                    VRInputId inputId = VRInputId.intToEnum(id);
                    Log.d(TAG, "onDefaultTriggerIdChanged() inputId = " + inputId);
                    mOverlayServiceManager.onDefaultTriggerIdChanged(inputId);
                }
            } catch (RemoteException e) {
                Log.d(TAG, "onOverlayDismiss() e = " + e);
            }
        }
    }

    /**
     * Resume, ready, tracking and release work is posted through this handler with
     * runOnThreadAsync.
     */
    private CustomizeHandler mMainThreadHandler = new CustomizeHandler();

    private void initGaze() {
        Log.d(TAG, "initGaze()");
        try {
            // Sends frame 0 of the gaze list as the starting gaze image. With an empty list
            // nothing is sent, and a null frame is only logged.
            if (mGazeAnimation.size() > 0) {
                Bitmap bitmap = mGazeAnimation.get(0);
                if (bitmap != null) {
                    VRPlatform.nativeGazeBitmap(mContextId, bitmap);
                } else {
                    Log.d(TAG, "initGaze() cannot find progress = 0");
                }
            }
        } catch (Exception e) {
            Log.d(TAG, "initGaze e = " + e);
        }
        Log.d(TAG, "initGaze() End");
    }

    private void initLoading() {
        Log.d(TAG, "initLoading()");
        // Sends loading frame 0 as the first loading image; the slider, when started, sends the
        // following frames.
        if (mLoadingAnimation.size() > 0) {
            Bitmap bitmap = mLoadingAnimation.get(0);
            if (bitmap != null) {
                VRPlatform.nativeLoadingBitmap(mContextId, bitmap);
            } else {
                Log.d(TAG, "initLoading() bitmap is null");
            }
        } else {
            Log.d(TAG,"initLoading() mLoadingAnimation.size() = 0");
        }
        Log.d(TAG, "initLoading() End");
    }

    private void initGazeView() {
        Log.d(TAG, "initGazeView()");
        if (mOwner != null) {
            mInflater = (LayoutInflater)mOwner.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // The gaze layout is inflated without a parent, so it is drawn only off-screen,
            // through getViewBitmap.
            mGazeRoot = (LinearLayout)mInflater.inflate(R.layout.gaze_layout, null);
            mGaze = mGazeRoot.findViewById(R.id.progressBar1);
            mGaze.setScaleX(1);
            mGaze.setScaleY(1);
            int byteCount = 0;
            // Renders 101 frames for progress 0 through 100 inclusive, so frame n shows progress n
            // and lines up with setGazePercentage's index. Frames are appended to the shared
            // static list, so a list that releaseGaze has not cleared keeps its older frames ahead
            // of these.
            for (int i=0 ; i<100+1 ;i++) {
                mGaze.setProgress(i);
                Bitmap bitmap = getViewBitmap(mGazeRoot);
                mGazeAnimation.add(bitmap);
                byteCount += bitmap.getByteCount();
            }
            // The byte total is only logged and is not added to the bitmap tally of the stub.
            Log.d(TAG,"initGazeView() mGazeAnimation byteCount = " + byteCount);
            Log.d(TAG, "initGazeView() End");
        }
    }

    private void releaseGaze() {
        Log.d(TAG,"releaseGaze()");
        // Destroy mGazeAnimation bitmaps
        mMainThreadHandler.runOnThreadAsync(new Runnable() {
            @Override
            public void run() {

                // Recycles each frame that is not already recycled, then clears the list. After
                // that, setGazePercentage and regenOverlay find an empty list and send nothing.
                for (Bitmap bitmap : mGazeAnimation) {
                    if (bitmap != null) {
                        try {
                            if (!bitmap.isRecycled()) {
                                bitmap.recycle();
                            }
                        } catch (Exception e) {
                            Log.d(TAG, "releaseGaze() e = " + e);
                        }
                    }
                }

                mGazeAnimation.clear();
            }
        });
    }

    @Override
    public void onVROverlayResume() {
        Log.d(TAG, "onVROverlayResume() Begin");
        if (mOwner == null) {
            Log.d(TAG, "onVROverlayResume() mOwner = null !?");
            return;
        }
        // The service calls are posted. The status logged inside the runnable is read when it
        // runs, not when onVROverlayResume was called.
        mMainThreadHandler.runOnThreadAsync(new Runnable() {
            @Override
            public void run() {
                Log.d(TAG, "onVROverlayResume() ActivityStatus = " + String.valueOf(mActivityStatus));
                if (mOverlayServiceManager != null) {
                    try {
                        Log.d(TAG, "onVROverlayResume() registerCallback()");
                        // The callback is registered first, so the stub is already with the
                        // service when the service is told to resume and that the client is ready.
                        registerCallback();

                        if (mConfigConnector != null) {
                            // The attribute is fetched, and a null result is logged.
                            VRConfigServiceConnector.OverlayAttribute attribute = mConfigConnector.getOverlayAttribute();
                            if (attribute == null) {
                                Log.d(TAG, "onVROverlayResume() attribute = null !?");
                            }
                        } else {
                            Log.d(TAG, "onVROverlayResume() mConfigConnector = null !?");
                        }

                        Log.d(TAG, "onVROverlayResume() onVROverlayResume()");
                        mOverlayServiceManager.onVROverlayResume();

                        Log.d(TAG,"onVROverlayResume() triggerClientReady()");
                        // This calls the service's triggerClientReady, not this class's own
                        // override below.
                        mOverlayServiceManager.triggerClientReady();
                    } catch (RemoteException e) {
                        Log.d(TAG, "onVROverlayResume() e = " + e);
                    }
                }
                Log.d(TAG, "triggerClientReady() End");
            }
        });
    }

    @Override
    public void triggerClientReady() {
        Log.d(TAG, "triggerClientReady() Begin");
        if (mOwner == null) {
            Log.d(TAG, "triggerClientReady() mOwner = null !?");
            return;
        }

        // MSAA is set from the manifest before the surface set is created; the boolean result is
        // ignored.
        setOverlayMSAAFromManifest();

        try {
            // setup EGLSurfaces
            mOverlaySurfaces = new OverlaySurfaces(mContextId);
        } catch (IllegalArgumentException e) {
            Log.e(TAG, "triggerClientReady() egl context is null !?");
        }

        mMainThreadHandler.runOnThreadAsync(new Runnable() {
            @Override
            public void run() {
                // The loading frame is sent first, then the 101 gaze frames are built, then gaze
                // frame 0 is sent; initGaze needs the list that initGazeView has just filled.
                initLoading();
                initGazeView();
                initGaze();
                // Set last, after the loading and gaze frames are built and sent.
                // getOverlaySurface and setOverlaySurfaceSize therefore serve the service only
                // once those frames exist. A pause or destroy that came meanwhile is kept.
                if (mActivityStatus != ActivityStatus.ACTIVITY_ONPAUSE
                        && mActivityStatus != ActivityStatus.ACTIVITY_ONDESTROY) {
                    mActivityStatus = ActivityStatus.ACTIVITY_ONRENDERREADY;
                }
                Log.d(TAG, "triggerClientReady() End");
            }
        });
    }

    @Override
    public void onHMDLostTracking(final boolean hmdPoseValidMc) {
        Log.d(TAG,"onHMDLostTracking() tracking = " + hmdPoseValidMc);
        if (mOwner == null) {
            Log.d(TAG, "onHMDLostTracking() mOwner = null !?");

            return;
        }
        mMainThreadHandler.runOnThreadAsync(new Runnable() {
            @Override
            public void run() {
                // True starts the loading slider, whose draw listener feeds frames to
                // nativeLoadingBitmap; false stops it. Both branches do nothing when no slider was
                // built.
                if (hmdPoseValidMc) {
                    Log.d(TAG, "onHMDLostTracking() switch to loading");
                    if (mImageSlider != null) {
                        mImageSlider.start();
                    }
                } else {
                    Log.d(TAG, "onHMDLostTracking() switch to gaze");
                    if (mImageSlider != null) {
                        mImageSlider.stop();
                    }
                }
            }
        });
    }

    /**
     * Measures the view unconstrained and returns null when either dimension is zero or less.
     * Otherwise it makes a hidden view visible, lays the view out at its measured size and draws
     * it into a new ARGB_8888 bitmap. For example, a 120 by 120 measurement gives a 57600-byte
     * bitmap.
     */
    Bitmap getViewBitmap(View v) {
        v.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        if (v.getMeasuredWidth() <= 0 || v.getMeasuredHeight() <= 0) {
            return null;
        }
        Bitmap b = Bitmap.createBitmap(v.getMeasuredWidth(), v.getMeasuredHeight(), Bitmap.Config.ARGB_8888);
        Canvas c = new Canvas(b);
        if (v.getVisibility() != View.VISIBLE) {
            v.setVisibility(View.VISIBLE);
        }
        v.layout(0, 0, v.getMeasuredWidth(), v.getMeasuredHeight());
        v.draw(c);
        return b;
    }

    /**
     * Hands the stub to the service together with a version string. It does nothing while the
     * service is not connected, and a RemoteException is only logged.
     */
    private void registerCallback() {
        if (mOverlayServiceManager != null) {
            try {
                Log.d(TAG, "registerCallback()");
                mOverlayServiceManager.registerCallbackVersion("3.1.1", mOverlayActivityCallback);
            } catch (RemoteException e) {
                Log.d(TAG, "registerCallback() e = " + e);
            }
        }
    }
}
