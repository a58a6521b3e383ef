/*
 * Stand-in for the VR server's overlay manager, com.htc.vr.core.server/.VROverlayServiceManager
 * (IVROverlayServiceManager). It keeps the callback the current VR activity registers (its
 * VROverlayServiceManagerDecorator), the activity's lifecycle status and the input and overlay
 * events it reports, the tracking mode it is set to, and the event callbacks of the overlay services.
 * Overlay services' requests are answered through the activity's callback; the activity's lifecycle
 * and input events and tracking-mode changes are relayed to every overlay service.
 */
package stubs.overlay;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.RemoteException;
import android.util.Log;

import com.htc.vr.sdk.VREventType;
import com.htc.vr.sdk.VRInputId;
import com.htc.vr.sdk.overlay.IVROverlayActivityCallback;
import com.htc.vr.sdk.overlay.IVROverlayEventCallback;
import com.htc.vr.sdk.overlay.IVROverlayServiceManager;
import com.htc.vr.sdk.overlay.VRActivityStatus;
import com.htc.vr.sdk.overlay.VROverlayError;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class OverlayServiceManager extends IVROverlayServiceManager.Stub {
    private static final String TAG = "OverlayServiceManager";
    public static final ComponentName COMPONENT =
            new ComponentName("com.htc.vr.core.server", "com.htc.vr.core.server.VROverlayServiceManager");

    /** The one the host installed; tests read what it was told. */
    public static OverlayServiceManager sInstance;

    // Activity side
    protected IVROverlayActivityCallback mActivityCallback;
    protected String mClientVersion;
    protected VRActivityStatus mActivityStatus = VRActivityStatus.ON_UNKNOWN;
    protected boolean mClientReady;
    protected int mInteractionMode;
    protected int mGazeTriggerType;
    protected int mTrackingMode;
    /** Input and overlay events the activity reported, oldest first ("name:arg,arg"). */
    protected final List<String> mEvents = new ArrayList<>();

    // Overlay-service side
    protected final Map<String, IVROverlayEventCallback> mEventCallbacks = new LinkedHashMap<>();

    public static void install(Application app) {
        sInstance = new OverlayServiceManager();
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(
                new Intent().setClassName(COMPONENT.getPackageName(), COMPONENT.getClassName()),
                COMPONENT, sInstance);
    }

    public IVROverlayActivityCallback getRegisteredCallback() {
        return mActivityCallback;
    }

    public String getRegisteredVersion() {
        return mClientVersion;
    }

    public boolean isClientReady() {
        return mClientReady;
    }

    public synchronized List<String> getEvents() {
        return new ArrayList<>(mEvents);
    }

    protected synchronized void event(String event) {
        Log.d(TAG, event);
        mEvents.add(event);
    }

    /** One call on an overlay service's event callback. */
    protected interface Relay {
        void to(IVROverlayEventCallback callback) throws RemoteException;
    }

    /** Relays an activity event to each registered overlay service; a service that died is dropped. */
    protected void relay(Relay relay) {
        List<Map.Entry<String, IVROverlayEventCallback>> callbacks;
        synchronized (this) {
            callbacks = new ArrayList<>(mEventCallbacks.entrySet());
        }
        for (Map.Entry<String, IVROverlayEventCallback> entry : callbacks) {
            try {
                relay.to(entry.getValue());
            } catch (RemoteException e) {
                Log.w(TAG, "overlay service " + entry.getKey() + " gone: " + e);
                unRegisterEventCallback(entry.getKey());
            }
        }
    }

    /** One request of an overlay service, made on the current activity's callback. */
    protected interface Request {
        VROverlayError to(IVROverlayActivityCallback callback) throws RemoteException;
    }

    /** Makes the request on the current activity's callback; OverlayUnavailable while none is registered. */
    protected VROverlayError ask(Request request) throws RemoteException {
        IVROverlayActivityCallback callback = mActivityCallback;
        return callback != null ? request.to(callback) : VROverlayError.OverlayUnavailable;
    }

    // ---- VR-activity side ----

    @Override
    public synchronized void registerCallbackVersion(String version, IVROverlayActivityCallback callback) {
        Log.d(TAG, "registerCallbackVersion " + version + " " + callback);
        mClientVersion = version;
        mActivityCallback = callback;
    }

    @Override
    public void onVROverlayResume() {
        mActivityStatus = VRActivityStatus.ON_RESUME;
        event("onVROverlayResume");
        relay(callback -> callback.onVROverlayResume());
    }

    @Override
    public void onVROverlayPause() {
        mActivityStatus = VRActivityStatus.ON_PAUSE;
        mClientReady = false;
        event("onVROverlayPause");
        relay(callback -> callback.onVROverlayPause());
    }

    @Override
    public void onVROverlayDestroy() {
        mActivityStatus = VRActivityStatus.ON_DESTROYED;
        mClientReady = false;
        mActivityCallback = null;
        event("onVROverlayDestroy");
        relay(callback -> callback.onVROverlayDestroy());
    }

    @Override
    public void triggerClientReady() {
        mClientReady = true;
        event("triggerClientReady");
    }

    @Override
    public void onButtonEvent(VREventType type, VRInputId inputId) {
        event("onButtonEvent:" + type + "," + inputId);
        relay(callback -> callback.onButtonEvent(type, inputId));
    }

    @Override
    public void onButtonDeviceEvent(VREventType type, VRInputId inputId, int deviceIndex) {
        event("onButtonDeviceEvent:" + type + "," + inputId + "," + deviceIndex);
        relay(callback -> callback.onButtonDeviceEvent(type, inputId, deviceIndex));
    }

    @Override
    public void onReceiveEvent(int type, int inputId, int deviceIndex) {
        event("onReceiveEvent:" + type + "," + inputId + "," + deviceIndex);
        relay(callback -> callback.onReceiveEvent(type, inputId, deviceIndex));
    }

    @Override
    public void onRayEvent(int rayId, float x, float y, int deviceIndex) {
        event("onRayEvent:" + rayId + "," + x + "," + y + "," + deviceIndex);
        relay(callback -> callback.onRayEvent(rayId, x, y, deviceIndex));
    }

    @Override
    public void onInteractionModeChange(int mode) {
        mInteractionMode = mode;
        event("onInteractionModeChange:" + mode);
        relay(callback -> callback.onInteractionModeChange(mode));
    }

    @Override
    public void onGazeTriggerTypeChange(int mode) {
        mGazeTriggerType = mode;
        event("onGazeTriggerTypeChange:" + mode);
        relay(callback -> callback.onGazeTriggerChange(mode));
    }

    @Override
    public void onOverlayShow(int showReason) {
        event("onOverlayShow:" + showReason);
        relay(callback -> callback.onOverlayShow(showReason));
    }

    @Override
    public void onOverlayDismiss(int dismissReason) {
        event("onOverlayDismiss:" + dismissReason);
        relay(callback -> callback.onOverlayDismiss(dismissReason));
    }

    @Override
    public void onDefaultTriggerIdChanged(VRInputId inputId) {
        event("onDefaultTriggerIdChanged:" + inputId);
        relay(callback -> callback.onDefaultTriggerIdChanged(inputId));
    }

    // ---- Overlay-service side: answered through the current activity's callback ----

    @Override
    public synchronized void registerEventCallback(String serviceName, IVROverlayEventCallback callback) {
        mEventCallbacks.put(serviceName, callback);
    }

    @Override
    public synchronized void unRegisterEventCallback(String serviceName) {
        mEventCallbacks.remove(serviceName);
    }

    @Override
    public IVROverlayActivityCallback getActivityCallback() {
        return mActivityCallback;
    }

    @Override
    public VRActivityStatus getVRActivityStatus() {
        return mActivityStatus;
    }

    @Override
    public int getClientVersion() throws RemoteException {
        IVROverlayActivityCallback callback = mActivityCallback;
        return callback != null ? callback.getClientVersion() : 0;
    }

    @Override
    public int getTrackingMode() {
        return mTrackingMode;
    }

    /** The server's tracking mode changes: every overlay service is told. */
    public void setTrackingMode(int mode) {
        mTrackingMode = mode;
        relay(callback -> callback.onTrackingModeChanged(mode));
    }

    @Override
    public boolean isCurrentVRActivityDied() throws RemoteException {
        IVROverlayActivityCallback callback = mActivityCallback;
        return callback == null || callback.isActivityDestroyed();
    }

    @Override
    public void notifyActivityCallbackDied() {
        mActivityCallback = null;
    }

    @Override
    public int genOverlayWithName(String serviceName, int type) throws RemoteException {
        IVROverlayActivityCallback callback = mActivityCallback;
        return callback != null ? callback.genOverlay(type) : -1;
    }

    @Override
    public int regenOverlay(int preId, int type) throws RemoteException {
        IVROverlayActivityCallback callback = mActivityCallback;
        return callback != null ? callback.regenOverlay(preId, type) : -1;
    }

    @Override
    public VROverlayError delOverlay(int overlayId) throws RemoteException {
        return ask(callback -> callback.delOverlay(overlayId));
    }

    @Override
    public VROverlayError showOverlay(int overlayId) throws RemoteException {
        return ask(callback -> callback.showOverlay(overlayId));
    }

    @Override
    public VROverlayError hideOverlay(int overlayId) throws RemoteException {
        return ask(callback -> callback.hideOverlay(overlayId));
    }

    @Override
    public boolean isOverlayShow(int overlayId) throws RemoteException {
        IVROverlayActivityCallback callback = mActivityCallback;
        return callback != null && callback.isOverlayShow(overlayId);
    }

    @Override
    public VROverlayError setOverlaySize(int overlayId, float size) throws RemoteException {
        return ask(callback -> callback.setOverlaySize(overlayId, size));
    }

    @Override
    public VROverlayError setOverlayWidth(int overlayId, float width) throws RemoteException {
        return ask(callback -> callback.setOverlayWidth(overlayId, width));
    }

    @Override
    public VROverlayError setOverlayHeight(int overlayId, float height) throws RemoteException {
        return ask(callback -> callback.setOverlayHeight(overlayId, height));
    }

    @Override
    public VROverlayError setShowGaze(int overlayId, boolean show) throws RemoteException {
        return ask(callback -> callback.setShowGaze(overlayId, show));
    }

    @Override
    public VROverlayError setBlendOverlayColor(int overlayId, float red, float green, float blue) throws RemoteException {
        return ask(callback -> callback.setBlendOverlayColor(overlayId, red, green, blue));
    }

    @Override
    public float[] getBlendOverlayColor(int overlayId) throws RemoteException {
        IVROverlayActivityCallback callback = mActivityCallback;
        return callback != null ? callback.getBlendOverlayColor(overlayId) : null;
    }

    @Override
    public VROverlayError setBlendOverlayAlpha(int overlayId, float alpha) throws RemoteException {
        return ask(callback -> callback.setBlendOverlayAlpha(overlayId, alpha));
    }

    @Override
    public float getBlendOverlayAlpha(int overlayId) throws RemoteException {
        IVROverlayActivityCallback callback = mActivityCallback;
        return callback != null ? callback.getBlendOverlayAlpha(overlayId) : -1.0f;
    }

    @Override
    public VROverlayError setOverlayPose(int overlayId, double[] pose) throws RemoteException {
        return ask(callback -> callback.setOverlayPose(overlayId, pose));
    }

    @Override
    public VROverlayError setOverlayAbsolutePosition(int overlayId, double[] position) throws RemoteException {
        return ask(callback -> callback.setOverlayAbsolutePosition(overlayId, position));
    }

    @Override
    public VROverlayError setOverlayFixedPosition(int overlayId, double[] position) throws RemoteException {
        return ask(callback -> callback.setOverlayFixedPosition(overlayId, position));
    }

    @Override
    public float[] getOverlayFixedPosition(int overlayId) throws RemoteException {
        IVROverlayActivityCallback callback = mActivityCallback;
        return callback != null ? callback.getOverlayFixedPosition(overlayId) : null;
    }

    @Override
    public int getOverlayTransformType(int overlayId) throws RemoteException {
        IVROverlayActivityCallback callback = mActivityCallback;
        return callback != null ? callback.getOverlayTransformType(overlayId) : 0;
    }

    @Override
    public VROverlayError setShadowAlpha(float alpha) throws RemoteException {
        return ask(callback -> callback.setShadowAlpha(alpha));
    }
}
