/*
 * getType returns the constant's code, which differs from its ordinal: Keyboard has ordinal 2 but
 * code 6, so only getType gives the value to pass on.
 */
package com.htc.vr.sdk.overlay;

/**
 * The overlay types {@link VROverlayService#getVROverlay(VROverlayParams)} can create. The code is
 * the one VROverlayFactory switches on.
 */
public enum VROverlayType {
    Customize(2),
    SystemDialog(5),
    Keyboard(6),
    StressTest(7),
    BinaryCompatibility(9);

    private final int type;

    private VROverlayType(int type) {
        this.type = type;
    }

    public int getType() {
        return type;
    }
}
