/*
 * Mutable RGB holder: a new instance reads 0.0 in each channel until set. The setters take any
 * float without clamping, so keeping to the 0.0 ~ 1.0 range is up to the caller.
 */
package com.htc.vr.sdk.overlay;

/**
 * The color of a blend (solid color) overlay, each channel 0.0 ~ 1.0.
 */
public class VROverlayBlendColor {
    private float mRed;
    private float mGreen;
    private float mBlue;

    /**
     * Marks the color as failed with -1.0 in each channel, the mark the service reports an error with.
     */
    public void setError() {
        mRed = mGreen = mBlue = -1.0f;
    }

    public void setRed(float red) {
        mRed = red;
    }

    public void setGreen(float green) {
        mGreen = green;
    }

    public void setBlue(float blue) {
        mBlue = blue;
    }

    public float getRed() {
        return mRed;
    }

    public float getGreen() {
        return mGreen;
    }

    public float getBlue() {
        return mBlue;
    }
}
