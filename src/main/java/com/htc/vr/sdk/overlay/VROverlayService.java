/*
 * Runs as a base Android service that binds to a remote overlay service manager in another
 * package, registers a binder event callback with it, and renders a subclass's views into frames
 * for the VR activity. Remote callbacks arrive on binder threads; lifecycle ones are re-posted to
 * the main thread and run under mLock, while input ones block the binder thread until the UI
 * thread has handled them. One VROverlay, held in vrOverlay, receives the lifecycle, button and
 * ray events. sendViewBitmap draws either straight into one of two client surfaces, used
 * alternately, or into a pooled bitmap sent over the activity callback after a chain of readiness
 * checks. onCreate must run first to build the root view, window, binding and executor, and
 * onDestroy takes them down.
 */
package com.htc.vr.sdk.overlay;

import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.PixelFormat;
import android.graphics.PorterDuff;
import android.os.Build;
import android.os.DeadObjectException;
import android.os.Handler;
import android.os.IBinder;
import android.os.RemoteException;
import android.util.Log;
import android.view.Gravity;
import android.view.Surface;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;

import com.htc.vr.sdk.VREventType;
import com.htc.vr.sdk.VRInputId;
import com.htc.vr.sdk.util.BitmapUsage;
import com.htc.vr.sdk.util.CustomizeHandler;
import com.htc.vr.sdk.util.ServiceRebindableConnection;

import java.lang.reflect.Field;
import java.util.LinkedList;
import java.util.Queue;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * <h1>This is a base overlay service</h1>
 * <p>
 * This class connects to the VR overlay service manager.<br>
 * <p>The service (the service which extends the VROverlayService class) should use
 * getVROverlay() to get an overlay object.
 * </p>
 */
public abstract class VROverlayService extends Service {
	/**
	 * Floor applied to mWaitTime by setWaitTime.
	 */
	private static final int DefaultWaitTime = 15;
	/**
	 * Upper value that setWaitTime compares its argument against.
	 */
	private static final int MaxWaitTime = 120;
	/**
	 * Queue depth at which checkAndWaitVRActivityIsBusy treats the activity as full: 31 pending
	 * tasks passes, 32 makes it wait and poll again.
	 */
	private static final int VRActivityMaxTaskCount = 32;

	private final String TAG = "VROverlayService";
	/**
	 * Package and class used by getBindServiceIntent to build an explicit bind intent for the
	 * manager.
	 */
	private final String SERVICE_PACKAGE_NAME = "com.htc.vr.core.server";
	private final String SERVICE_CLASS_NAME = SERVICE_PACKAGE_NAME + ".VROverlayServiceManager";

	/**
	 * Held while the resume, pause and destroy callbacks run on the UI thread, so those three
	 * transitions never run at the same time as one another.
	 */
	private Object mLock = new Object();

	/**
	 * MethodType.Multi_Thread:<br>
	 * Check with low memory and use asynchronous drawing method.<br>
	 * <br>
	 * MethodType.UI_Thread:<br>
	 * Check with low memory and use synchronous drawing method on main(UI) thread.<br>
	 */
	enum MethodType {
		UI_Thread, Multi_Thread,
	}

	/**
	 * Lets the anonymous callback and listener classes call the service's overridable methods by
	 * an explicit reference.
	 */
	VROverlayService mSingleton = this;

	/**
	 * The single overlay returned by getVROverlay(params); null until that call and again after
	 * onDestroy, so every user checks for null first.
	 */
	VROverlay vrOverlay = null;
	/**
	 * Created in onCreate; every bitmap in the drawing path is created and recycled through it.
	 */
	BitmapUsage mBmpUsage = null;
	/**
	 * Last known activity state; written by notifyVRActivityStatus, the three lifecycle methods
	 * and onPreDrawError.
	 */
	VRActivityStatus vrActivityStatus = VRActivityStatus.ON_UNKNOWN;

	/**
	 * @hidden
	 *
	 */
	String mServiceName = getClass().getName();

	/**
	 * Non-null from connectOverlayServiceManager in onCreate until onDestroy unbinds it.
	 */
	private VROverlayServiceManagerConnection mConnection = null;

	/**
	 * Null until onServiceConnected and again after onServiceDisconnected; several readers copy it
	 * into a local first because it can be cleared between a null check and its use.
	 */
	IVROverlayServiceManager mServiceManager;

	/**
	 * Backs runOnUiThreadAsync and runOnUiThreadSync, which the event callback uses to move work
	 * off binder threads.
	 */
	CustomizeHandler mMainThreadHandler = new CustomizeHandler();
	int overlayLeft = -1;
	int overlayBottom = -1;

	/**
	 * Read only in onCreate when the executor is built, so a value set later does not resize the
	 * pool.
	 */
	private int mThreadCount = 1;
	private int mThreadCount_Limit = 5;
	ExecutorService mExecutor = null;
	/**
	 * Used both as the number of polls in the low-memory and busy checks and as the sleep in
	 * milliseconds in checkAndWaitActivityResumed.
	 */
	private int mWaitTime = 15;

	/**
	 * Starts true so that callbacks arriving before onCreate are ignored; onCreate sets it false
	 * and onDestroy sets it true again.
	 */
	boolean mServiceDestroyed = true;

	/**
	 * @hidden
	 */
	protected int mInteractionMode = 1;

	/**
	 * @hidden
	 */
	protected int mGazeTriggerType = 1;

	/**
	 * @hidden
	 */
	private int mClientVersion = 0;

	/**
	 * @hidden
	 */
	protected ViewGroup mOverlayViewRoot = null;

	/**
	 * Counts calls to addWindowManagerView; any count above 1 only logs a warning.
	 */
	private int mAddViewCount = 0;

	/**
	 * Client surfaces for the direct drawing path; null means the bitmap path is used.
	 * drawViewOnSurface indexes only 0 and 1.
	 */
	Surface[] mOverlaySurface = null;
	/**
	 * Surface to draw into next; flips 1 → 0 → 1 after each successful post.
	 */
	int mSurfaceIndex = 1;

	private Handler mFadeOutHandler;

	/**
	 * Client-version threshold that selects the button path: below it the enum-based onButton
	 * overload forwards events, at or above it the int-based one does.
	 */
	private int mNewButtonEventVersion = 2099004;

	/**
	 * Set in onCreate; drawViewOnCanvas attempts its reflection step only when this is below 28.
	 */
	private int mTargetSdkVersion = 0;

	/**
	 * Holds -99 until getServerInfo or onTrackingModeChanged stores a reported mode.
	 */
	private int mTrackingMode = -99;

