/*
 * The error flag starts false and only setError turns it on. Nothing clears it, so once it is set,
 * hasErrors stays true for this instance.
 */
package com.htc.vr.sdk.overlay;

/**
 * The fixed position (x, y, z) of an overlay, returned by
 * {@link VRCustomizeOverlay#getOverlayFixedPosition()}.
 */
public class VROverlayPosition {
    public static float X;
    public static float Y;
    public static float Z;

    private boolean mError = false;

    /**
     * Marks this result as failed: the overlay is unavailable or has no fixed position.
     */
    public void setError() {
        mError = true;
    }

    public boolean hasErrors() {
        return mError;
    }
}
