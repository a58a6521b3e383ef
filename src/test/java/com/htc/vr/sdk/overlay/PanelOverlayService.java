/*
 * Minimal overlay app service that asks for a fresh overlay each time the VR activity resumes.
 */
package com.htc.vr.sdk.overlay;

/**
 * An overlay app's service, written as an overlay app writes one: it takes its overlay each time the
 * VR activity resumes. The tests pick the overlay type and show their panels in it.
 */
public class PanelOverlayService extends VROverlayService {
    /**
     * Static so a test can pick the type before the service is created; it stays set for later
     * tests.
     */
    static VROverlayType sType = VROverlayType.Customize;

    VROverlay mOverlay;

    @Override
    protected void onVROverlayResume() {
        mOverlay = getVROverlay(new VROverlayParams(sType));
    }
}
