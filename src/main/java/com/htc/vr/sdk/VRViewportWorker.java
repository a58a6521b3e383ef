/*
 * Turns one- or two-finger touches inside a central vertical strip of the display into a clamped
 * viewport offset and passes it to VRPlatform.setViewportOffset. Callers register touch arrays
 * with addTouchPoint, update them with setMovePoint, and call run to recompute. Element 0 of each
 * array holds the latest position and element 1 the last move delta. A touch that has not moved
 * sets the offset from its distance to the display centre, a moved touch adds its delta to the
 * previous offset, and touching outside the strip resets the offset to zero.
 */
package com.htc.vr.sdk;

import android.graphics.PointF;
import android.graphics.RectF;
import android.util.SparseArray;
import android.view.Display;

public class VRViewportWorker implements Runnable {
    private static final String TAG = "VRViewportWorker";
    /**
     * Central strip, a quarter of the display wide and full height, where touches steer the
     * viewport; setDisplaySize rebuilds it.
     */
    private RectF mActiveRegion;
    /**
     * Absolute bound on each axis of the offset ratio in run; 0.2 by default, so the viewport
     * moves at most a fifth of the display either way.
     */
    private float mRatioLimit;
    private int mHalfDisplayWidth;
    private int mHalfDisplayHeight;
    private int mDisplayWidth;
    private int mDisplayHeight;
    /**
     * Current offset as fractions of display width and height, index 0 for x and 1 for y; run uses
     * it as the base for move deltas and overwrites it.
     */
    private float[] mViewportRatio;
    /**
     * Per key, an array whose element 0 is the latest touch position and element 1 the delta of
     * the last move; the arrays come from the caller and are changed in place.
     */
    private SparseArray<PointF[]> mTouchPointers;
    /**
     * Per key, false until the first setMovePoint for that key, then true; run reads the flag of
     * key 0 to choose absolute or incremental mode.
     */
    private SparseArray<Boolean> mTouchTypes;
    /**
     * Fraction of display height subtracted from the vertical centre, used only in the two-finger
     * absolute case; 0 by default.
     */
    private float mYCompensation;
    private boolean mSupportSvr;

    public VRViewportWorker(final Display display, boolean supportSvr) {
        this.mViewportRatio = new float[2];
        this.mTouchPointers = new SparseArray<PointF[]>();
        this.mTouchTypes = new SparseArray<Boolean>();
        this.mRatioLimit = 0.2f;
        this.mYCompensation = 0.0f;
        mSupportSvr = supportSvr;
        // Display.getWidth and getHeight give the size at construction; call setDisplaySize again
        // if it changes.
        this.setDisplaySize(display.getWidth(), display.getHeight());
    }

    public void setDisplaySize(final int width, final int height) {
        this.mDisplayWidth = width;
        this.mDisplayHeight = height;
        this.mHalfDisplayWidth = this.mDisplayWidth / 2;
        this.mHalfDisplayHeight = this.mDisplayHeight / 2;
        // Example: a 1920x1080 display gives half width 960 and active half width 240, so the
        // strip spans x from 720 to 1200 and y from 0 to 1080.
        final float activeHalfWidth = 0.125f * this.mDisplayWidth;
        this.mActiveRegion = new RectF(this.mHalfDisplayWidth - activeHalfWidth, 0.0f, this.mHalfDisplayWidth + activeHalfWidth, (float) this.mDisplayHeight);
    }

    public void setLimit(final float limit) {
        this.mRatioLimit = limit;
    }

    public void setYCompensation(final float yCompensation) {
        this.mYCompensation = yCompensation;
    }

    /**
     * Keys not added with addTouchPoint are ignored. The delta is written before the position
     * because it needs the old value: moving from (1000,500) to (1030,490) stores delta (30,-10),
     * then position (1030,490).
     */
    public void setMovePoint(final int key, final float x, final float y) {
        final PointF[] points = this.mTouchPointers.get(key);
        if (points != null) {
            this.mTouchTypes.put(key, true);
            points[1].x = x - points[0].x;
            points[1].y = y - points[0].y;
            points[0].x = x;
            points[0].y = y;
        }
    }

    /**
     * Returns the live array, not a copy, so later runs change what the caller holds.
     */
    public float[] getViewportRatio() {
        return this.mViewportRatio;
    }

    public PointF[] getTouchPoint(final int key) {
        return this.mTouchPointers.get(key);
    }

    public int getTouchPointSize() {
        return this.mTouchPointers.size();
    }

    /**
     * The array needs at least two elements, since setMovePoint and run index 0 and 1; adding a
     * key again resets its moved flag to false.
     */
    public void addTouchPoint(final int key, final PointF[] points) {
        this.mTouchPointers.put(key, points);
        this.mTouchTypes.put(key, false);
    }

    public void removeTouchPoint(final int key) {
        this.mTouchPointers.remove(key);
        this.mTouchTypes.remove(key);
    }

    public void clearTouchPoint() {
        this.mTouchPointers.clear();
        this.mTouchTypes.clear();
    }