	/**
	 * Registered with the manager in onServiceConnected. Resume, pause, destroy and
	 * activity-change calls are posted asynchronously; input and mode calls use runOnUiThreadSync,
	 * so the remote caller waits for them; the trigger, show/hide and tracking calls run directly
	 * on the binder thread.
	 */
	IVROverlayEventCallback mOverlayEventCallback = new IVROverlayEventCallback.Stub() {
		@Override
		public void onVROverlayResume() throws RemoteException {
			Log.d(TAG, "onVROverlayResume()");
			runOnUiThreadAsync(new Runnable() {
				@Override
				public void run() {
					// Checked again inside the runnable because the service can be destroyed
					// between posting and running.
					if (!isDestroyed()) {
						synchronized (mLock) {
							mSingleton._onVROverlayResume();
						}
					}
				}
			});
		}

		@Override
		public void onVROverlayPause() throws RemoteException {
			Log.d(TAG, "onVROverlayPause()");
			runOnUiThreadAsync(new Runnable() {
				@Override
				public void run() {
					if (!isDestroyed()) {
						synchronized (mLock) {
							mSingleton.onVROverlayPause();
						}
					}
				}
			});
		}

		@Override
		public void onVROverlayDestroy() throws RemoteException {
			Log.d(TAG, "onVROverlayDestroy()");
			runOnUiThreadAsync(new Runnable() {
				@Override
				public void run() {
					if (!isDestroyed()) {
						synchronized (mLock) {
							mSingleton.onVROverlayDestroy();
						}
					}
				}
			});
		}

		@Deprecated
		@Override
		public boolean isDashboardTab() throws RemoteException {
			// Returns false for every call.
			return false;
		}

		@Override
		public void onVRActivityChanged() throws RemoteException {
			Log.d(TAG, "onVRActivityChanged()");
			runOnUiThreadAsync(new Runnable() {
				@Override
				public void run() {
					if (!isDestroyed()) {
						mSingleton.onVRActivityChanged();
					}
				}
			});
		}

		@Deprecated
		@Override
		public void onButtonEvent(final VREventType type, final VRInputId inputId) throws RemoteException {
			// Checked only before posting; the runnable itself does not recheck.
			if (!isDestroyed()) {
				runOnUiThreadSync(new Runnable() {
					@Override
					public void run() {
						mSingleton.onButton(type, inputId);
					}
				});
			}
		}

		@Deprecated
		@Override
		public void onButtonDeviceEvent(final VREventType type, final VRInputId inputId, final int deviceIndex)
				throws RemoteException {
			Log.d(TAG, "onButtonDeviceEvent type = " + type + " inputId = " + inputId + " deviceIndex = " + deviceIndex);
			if (!isDestroyed()) {
				runOnUiThreadSync(new Runnable() {
					@Override
					public void run() {
						// The enum overload forwards a converted event only when mClientVersion is
						// below the threshold.
						mSingleton.onButton(type, inputId, deviceIndex);

						// With the base implementations, the int overload called here returns
						// early at the same version check, so only the call above reaches
						// vrOverlay unless a subclass overrides the int overload.
						if(mClientVersion < mNewButtonEventVersion) {
							int event_type = VRTypes.getNewEventType(type.getValue());
							mSingleton.onButton(event_type, inputId.getValue(), deviceIndex);
						}
					}
				});
			}
		}

		@Override
		public void onReceiveEvent(final int type, final int inputId, final int deviceIndex) throws RemoteException {
			Log.d(TAG, "onReceiveEvent type = " + type + " inputId = " + inputId + " deviceIndex = " + deviceIndex);
			if (!isDestroyed()) {
				runOnUiThreadSync(new Runnable() {
					@Override
					public void run() {
						// With the base implementation this reaches vrOverlay only when
						// mClientVersion is at or above mNewButtonEventVersion; mClientVersion is
						// 0 until the first resume, so events before that are dropped with a log.
						mSingleton.onButton(type, inputId, deviceIndex);
					}
				});
			}
		}

		@Override
		public void onRayEvent(final int id, final float x, final float y, final int deviceIndex)
				throws RemoteException {
			if (!isDestroyed()) {
				runOnUiThreadSync(new Runnable() {
					@Override
					public void run() {
						mSingleton.onRayEvent(id, x, y, deviceIndex);
					}
				});
			}
		}

		@Override
		public void onInteractionModeChange(final int mode) throws RemoteException {
			Log.d(TAG, "onInteractionModeChange");
			if (!isDestroyed()) {
				runOnUiThreadSync(new Runnable() {
					@Override
					public void run() {
						mSingleton.onInteractionModeChange(mode);
					}
				});
			}
		}

		@Override
		public void onGazeTriggerChange(final int mode) throws RemoteException {
			if (!isDestroyed()) {
				runOnUiThreadSync(new Runnable() {
					@Override
					public void run() {
						mSingleton.onGazeTriggerChange(mode);
					}
				});
			}
		}

		@Override
		public void onOverlayShow(int overlayId) throws RemoteException {
			if (!isDestroyed()) {
				Log.d(TAG, "VROverlayService::onOverlayShow(int overlayId) overlayId=" + overlayId);
			}
		}

		@Override
		public void onOverlayDismiss(int overlayId) throws RemoteException {
			if (!isDestroyed()) {
				Log.d(TAG, "VROverlayService::onOverlayDismiss(int overlayId) overlayId=" + overlayId);
			}
		}

		@Override
		public void onTrigger(final int id) throws RemoteException {
			if (!isDestroyed()) {
				// Runs on the binder thread without posting.
				mSingleton.onTrigger(id);
			}
		}

		@Override
		public void onDisable(final int id) throws RemoteException {
			if (!isDestroyed()) {
				mSingleton.onDisable(id);
			}
		}

		@Override
		public int getVROverlayId() throws RemoteException {
			// Reports -1 when no overlay has been created yet.
			int result = -1;
			VROverlay overlay = getVROverlay();
			if (overlay != null) {
				result = overlay.getOverlayId();
			}
			return result;
		}

		@Override
		public void onDefaultTriggerIdChanged(VRInputId inputId) throws RemoteException {
			Log.d(TAG, "onDefaultTriggerIdChanged inputId = " + inputId);
			// Errors thrown by the overlay are logged and not passed back to the remote caller.
			if (!isDestroyed() && vrOverlay != null) {
				try {
					vrOverlay.onDefaultTriggerIdChanged(inputId);
				} catch (Exception e) {
					Log.d(TAG, "onDefaultTriggerIdChanged e = " + e);
				}
			}
		}

		@Override
		public void notifyServerShow() throws RuntimeException {
			Log.d(TAG, "notifyServerShow() " + mServiceName);
			// Called without an isDestroyed check, directly on the binder thread.
			mSingleton.onServerShow();
		}

		@Override
		public void notifyServerHide() throws RuntimeException {
			Log.d(TAG, "notifyServerHide() " + mServiceName);
			mSingleton.onServerHide();
		}

		@Override
		public void onTrackingModeChanged(int mode) throws RuntimeException {
			Log.d(TAG, "onTrackingModeChanged() mServiceName = " + mServiceName + " mode = " + mode);
			// Stored before dispatch, so getTrackingMode called from a subclass override already
			// returns the new mode.
			mTrackingMode = mode;
			mSingleton.onTrackingModeChanged(mode);
		}
	};

