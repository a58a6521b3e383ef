/*
 * Holds the server package and class names used to bind the overlay service manager, and a
 * ServiceConnection slot that the subclass fills. Every event hook has an empty body, so a
 * subclass overrides only the events it handles and the rest are dropped.
 */
package com.htc.vr.sdk;

import android.content.ServiceConnection;

/**
 * Base of the connectors that bind the VR server's overlay service manager and relay the VR
 * activity's overlay, input and tracking events to it.
 */
public class VRServiceConnectorDecorator extends VRBaseServiceConnector {
    protected static final String SERVICE_PACKAGE_NAME = "com.htc.vr.core.server";
    protected static final String SERVICE_CLASS_NAME = "com.htc.vr.core.server.VROverlayServiceManager";

    /**
     * The connection of the bound service, set by the subclass when it binds.
     */
    protected ServiceConnection mConnection = null;

    public void onButtonEvent(int type, int id) {
    }

    /**
     * A separate overload: neither onButtonEvent calls the other, so a subclass must override the
     * one its caller uses.
     */
    public void onButtonEvent(int type, int id, int deviceIndex) {
    }

    public void onRayEvent(int rayId, float x, float y, int deviceIndex) {
    }

    public void onInteractionModeChange(int mode) {
    }

    public void onGazeTriggerChange(int mode) {
    }

    public void onOverlayShow(int showReason) {
    }

    public void onOverlayDismiss(int dismissReason) {
    }

    public void onDefaultTriggerIdChanged(int id) {
    }

    /**
     * Called once the VR activity renders again, after triggerClientReady.
     */
    public void onVROverlayResume() {
    }

    public void onHMDLostTracking(boolean hmdPoseValidMc) {
    }
}
