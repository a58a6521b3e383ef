/*
 * Holds the overlay type passed at construction; no setter changes it, and null is stored as
 * given.
 */
package com.htc.vr.sdk.overlay;

/**
 * Parameters for {@link VROverlayService#getVROverlay(VROverlayParams)}: the type of overlay to create.
 */
public class VROverlayParams {
    private VROverlayType mOverlayType;

    public VROverlayParams(VROverlayType overlayType) {
        mOverlayType = overlayType;
    }

    public VROverlayType getVROverlayType() {
        return mOverlayType;
    }
}
