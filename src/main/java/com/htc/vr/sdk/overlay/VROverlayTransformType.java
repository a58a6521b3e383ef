/*
 * Declaration order gives None ordinal 0, Absolute 1 and Fixed 2, the same numbers as the native
 * types named above.
 */
package com.htc.vr.sdk.overlay;

/**
 * The transform an overlay is placed with: Absolute (native type 1) or Fixed (native type 2).
 * None stands for no valid transform.
 */
public enum VROverlayTransformType {
    None,
    Absolute,
    Fixed;

    /**
     * Marks an invalid transform type. The constants are shared by every overlay, so no state is
     * kept here: the result stays None, which already tells that no valid transform is set.
     */
    public void setError() {
    }
}