    @Override
    public void run() {
        // Only one or two registered touches are handled; with any other count the offset and
        // platform state stay as they are. Touches are looked up under keys 0 and 1, and a missing
        // key skips the update.
        if (this.mTouchPointers.size() == 1) {
            final PointF[] points = this.mTouchPointers.get(0);
            if (points != null) {
                // RectF.contains accepts left <= x < right and top <= y < bottom; outside the
                // strip the offset returns to zero.
                if (!this.mActiveRegion.contains(points[0].x, points[0].y)) {
                    this.mViewportRatio[1] = (this.mViewportRatio[0] = 0.0f);
                    // The y ratio is negated for the platform, so a touch below the centre, which
                    // has a positive screen ratio, gives a negative vertical offset.
                    VRPlatform.setViewportOffset(this.mViewportRatio[0], -this.mViewportRatio[1],mSupportSvr);
                } else {
                    final float[] ratio = new float[2];
                    // An unmoved touch maps its distance from centre directly: on 1920x1080,
                    // x=1100 and y=540 give (140/1920, 0), about (0.073, 0). After moves, each
                    // delta adds to the last offset: 30 pixels right adds 30/1920, about 0.016.
                    if (!this.mTouchTypes.get(0)) {
                        ratio[0] = (points[0].x - this.mHalfDisplayWidth) / this.mDisplayWidth;
                        ratio[1] = (points[0].y - this.mHalfDisplayHeight) / this.mDisplayHeight;
                    } else {
                        ratio[0] = this.mViewportRatio[0] + points[1].x / this.mDisplayWidth;
                        ratio[1] = this.mViewportRatio[1] + points[1].y / this.mDisplayHeight;
                    }
                    // Clamps each axis to [-mRatioLimit, mRatioLimit]; with the default 0.2, a raw
                    // 0.25 becomes 0.2 and -0.3 becomes -0.2.
                    for (int i = 0; i < 2; ++i) {
                        if (ratio[i] > this.mRatioLimit) {
                            this.mViewportRatio[i] = this.mRatioLimit;
                        } else if (ratio[i] < -this.mRatioLimit) {
                            this.mViewportRatio[i] = -this.mRatioLimit;
                        } else {
                            this.mViewportRatio[i] = ratio[i];
                        }
                    }
                    VRPlatform.setViewportOffset(this.mViewportRatio[0], -this.mViewportRatio[1],mSupportSvr);
                }
            }
        } else if (this.mTouchPointers.size() == 2) {
            final PointF[] firstPoints = this.mTouchPointers.get(0);
            final PointF[] secondPoints = this.mTouchPointers.get(1);
            if (firstPoints != null && secondPoints != null) {
                // Both touches must be inside the strip; if either is outside, the offset resets
                // to zero.
                if (this.mActiveRegion.contains(firstPoints[0].x, firstPoints[0].y) && this.mActiveRegion.contains(secondPoints[0].x, secondPoints[0].y)) {
                    final float[] ratio = new float[2];
                    // Only key 0's moved flag selects the mode, so the second finger moving alone
                    // keeps the absolute path.
                    if (!this.mTouchTypes.get(0)) {
                        final PointF firstPoint = firstPoints[0];
                        final PointF secondPoint = secondPoints[0];
                        ratio[0] = ((firstPoint.x + secondPoint.x) * 0.5f - this.mHalfDisplayWidth) / this.mDisplayWidth;
                        // Uses the midpoint of both touches; the vertical centre is shifted down
                        // by mYCompensation times the height, e.g. 0.1 on 1080 pixels moves it
                        // from 540 to 648.
                        ratio[1] = ((firstPoint.y + secondPoint.y) * 0.5f - (this.mHalfDisplayHeight + this.mYCompensation * this.mDisplayHeight)) / this.mDisplayHeight;
                    } else {
                        // Incremental mode adds the mean of both fingers' last deltas to the
                        // previous offset.
                        ratio[0] = this.mViewportRatio[0] + (firstPoints[1].x + secondPoints[1].x) * 0.5f / this.mDisplayWidth;
                        ratio[1] = this.mViewportRatio[1] + (firstPoints[1].y + secondPoints[1].y) * 0.5f / this.mDisplayHeight;
                    }
                    for (int j = 0; j < 2; ++j) {
                        if (ratio[j] > this.mRatioLimit) {
                            this.mViewportRatio[j] = this.mRatioLimit;
                        } else if (ratio[j] < -this.mRatioLimit) {
                            this.mViewportRatio[j] = -this.mRatioLimit;
                        } else {
                            this.mViewportRatio[j] = ratio[j];
                        }
                    }
                    VRPlatform.setViewportOffset(this.mViewportRatio[0], -this.mViewportRatio[1],mSupportSvr);
                } else {
                    this.mViewportRatio[1] = (this.mViewportRatio[0] = 0.0f);
                    VRPlatform.setViewportOffset(this.mViewportRatio[0], -this.mViewportRatio[1], mSupportSvr);
                }
            }
        }
    }
}