	/**
	 * Re-measures the view unconstrained and compares the result with its previous layout size;
	 * only a changed, non-zero size is reported. Example: old bounds 0..200 by 0..100 and a
	 * measure of 240x100 calls vrOverlay.onLayoutChange(240, 100); a measure of 200x100 reports
	 * nothing.
	 */
	private View.OnLayoutChangeListener mOnLayoutChangeListener = new View.OnLayoutChangeListener() {
		@Override
		public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop,
				int oldRight, int oldBottom) {
			int oldWidth = oldRight - oldLeft;
			int oldHeight = oldBottom - oldTop;
			v.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
					View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
			if (v.getMeasuredWidth() != oldWidth || v.getMeasuredHeight() != oldHeight) {
				if (vrOverlay != null && v.getMeasuredWidth() != 0 && v.getMeasuredHeight() != 0) {
					vrOverlay.onLayoutChange(v.getMeasuredWidth(), v.getMeasuredHeight());
				} else {
					Log.w(TAG, "onLayoutChange() something wrong!, vrOverlay = " + vrOverlay + ", width = "
							+ v.getMeasuredWidth() + " height = " + v.getMeasuredHeight());
				}
			}
		}
	};

	/**
	 * Reacts to the manager's process dying: unless already destroyed, it tears down the overlay
	 * state and stops this service.
	 */
	class ServiceManagerOnBinderDiedListener implements ServiceRebindableConnection.OnBinderDiedListener {
		@Override
		public void binderDied() {
			Log.d(TAG, "VROverlayServiceManager binderDied() mServiceName = " + mServiceName);
			if (!isDestroyed()) {
				Log.d(TAG, "VROverlayServiceManager binderDied() stopSelf");
				// Called directly on the notifying thread, without posting and without mLock.
				mSingleton.onVROverlayDestroy();
				mSingleton.stopSelf();
			}
		}
	}

	class VROverlayServiceManagerConnection extends ServiceRebindableConnection {
		public VROverlayServiceManagerConnection() {
			super("VROverlayServiceManagerConnection");
		}

		@Override
		public void onServiceConnected(ComponentName className, IBinder boundService) {
			// Registration comes first so the manager can deliver events; the status replay then
			// brings the service in line with the current activity state. An exception in any step
			// skips the remaining steps, but mServiceManager stays set.
			mServiceManager = IVROverlayServiceManager.Stub.asInterface(boundService);
			try {
				Log.d(TAG, "onServiceConnected() mServiceName = " + mServiceName);
				mServiceManager.registerEventCallback(mServiceName, mOverlayEventCallback);
				onVROverlayPreResume();
				notifyVRActivityStatus();
			} catch (Exception e) {
				Log.d(TAG, "onServiceConnected() e = " + e);
			}
			Log.d(TAG, "onServiceConnected() connected mServiceManager = " + mServiceManager);
		}

		@Override
		public void onServiceDisconnected(ComponentName className) {
			// Later readers treat a null manager as unavailable or, in isCurrentVRActivityDied, as
			// a dead activity.
			mServiceManager = null;
			Log.d(TAG, "onServiceDisconnected() disconnected mServiceManager = " + mServiceManager);
		}

		/**
		 * @hidden
		 *
		 */
		@Override
		protected Intent getBindServiceIntent() {
			return new Intent().setClassName(SERVICE_PACKAGE_NAME, SERVICE_CLASS_NAME);
		}

		@Override
		protected Context getContext() {
			return VROverlayService.this;
		}
	}

	private ServiceManagerOnBinderDiedListener mServiceManagerOnBinderDiedListener = new ServiceManagerOnBinderDiedListener();

	// ------------------------------------------------------------
	/**
	 * @hidden
	 *
	 */
	protected VROverlayService() {
		super();
		Log.i(TAG, "(VROverlayService) mServiceName = " + mServiceName);
	}

	/**
	 * Queries the manager for the activity state and replays the matching lifecycle method
	 * directly. A RemoteException gives ON_UNKNOWN, which dispatches nothing. It runs without
	 * mLock and relies on mServiceManager having just been set.
	 */
	private void notifyVRActivityStatus() {
		try {
			vrActivityStatus = mServiceManager.getVRActivityStatus();
		} catch (RemoteException e) {
			vrActivityStatus = VRActivityStatus.ON_UNKNOWN;
		}
		Log.d(TAG, "notifyVRActivityStatus() vrActivityStatus = " + vrActivityStatus);
		if (vrActivityStatus == VRActivityStatus.ON_RESUME) {
			Log.d(TAG, "notifyVRActivityStatus() onVROverlayResume()");
			_onVROverlayResume();
			Log.d(TAG, "notifyVRActivityStatus() onVROverlayResume() End");
		} else if (vrActivityStatus == VRActivityStatus.ON_PAUSE) {
			onVROverlayPause();
		} else if (vrActivityStatus == VRActivityStatus.ON_DESTROYED) {
			onVROverlayDestroy();
		}
	}

	@Override
	public void onCreate() {
		super.onCreate();
		mTargetSdkVersion = getApplicationContext().getApplicationInfo().targetSdkVersion;
		// Marked live before the window and binding are set up, so callbacks from the new
		// connection are not ignored.
		mServiceDestroyed = false;
		Log.d(TAG, "onCreate() mServiceName = " + mServiceName + " VR_VERSION = 3.1.1");

		mOverlayViewRoot = new FrameLayout(this);
		// The listener is attached before the view is added to the window, so the first layout is
		// already reported.
		mOverlayViewRoot.addOnLayoutChangeListener(mOnLayoutChangeListener);
		// On failure it retries once after a 4-second sleep on the calling thread; a second
		// failure is only logged and the service carries on without a window.
		if(!addWindowManagerView()) {
			Log.d(TAG, "onCreate() addWindowManagerView failed, wait 4 seconds then add again.");
			try {
				Thread.sleep(4000);
			} catch (Exception e) {
				Log.d(TAG, "onCreate() e = " + e);
			}
			if(!addWindowManagerView()) {
				Log.e(TAG, "onCreate() workaround failed!");
			}
		}
		// Binding happens after the root view exists because the connection's callbacks can reach
		// code that uses it.
		connectOverlayServiceManager();

		// Fraction passed to the bitmap pool at construction.
		float usePercentBitmapPool = 0.15F;
		mBmpUsage = new BitmapUsage(usePercentBitmapPool);
		// With the default count of 1, all asynchronous draws run one after another on a single
		// worker.
		if (mThreadCount == 1) {
			mExecutor = Executors.newSingleThreadExecutor();
		} else {
			mExecutor = Executors.newFixedThreadPool(mThreadCount);
		}
	}

	/**
	 * See android.app.Service for detail usage.
	 * @param intent
	 * @return
	 * It always returns null.
	 */
	@Override
	public IBinder onBind(Intent intent) {
		Log.d(TAG, "onBind()");
		// Returns null for every intent, so other components cannot bind here; all traffic goes
		// through the manager connection.
		return null;
	}

	/**
	 * @hidden
	 *
	 */
	@Override
	public boolean onUnbind(Intent intent) {
		Log.d(TAG, "onUnbind()");
		return super.onUnbind(intent);
	}

	@Override
	public void onDestroy() {
		Log.d(TAG, "onDestroy() mServiceName = " + mServiceName);
		super.onDestroy();
		// Teardown order: detach the window view, mark destroyed so posted callbacks become
		// no-ops, stop accepting executor tasks, unbind, then destroy and delete the overlay.
		mOverlayViewRoot.removeOnLayoutChangeListener(mOnLayoutChangeListener);
		removeWindowManagerView();
		mServiceDestroyed = true;
		// shutdown() stops new submissions but lets tasks already queued finish.
		mExecutor.shutdown();
		if (mConnection != null) {
			mConnection.unbindService();
			mConnection = null;
		}
		if (vrOverlay != null) {
			vrOverlay.onDestroy();
			vrOverlay.delOverlay();
		}
		vrOverlay = null;
	}

	/**
	 * This can be overridden to reset all VROverlay data to initial state.<br>
	 * It is called when the service manager is connected, before the
	 * current VR activity status is dispatched.<br>
	 */
	protected void onVROverlayPreResume() {
		Log.d(TAG, "onVROverlayPreResume() mServiceName = " + mServiceName);
	}

	/**
	 * Do _onVROverlayResume before onVROverlayResume.<br>
	 * It works as transparent. The content in the method will be performed. The
	 * content in subclass will call after it.<br>
	 */
	private void _onVROverlayResume() {
		// Order matters: client and server info are refreshed before the overlay and the subclass
		// hook run, so they see the current mClientVersion, modes and tracking mode; the error
		// queue is cleared so stale async errors don't fail the first draw.
		Log.d(TAG, "onVROverlayResume() mServiceName = " + mServiceName);
		getClientInfo(); // Get the client's version in this time.
		getServerInfo();
		forceGCBitmaps();
		if (vrOverlay != null) {
			vrOverlay.onVROverlayResume();
		}
		mErrorVRActQueue.clear();
		vrActivityStatus = VRActivityStatus.ON_RESUME;
		onVROverlayResume();
	}

	/**
	 * This method is called when the Overlay Service is resumed.<br>
	 * This is necessary to draw the view or register to an Event at the right
	 * time<br>
	 *
	 * It cannot do heavy task in this method, because this method would be
	 * executed on the UI thread. <br>
	 */
	protected void onVROverlayResume() {
	}

	/**
	 * This method is called when the Overlay Service is paused.<br>
	 * This is the best place to release some resources
	 */
	protected void onVROverlayPause() {
		Log.d(TAG, "onVROverlayPause() mServiceName = " + mServiceName);
		// Dropping the surfaces switches sendViewBitmap to the bitmap path until
		// getVROverlay(params) fetches surfaces again.
		mOverlaySurface = null;
		if (vrOverlay != null) {
			vrOverlay.onVROverlayPause();
		}
		// Resetting to 0 makes button events take the older enum path until the next resume
		// re-reads the client version.
		mClientVersion = 0;
		vrActivityStatus = VRActivityStatus.ON_PAUSE;
	}

	// ------------------------------------------------------------

	/**
	 * This method is called when the Overlay Service is destroyed.<br>
	 * This is the best place to release some resources
	 */
	protected void onVROverlayDestroy() {
		Log.d(TAG, "onVROverlayDestroy() mServiceName = " + mServiceName);
		// Subclasses that override this need to call super so the overlay is notified and the
		// status is recorded.
		if (vrOverlay != null) {
			vrOverlay.onVROverlayDestroy();
		}
		vrActivityStatus = VRActivityStatus.ON_DESTROYED;
	}

	private void onVRActivityChanged() {
		Log.d(TAG, "onVRActivityChanged()");
	}

	// ------------------------------------------------------------
	/**
	 * @hidden
	 *
	 * @param type
	 * @param inputId
	 */
	@Deprecated
	protected void onButton(VREventType type, VRInputId inputId) {
		if (vrOverlay != null) {
			try {
				vrOverlay.onButtonEvent(type, inputId);
			} catch (Exception e) {
				Log.d(TAG, "onButtonEvent e = " + e);
			}
		}
	}

	/**
	 * @hidden
	 *
	 * @param type
	 * @param inputId
	 * @param deviceIndex
	 */
	@Deprecated
	protected void onButton(VREventType type, VRInputId inputId, int deviceIndex) {
		// The enum overload returns for clients at or above the threshold; those are served by the
		// int overload.
		if(mClientVersion >= mNewButtonEventVersion) {
			Log.d(TAG, "onButton() Newer than " + mNewButtonEventVersion + ", go newer method");
			return;
		}
		if (vrOverlay != null) {
			int event_type = VRTypes.getNewEventType(type.getValue());
			try {
				vrOverlay.onButtonEvent(event_type, inputId.getValue(), deviceIndex);
			} catch (Exception e) {
				Log.d(TAG, "onButtonEvent e = " + e);
			}
		}
	}

	/**
	 * @hidden
	 *
	 * @param type
	 * @param inputId
	 * @param deviceIndex
	 */
	protected void onButton(int type, int inputId, int deviceIndex) {
		// The int overload returns for clients below the threshold; those are served by the enum
		// overload.
		if(mClientVersion < mNewButtonEventVersion) {
			Log.d(TAG, "onButton() Older than " + mNewButtonEventVersion + ", go older method");
			return;
		}
		if (vrOverlay != null) {
			try {
				vrOverlay.onButtonEvent(type, inputId, deviceIndex);
			} catch (Exception e) {
				Log.d(TAG, "onButtonEvent e = " + e);
			}
		}
	}

	/**
	 * @hidden
	 *
	 * @param id
	 * @param x
	 * @param y
	 * @param deviceIndex
	 */
	protected void onRayEvent(int id, float x, float y, int deviceIndex) {
		if (vrOverlay != null) {
			try {
				vrOverlay.onRayEvent(id, x, y, deviceIndex);
			} catch (Exception e) {
				Log.d(TAG, "onRayEvent e = " + e);
			}
		}
	}

	/**
	 * This method is called when the user changes interaction mode.
	 * @param mode - Interaction mode.
	 */
	protected void onInteractionModeChange(int mode) {
		Log.d(TAG, "onInteractionModeChange(), mode = " + mode);
		mInteractionMode = mode;
	}

	/**
	 * @hidden
	 *
	 * @param mode
	 */
	protected void onGazeTriggerChange(int mode) {
		Log.d(TAG, "onGazeTriggerChange(), mode = " + mode);
		mGazeTriggerType = mode;
	}

	private void onTrigger(int id) {
	}

	private void onDisable(int id) {
	}

	/**
	 * @hidden
	 *
	 */
	protected void onServerShow() {
		Log.d(TAG, "onServerShow()");
	}

	/**
	 * @hidden
	 *
	 */
	protected void onServerHide() {
		Log.d(TAG, "onServerHide()");
	}

	/**
	 * @hidden
	 *
	 */
	protected void onTrackingModeChanged(int mode) {
	}

	/**
	 * @hidden
	 *
	 * @param error
	 */
	protected void onPreDrawError(VROverlayError error) {
		Log.d(TAG, "onPreDrawError() mServiceName = " + mServiceName + ",  onPreDrawError() error =" + error);
		// The status is reset first, so a null manager or a failed query leaves it ON_UNKNOWN;
		// nothing is dispatched from here.
		vrActivityStatus = VRActivityStatus.ON_UNKNOWN;
		try {
			if (mServiceManager != null) {
				vrActivityStatus = mServiceManager.getVRActivityStatus();
			}
		} catch (Exception e) {
			Log.d(TAG, "onPreDrawError() e = " + e);
		}
		Log.d(TAG, "onPreDrawError() mServiceName = " + mServiceName + ", vrActivityStatus =" + vrActivityStatus);
	}

	// ------------------------------------------------------------

	/**
	 * @hidden
	 *
	 */
	private void getClientInfo() {
		// Returns without changes when there is no manager or callback. The modes are reset to 1
		// before the remote reads, so a failure partway leaves defaults for the fields not yet
		// read, while mClientVersion keeps its previous value.
		IVROverlayActivityCallback callback = getActivityCallback(mServiceManager);
		if (callback == null || mServiceManager == null) {
			return;
		}

		mSingleton.mInteractionMode = 1;
		mSingleton.mGazeTriggerType = 1;

		try {
			mSingleton.mInteractionMode = callback.getInteractionMode();
			mSingleton.mGazeTriggerType = callback.getGazeTriggerType();
			mSingleton.mClientVersion = mServiceManager.getClientVersion();

			Log.i(TAG, "getClientInfo() mServiceName = " + mServiceName + " mClientVersion = " + mSingleton.mClientVersion + " mInteractionMode = "
					+ mSingleton.mInteractionMode + " mSingleton.mGazeTriggerType = " + mSingleton.mGazeTriggerType);
		} catch (Exception e) {
			Log.d(TAG, "getClientInfo, e = " + e);
		}
	}

	/**
	 * @hidden
	 *
	 */
	private void getServerInfo() {
		if (mServiceManager == null) {
			return;
		}

		try {
			// A failed query keeps the previous tracking mode.
			mTrackingMode = mServiceManager.getTrackingMode();
		} catch (Exception e) {
			Log.d(TAG, "getServerInfo() e = " + e);
		}

		Log.d(TAG, "getServerInfo() mTrackingMode = " + mTrackingMode);
	}

	/**
	 * @hidden
	 *
	 */
	ViewGroup getOverlayViewRoot() {
		return mOverlayViewRoot;
	}

	/**
	 * @hidden
	 */
	protected int getTrackingMode() {
		return mTrackingMode;
	}

	// ------------------------------------------------------------

	/**
	 * This method is used to return a designated VROverlay type.
	 *
	 * @param params Providing some parameter like VROverlayType.
	 *
	 * @return	designated Overlay object according to params.<br>
	 */
	protected VROverlay getVROverlay(VROverlayParams params) {
		Log.d(TAG, "getVROverlay() mServiceName =  " + mServiceName);
		// A null params or type returns null and leaves vrOverlay unchanged.
		if (params == null || params.getVROverlayType() == null) {
			return null;
		}

		// The same overlay object is reused while the requested type matches; a different type
		// deletes the old overlay and creates a new one through the factory.
		if (vrOverlay == null) {
			Log.d(TAG, "getVROverlay() new type");
			vrOverlay = VROverlayFactory.getOverlay(params, mServiceManager, this);
		} else {
			if (vrOverlay.getParams().getVROverlayType().getType() != params.getVROverlayType().getType()) {
				Log.d(TAG, "getVROverlay() type changed");
				vrOverlay.delOverlay();
				vrOverlay = VROverlayFactory.getOverlay(params, mServiceManager, this);
			}
		}

		// Every call deletes and regenerates the overlay, then asks the activity for surfaces
		// bound to its id.
		if (vrOverlay != null) {
			vrOverlay.delOverlay();
			vrOverlay.genOverlay();
			Log.d(TAG, "getVROverlay() genOverlay =  " + vrOverlay.getOverlayId());
			IVROverlayActivityCallback callback = getActivityCallback(mServiceManager);
			// Without a callback, mOverlaySurface keeps whatever value it had before this call.
			if (callback != null) {
				try {
					mOverlaySurface = callback.getOverlaySurface(vrOverlay.getOverlayId());
					// An empty array is treated like null, so drawing falls back to bitmaps.
					if (mOverlaySurface != null && mOverlaySurface.length == 0) {
						mOverlaySurface = null;
					}
					if (mOverlaySurface != null) {
						Log.d(TAG, "getVROverlay() Using EGLImage, mOverlaySurface.length = " + mOverlaySurface.length);
					} else {
						Log.d(TAG, "getVROverlay() Using Bitmap");
					}
				} catch (Exception e) {
					mOverlaySurface = null;
					Log.d(TAG, "getVROverlay() e = " + e + " Using Bitmap");
				}
			}
		}

		Log.d(TAG, "getVROverlay() vrOverlay =  " + vrOverlay);

		return vrOverlay;
	}

	/**
	 * This method returns a designated VROverlay type.
	 * @return	designated VROverlay object.<br>
	 */
	protected VROverlay getVROverlay() {
		return vrOverlay;
	}

	/**
	 * @hidden
	 *
	 * @return
	 */
	protected VROverlayError triggerRecenter() {
		// Stays RequestFailed when there is no callback or the remote call throws.
		VROverlayError result = VROverlayError.RequestFailed;
		IVROverlayActivityCallback callback = getActivityCallback(mServiceManager);

		if (callback != null) {
			try {
				result = callback.triggerRecenter();
			} catch (Exception e) {
				Log.d(TAG, "triggerRecenter() e = " + e);
			}
		}
		return result;
	}

	protected VROverlayError setShowShadow(boolean bShow) {
		Log.d(TAG, "setShowShadow");
		VROverlayError result = VROverlayError.RequestFailed;
		if (vrOverlay != null) {
			IVROverlayActivityCallback callback = getActivityCallback(mServiceManager);

			if (callback != null) {
				try {
					// Stays RequestFailed when no overlay exists yet.
					result = callback.setShowShadow(vrOverlay.overlayId, bShow);
				} catch (Exception e) {
					Log.d(TAG, "setShowShadow() e = " + e);
				}
			}
		}
		return result;
	}

	/**
	 * This method is to execute a Runnable on the specific thread asynchronously.<br>
	 * If the Runnable was pushed in the Queue, the method will return immediately.<br>
	 *
	 * @param runnable
	 */
	protected void runOnUiThreadAsync(Runnable runnable) {
		// Delegates to the handler; nothing here waits for the runnable to finish.
		mMainThreadHandler.runOnThreadAsync(runnable);
	}

	/**
	 * This method is to execute a Runnable on the specific thread asynchronously.<br>
	 * If the Runnable was pushed in the Queue, the method will return immediately.<br>
	 *
	 * @param runnable
	 * @param delayMillis postpone the runnable to be run in x milliseconds.
	 */
	protected void runOnUiThreadAsync(Runnable runnable, long delayMillis) {
		// Only this delayed overload logs the request.
		Log.d(TAG, "runOnUiThreadAsync() runnable = " + runnable + " delayMillis = " + delayMillis);
		mMainThreadHandler.runOnThreadAsync(runnable, delayMillis);
	}

	/**
	 * This method is to execute a Runnable on the specific thread, making sure it is finished before the call will return.
	 * @param runnable
	 */
	protected void runOnUiThreadSync(Runnable runnable) {
		// Blocks the caller until the runnable has run on the handler's thread.
		mMainThreadHandler.runOnThreadSync(runnable);
	}

	// ------------------------------------------------------------
	void forceGCBitmaps() {
		// Collect, run pending finalizers, then collect again so objects released by finalizers in
		// the first pass can be reclaimed; called on every resume and after a failed bitmap
		// allocation.
		System.gc();
		System.runFinalization();
		System.gc();
	}

	private VROverlayError drawViewOnCanvas(View view, Canvas canvas) {
		VROverlayError result;
		if (view == null || canvas == null) {
			result = VROverlayError.InvalidView;
		} else {
			// Reflection on the hidden fields is attempted only for a target SDK below 28; any
			// exception, such as a missing field, is logged and drawing continues.
			if (mTargetSdkVersion < 28) {
				try {
					Field mAttachInfo = View.class.getDeclaredField("mAttachInfo");
					mAttachInfo.setAccessible(true);
					Object attachInfo = mAttachInfo.get(view);

					if (attachInfo != null) {
						Field mIgnoreDirtyState = attachInfo.getClass().getDeclaredField("mIgnoreDirtyState");
						mIgnoreDirtyState.setAccessible(true);
						mIgnoreDirtyState.setBoolean(attachInfo, true);
					}
				} catch (Exception e) {
					Log.d(TAG, "drawViewOnCanvas() e = " + e);
				}
			}

			// Make sure the View is visible
			if (view.getVisibility() != View.VISIBLE) {
				view.setVisibility(View.VISIBLE);
			}
			// Lays out from the measured size, so callers must measure first; both callers do.
			view.layout(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());
			view.draw(canvas);
			result = VROverlayError.None;
		}

		return result;
	}

	/**
	 * Draws into the surface at mSurfaceIndex: lock, clear to transparent, draw, post, then flip
	 * the index. Example: starting at 1, the first frame goes to surface 1 and the next to surface
	 * 0. A failed lock or post returns InvalidView and leaves the index as it was.
	 */
	private VROverlayError drawViewOnSurface(View view) {
		VROverlayError result = VROverlayError.InvalidView;
		do {
			if (view == null || mOverlaySurface == null) {
				break;
			}
			view.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
					View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
			if (view.getMeasuredWidth() <= 0 && view.getMeasuredHeight() <= 0) {
				break;
			}
			Canvas canvas = null;
			try {
				canvas = mOverlaySurface[mSurfaceIndex].lockCanvas(null);
			} catch (Exception e) {
				Log.w(TAG, "drawViewOnSurface() lockCanvas e = " + e);
				break;
			}
			canvas.drawColor(0, PorterDuff.Mode.CLEAR);
			result = drawViewOnCanvas(view, canvas);
			if (result == VROverlayError.None) {
				try {
					mOverlaySurface[mSurfaceIndex].unlockCanvasAndPost(canvas);
				} catch (Exception e) {
					Log.w(TAG, "drawViewOnSurface() unlockCanvasAndPost e = " + e);
					result = VROverlayError.InvalidView;
					break;
				}
				mSurfaceIndex = (mSurfaceIndex == 0) ? 1 : 0;
			}
		} while (false);
		return result;
	}

	/**
	 * Measures the view unconstrained and returns null when either side is zero or negative. At
	 * ARGB_8888 each pixel takes 4 bytes, so a 400x300 view needs 480,000 bytes. A failed
	 * allocation triggers a GC and returns null. The caller owns a returned bitmap and must
	 * release it through recycleBitmap.
	 */
	Bitmap getViewBitmap(View view) {
		Bitmap bitmap = null;
		Canvas canvas;
		VROverlayError result = VROverlayError.InvalidView;

		view.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
				View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
		if (view.getMeasuredWidth() <= 0 || view.getMeasuredHeight() <= 0) {
			return null;
		}

		try {
			bitmap = createBitmap(view.getMeasuredWidth(), view.getMeasuredHeight(), Bitmap.Config.ARGB_8888);
		} catch (OutOfMemoryError e) {
			Log.d(TAG, "getViewBitmap() createBitmap() e =  " + e);
			bitmap = null;
			forceGCBitmaps();
			return null;
		}

		canvas = new Canvas(bitmap);

		result = drawViewOnCanvas(view, canvas);

		if (result != VROverlayError.None) {
			bitmap.recycle();
			bitmap = null;
			return null;
		}

		return bitmap;
	}

	/**
	 * Returns null when there is no manager or the remote call fails; every caller checks for
	 * null.
	 */
	IVROverlayActivityCallback getActivityCallback(IVROverlayServiceManager serviceManager) {
		IVROverlayActivityCallback callback = null;
		if (serviceManager == null) {
			Log.d(TAG, "getActivityCallback() serviceManager = null.");
		} else {
			try {
				callback = serviceManager.getActivityCallback();
			} catch (Exception e) {
				Log.d(TAG, "getActivityCallback() e = " + e);
			}
		}
		return callback;
	}

	// ------------------------------------------------------------
	void notifyVRActivityDied(Exception re) {
		// Maps the exception to an error code and then reports it.
		VROverlayError result = handleRemoteException(re);
		notifyVRActivityDied(result);
	}

	/**
	 * Only a DeadObjectException result is reported to the manager; every other result is ignored.
	 * The manager is copied first because the field can be cleared concurrently.
	 */
	void notifyVRActivityDied(VROverlayError result) {
		IVROverlayServiceManager serviceManager = mServiceManager;
		do {
			if(serviceManager == null) {
				Log.d(TAG, "notifyVRActivityDied() serviceManager is null.");
				break;
			}

			if (result != VROverlayError.DeadObjectException) {
				break;
			}

			try {
				serviceManager.notifyActivityCallbackDied();
			} catch (RemoteException e) {
				Log.d(TAG, "notifyVRActivityDied() e = " + e);
			}
		} while (false);
	}

	/**
	 * Any exception other than DeadObjectException, including a non-remote one, maps to
	 * RemoteException.
	 */
	VROverlayError handleRemoteException(Exception re) {
		VROverlayError result;
		if (re instanceof DeadObjectException) {
			result = VROverlayError.DeadObjectException;
		} else {
			result = VROverlayError.RemoteException;
		}
		return result;
	}

	/**
	 * Polls isLowMemory up to mWaitTime times, 1 ms apart, and stops as soon as it returns false,
	 * giving None. If every poll returns true, or mWaitTime is 0, the result is OnLowMemory.
	 * Example: with 15 polls, true three times and then false gives None after about 3 ms. A
	 * remote failure returns the mapped error at once and reports a dead activity.
	 */
	VROverlayError checkLowMemory(IVROverlayActivityCallback callback) {
		VROverlayError result;
		boolean memAvailable = true;
		for (int i = 0; i < mWaitTime; i++) {
			try {
				memAvailable = callback.isLowMemory();
			} catch (Exception e) {
				Log.d(TAG, "IVROverlayActivityCallback isLowMemory() e = " + e);
				result = handleRemoteException(e);
				notifyVRActivityDied(result);
				return result;
			}
			if (memAvailable == false) {
				break;
			}

			try {
				Thread.sleep(1);
			} catch (InterruptedException e) {
				Log.d(TAG, "IVROverlayActivityCallback checkLowMemory() e = " + e);
			}
		}

		if (memAvailable) {
			result = VROverlayError.OnLowMemory;
		} else {
			result = VROverlayError.None;
		}
		return result;
	}

	/**
	 * Checks once and, if the activity is not resumed, sleeps mWaitTime milliseconds once; the
	 * outcome is not returned, so isClientReady checks for death right after.
	 */
	void checkAndWaitActivityResumed(IVROverlayActivityCallback callback) {
		boolean isActivityResumed = checkActivityResumed(callback);
		if (isActivityResumed == false) {
			try {
				Thread.sleep(mWaitTime);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
	}

	VROverlayError checkAndWaitBitmapUsage() {
		return mBmpUsage.checkAndWaitBitmapUsage();
	}

	/**
	 * Errors produced by asynchronous draws, returned one per later Multi_Thread call; cleared on
	 * resume and whenever the activity is found destroyed.
	 */
	private Queue<VROverlayError> mErrorVRActQueue = new LinkedList<VROverlayError>();

	/**
	 * Returns UI_Thread for any callback, so sendViewBitmap takes its synchronous branch.
	 */
	MethodType getMethodType(IVROverlayActivityCallback callback) {
		return MethodType.UI_Thread;
	}

	/**
	 * Checks the manager's death flag before querying the activity; a destroyed activity also
	 * clears the given error queue and yields OverlayUnavailable.
	 */
	VROverlayError checkActivityDestroyed(IVROverlayActivityCallback callback, Queue<VROverlayError> errQueue) {
		VROverlayError result = VROverlayError.None;
		do {
			if (isCurrentVRActivityDied()) {
				result = VROverlayError.DeadObjectException;
				break;
			}
			boolean isActDestroyed;
			try {
				isActDestroyed = callback.isActivityDestroyed();
			} catch (Exception e) {
				Log.d(TAG, "isActivityDestroyed() e = " + e);
				result = handleRemoteException(e);
				notifyVRActivityDied(result);
				break;
			}
			if (isActDestroyed) {
				errQueue.clear();
				result = VROverlayError.OverlayUnavailable;
				Log.d(TAG, "it is ActivityDestroyed.");
				break;
			}
		} while (false);
		return result;
	}
	// ------------------------------------------------------------

	private void connectOverlayServiceManager() {
		Log.d(TAG, "initService()");
		mConnection = new VROverlayServiceManagerConnection();
		// The death listener is set before binding, so a manager death after the bind is routed to
		// ServiceManagerOnBinderDiedListener.
		mConnection.setOnBinderDiedListener(mServiceManagerOnBinderDiedListener);
		boolean bound = mConnection.bindService();
		Log.d(TAG, "initService() bound =  " + bound);
	}

	private Bitmap createBitmap(int width, int height, Bitmap.Config config) {
		return mBmpUsage.createBitmap(width, height, config);
	}

	/**
	 * Returns false without a remote call when the activity is already reported dead; a remote
	 * failure also gives false and is reported.
	 */
	private boolean checkActivityResumed(IVROverlayActivityCallback callback) {
		boolean isActivityResumed = false;
		if (isCurrentVRActivityDied()) {
			return isActivityResumed;
		}
		try {
			isActivityResumed = callback.isActivityResumed();
		} catch (Exception e) {
			Log.d(TAG, "isActivityResumed() e = " + e);
			notifyVRActivityDied(handleRemoteException(e));
		}
		return isActivityResumed;
	}

	/**
	 * Runs the checks in order and stops at the first error: callback present, wait for resume,
	 * death, bitmap budget, queue depth (ServerBusy), low memory, destroyed. Everything runs on
	 * the calling thread, so the waits and sleeps block it.
	 */
	VROverlayError isClientReady(IVROverlayActivityCallback callback) {
		VROverlayError result = VROverlayError.None;

		do {
			if (callback == null) {
				result = VROverlayError.OverlayUnavailable;
				break;
			}

			checkAndWaitActivityResumed(callback);

			if (isCurrentVRActivityDied()) {
				result = VROverlayError.DeadObjectException;
				break;
			}

			result = checkAndWaitBitmapUsage();
			if (result.hasErrors()) {
				break;
			}

			boolean isFull = checkAndWaitVRActivityIsBusy(callback);
			if (isFull) {
				result = VROverlayError.ServerBusy;
			} else {
				if (VROverlayError.OnLowMemory == checkLowMemory(callback)) {
					Log.d(TAG, "VROverlayError.OnLowMemory. It is low memory on VRActivity.");
					result = VROverlayError.OnLowMemory;
				}
			}

			if (result.hasErrors()) {
				break;
			}

			result = checkActivityDestroyed(callback, mErrorVRActQueue);

		} while (false);

		return result;
	}

	VROverlayError sendViewBitmap(final View view, final int id) {
		VROverlayError result = VROverlayError.None;
		// The surface path skips every readiness check and does not use the activity callback.
		if (mOverlaySurface != null) {
			result = drawViewOnSurface(view);
			if (result != VROverlayError.None) {
				Log.e(TAG, "Got some errors in drawViewOnSurface() error = " + result);
			}
			return result;
		}
		final IVROverlayActivityCallback callback = getActivityCallback(mServiceManager);
		MethodType type = getMethodType(callback);
		// Both method types check the activity and low memory first (see MethodType).
		result = isClientReady(callback);
		if (result.hasErrors()) {
			return result;
		}

		switch (type) {
			case Multi_Thread:
				do {
					// A pending error from an earlier async draw is returned instead of drawing
					// this frame.
					if (!mErrorVRActQueue.isEmpty()) {
						result = mErrorVRActQueue.poll();
						break;
					}

					final Bitmap bitmap = getViewBitmap(view);
					if (bitmap == null) {
						result = VROverlayError.InvalidView;
						break;
					}

					final int serialNumber;
					try {
						serialNumber = callback.getNextSerialNumber(id);
					} catch (Exception e) {
						Log.d(TAG, "getNextSerialNumber(id=" + id + ") e = " + e);
						result = handleRemoteException(e);
						// Release the bitmap before reporting the dead activity.
						recycleBitmap(bitmap);
						notifyVRActivityDied(result);
						break;
					}

					// A serial number of -1 means the activity cannot take the frame; the bitmap
					// is released here because no task will own it.
					if(serialNumber == -1) {
						recycleBitmap(bitmap);
						result = VROverlayError.OverlayUnavailable;
						break;
					}

					// From here the task owns the bitmap and recycles it after the remote draw;
					// any error is queued for a later call, since this call has already returned
					// None.
					Runnable r = new Runnable() {
						public void run() {
							VROverlayError error = VROverlayError.None;
							VROverlayError destroyedError = checkActivityDestroyed(callback, mErrorVRActQueue);
							do {
								if (destroyedError.hasErrors()) {
									error = destroyedError;
									break;
								}
								try {
									error = callback.asyncDrawBitmapToVRActivity(id, bitmap, serialNumber);
								} catch (Exception e) {
									Log.d(TAG, "asyncDrawBitmapToVRActivity() e = " + e);
									error = handleRemoteException(e);
									notifyVRActivityDied(error);
								}
							} while (false);
							recycleBitmap(bitmap);
							if (error != null && error.hasErrors()) {
								mErrorVRActQueue.add(error);
							}
						}
					};
					mExecutor.execute(r);
					result = VROverlayError.None;
				} while (false);
				break;
			default:
				// The bitmap is rendered before the destroyed check and the remote draw, and it is
				// recycled after the do block on every path.
				Bitmap bitmap = getViewBitmap(view);
				if (bitmap == null) {
					result = VROverlayError.InvalidView;
					break;
				}
				do {
					try {
						// Checked again right before the remote draw, after rendering the bitmap.
						result = checkActivityDestroyed(callback, mErrorVRActQueue);
						if (result.hasErrors()) {
							break;
						}
						result = callback.drawBitmapToVRActivity(id, bitmap);
					} catch (Exception e) {
						Log.d(TAG, "sendViewBitmap() e = " + e);
						result = handleRemoteException(e);
						notifyVRActivityDied(result);
					}
				} while (false);
				recycleBitmap(bitmap);
				break;
		}

		return result;
	}

	/**
	 * Polls the activity's queue depth up to mWaitTime times, 1 ms apart, and returns false as
	 * soon as a count below 32 is seen. It returns true when every poll sees 32 or more, when
	 * mWaitTime is 0, or when the remote call fails. Example: counts 40, 35, 20 give false after
	 * two sleeps.
	 */
	boolean checkAndWaitVRActivityIsBusy(IVROverlayActivityCallback callback) {
		int count = 0;
		boolean isFull = true;
		int taskCount;
		for (count = 0; isFull && count < mWaitTime; count++) {
			isFull = true;
			try {
				taskCount = callback.getTaskCountInQueueVRActivity();
			} catch (Exception e) {
				Log.d(TAG, "getTaskCountInQueueVRActivity() e = " + e);
				notifyVRActivityDied(e);
				break;
			}
			Log.d(TAG, "getTaskCountInQueueVRActivity() taskCount = " + taskCount);
			if (taskCount < VRActivityMaxTaskCount) {
				isFull = false;
				break;
			}

			try {
				Thread.sleep(1);
			} catch (InterruptedException e) {
				Log.d(TAG, "checkAndWaitVRActivityIsBusy() e = " + e);
			}
		}

		return isFull;
	}

	// ------------------------------------------------------------

	boolean isDestroyed() {
		// Read from binder threads as well as the main thread.
		return mServiceDestroyed;
	}

	// ------------------------------------------------------------

	private void recycleBitmap(Bitmap bitmap) {
		mBmpUsage.recycleBitmap(bitmap);
	}

	// ------------------------------------------------------------

	private boolean isCurrentVRActivityDied() {
		// Starts true, so a missing manager or a failed query both count as a dead activity.
		boolean result = true;
		IVROverlayServiceManager serviceManager = mServiceManager;
		do {
			if(serviceManager == null) {
				Log.d(TAG, "isCurrentVRActivityDied() serviceManager is null.");
				break;
			}
			try {
				result = serviceManager.isCurrentVRActivityDied();
			} catch (RemoteException e) {
				Log.d(TAG, "isCurrentVRActivityDied() e = " + e);
			}
		} while (false);

		return result;
	}

	// ------------------------------------------------------------
	private void setThreadCount(int count) {
		// Clamps the value to 1..5: 0 or a negative number gives 1, 3 gives 3 and 7 gives 5.
		if (count >= mThreadCount_Limit) {
			mThreadCount = mThreadCount_Limit;
		} else {
			mThreadCount = count;

			if (count <= 1) {
				mThreadCount = 1;
			}
		}
	}

	private void setWaitTime(int waitTime) {
		if (waitTime > MaxWaitTime) {
			new RuntimeException("The max value(>" + MaxWaitTime + ") of WaitTime is invalid.");
		}

		// mWaitTime never drops below 15: 10 gives 15 and 30 gives 30. The raw argument, not the
		// clamped value, is passed to the bitmap pool.
		mWaitTime = DefaultWaitTime;

		if (waitTime > DefaultWaitTime) {
			mWaitTime = waitTime;
		}

		mBmpUsage.setWaitTimeWhenLowMemory(waitTime);
	}

	// ------------------------------------------------------------

	private boolean addWindowManagerView() {
		// Adds the root view as an invisible window, using TYPE_APPLICATION_OVERLAY from API 26
		// and TYPE_PHONE below. The window wraps its content and is neither touchable nor
		// focusable. The root is kept at alpha 0 and GONE, so it shows nothing on screen while
		// still giving views a window. Returns false when addView throws.
		boolean result = false;
		Log.d(TAG, "addWindowManagerView() mServiceName = " + mServiceName + " mAddViewCount = " + ++mAddViewCount);
		if (mAddViewCount > 1) {
			Log.e(TAG, "Warning: addWindowManagerView twice may cause \"Adding more than one toast window for UID at a time\"");
		}
		int params_type = Build.VERSION.SDK_INT >= Build.VERSION_CODES.O ?
				WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY : WindowManager.LayoutParams.TYPE_PHONE;
		WindowManager windowManager = (WindowManager) getSystemService(WINDOW_SERVICE);
		WindowManager.LayoutParams params = new WindowManager.LayoutParams(
				WindowManager.LayoutParams.WRAP_CONTENT,
				WindowManager.LayoutParams.WRAP_CONTENT,
				params_type,
				WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED | WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS
						| WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
				PixelFormat.TRANSPARENT);
		params.verticalMargin = -10;
		params.gravity = Gravity.TOP;

		mOverlayViewRoot.setAlpha(0);
		mOverlayViewRoot.setVisibility(View.GONE);
		try {
			Log.d(TAG, "windowManager.addView()");
			windowManager.addView(mOverlayViewRoot, params);
			result = true;
		} catch (Exception e) {
			Log.d(TAG, "windowManager.addView() e = " + e);
		}

		Log.d(TAG, "addWindowManagerView() addDone = " + result);
		return result;
	}

	private void removeWindowManagerView() {
		// If the view was never attached, for example because both add attempts failed, the
		// exception from removeViewImmediate is logged and ignored.
		WindowManager windowManager = (WindowManager) getSystemService(WINDOW_SERVICE);
		Log.d(TAG, "removeWindowManagerView() mOverlayViewRoot = " + mOverlayViewRoot);
		try {
			Log.d(TAG, "removeWindowManagerView() mOverlayViewRoot.getWindowToken() = " + mOverlayViewRoot.getWindowToken());
			windowManager.removeViewImmediate(mOverlayViewRoot);
		} catch (Exception e) {
			Log.d(TAG, "removeWindowManagerView() e = " + e);
		}
	}

	/**@hidden
	 *
	 * @param runnable
	 */
	public void doVRStartActivity(final Runnable runnable) {
	    // Turns on the activity's fade-out, then posts the runnable after the reported fade
	    // duration in milliseconds; with no callback or a failed call it waits 1 ms. The Handler
	    // binds to the calling thread's Looper, so the method must be called on a thread that has
	    // one. Each call replaces mFadeOutHandler, but runnables posted earlier still run.
	    IVROverlayActivityCallback callback = getActivityCallback(mServiceManager);
	    int delayMillis = 1;
		if(callback == null) {
			Log.v(TAG,"[FadeOut] call back is NULL");
		} else {
			try{
				callback.setFadeOutEnable(1);
				delayMillis = callback.getFadeOutDuration();
			}
			catch (Exception e){
				Log.v(TAG,"[FadeOut] get fade out duration Error");
				delayMillis = 1;
			}
		}
		mFadeOutHandler = new Handler();
		mFadeOutHandler.postDelayed(runnable, delayMillis);
	}
}
