package com.htc.vr.sdk.overlay;

import android.os.RemoteException;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;

/**
 * VRCustomizeOverlay is used for custom view overlay.
 * <pre>
 *     class YourOverlayService extends {@link VROverlayService} {
 *
 *         protected VRCustomizeOverlay mOverlay;
 *
 *         public void onCreate() {
 *             super.onCreate();
 *
 *             // Used for creating an overlay
 *             mOverlay = (VRCustomizeOverlay) getOverlay(
 *                     new VROverlayParams(VROverlayType.Customize));
 *         }
 *
 *         public void onDestroy() {
 *             super.onDestroy();
 *
 *             // Used for cleaning up resources
 *             if (mOverlay != null) {
 *                 mOverlay.destroy();
 *             }
 *         }
 *     }
 * </pre>
 */
public class VRCustomizeOverlay extends VROverlay {
    private final String TAG = "VRCustomizeOverlay";

    /**
     * Constructor.
     * @param serviceManager The service manager(use for controlling overlay service).
     * @param service The overlay service.
     * @param params The params.
     */
    VRCustomizeOverlay(IVROverlayServiceManager serviceManager, VROverlayService service, VROverlayParams params) {
        super(serviceManager, service, params);
    }

    /**
     * Internal use.
     */
    @Override
    protected void onVROverlayResume() {
        // Pause and destroy detach the view root, so resume attaches it again. A null root means
        // there is nothing to re-attach. The superclass hook runs first.
        super.onVROverlayResume();
        if (mOverlayViewRoot != null) {
            Log.d(TAG, "onVROverlayResume() mService.mServiceName = "+mService.mServiceName);
            addOverlayView(mOverlayViewRoot);
        }
    }

    /**
     * Internal use.
     */
    @Override
    protected void onVROverlayPause() {
        // Detaches the view root so it is not attached while paused; onVROverlayResume adds it
        // back.
        super.onVROverlayPause();
        if (mOverlayViewRoot != null) {
            Log.d(TAG, "onVROverlayPause() mService.mServiceName = "+mService.mServiceName);
            removeOverlayView(mOverlayViewRoot);
        }
    }

    /**
     * Internal use.
     */
    @Override
    protected void onVROverlayDestroy() {
        // Detaches the view root so nothing stays attached after the overlay is destroyed.
        super.onVROverlayDestroy();
        if (mOverlayViewRoot != null) {
            Log.d(TAG, "onVROverlayDestroy() mService.mServiceName = "+mService.mServiceName);
            removeOverlayView(mOverlayViewRoot);
        }
    }

    /**
     * Internal use.
     */
    @Override
    protected void onDestroy() {
        // Detaches the view root on this destroy path too, so either hook leaves nothing attached.
        super.onDestroy();

        if (mOverlayViewRoot != null) { // onDestroy
            removeOverlayView(mOverlayViewRoot);
        }
    }

    /**
     * Internal use.
     */
    @Override
    protected VROverlayError sendOverlayView(View view) {
        // A null service gives OverlayUnavailable instead of throwing.
        return mService==null? VROverlayError.OverlayUnavailable: mService.sendViewBitmap(view, getOverlayId());
    }

    /**
     * Set the color of the blend overlay(solid color overlay)
     *
     * @param red The red value(0.0 ~ 1.0).
     * @param green The green value(0.0 ~ 1.0).
     * @param blue The Blue value(0.0 ~ 1.0).
     *
     * @return {@link VROverlayError}.
     */
    public VROverlayError setBlendOverlayColor(float red, float green, float blue) {
        // The result stays OverlayUnavailable when the overlay is unavailable or the remote call
        // throws, so callers cannot tell those two cases apart.
        VROverlayError failure = VROverlayError.OverlayUnavailable;
        if (isOverlayAvailable() == true) {
            // Each channel must lie in [0, 1] inclusive. For example, red 1.2 or green -0.1
            // returns RequestFailed without calling the service.
            if ( (red < 0 || red > 1.) || (green < 0 || green > 1.) || (blue < 0 || blue > 1.)) {
                failure = VROverlayError.RequestFailed;
            } else {
                try {
                    failure = mServiceManager.setBlendOverlayColor(overlayId, red, green, blue);
                } catch (RemoteException e) {
                    Log.d(TAG, "setBlendOverlayColor() e = "+e);
                }
            }
        }

        return failure;
    }

    /**
     * Get the color of the blend overlay(solid color overlay)
     *
     * @return {@link VROverlayBlendColor}.
     */
    public VROverlayBlendColor getBlendOverlayColor() {
        // Returns null when the overlay is unavailable or the service reports an error.
        VROverlayBlendColor overlayBlendColor = new VROverlayBlendColor();
        if (isOverlayAvailable() == false) {
            overlayBlendColor.setError();
            overlayBlendColor = null;
        } else {
            try {
                float[] color = mServiceManager.getBlendOverlayColor(overlayId);
                // The service signals an error with a null array or -1.0 in any of the first three
                // entries. A non-null array is read as red, green and blue at indexes 0 to 2.
                if (color == null || color[0] == -1.0f || color[1] == -1.0f || color[2] == -1.0f) { // error
                    overlayBlendColor.setError();
                    overlayBlendColor = null;
                } else {
                    overlayBlendColor.setRed(color[0]);
                    overlayBlendColor.setGreen(color[1]);
                    overlayBlendColor.setBlue(color[2]);
                }
            } catch (RemoteException e) {
                Log.d(TAG, "getBlendOverlayColor() e = "+e);
                overlayBlendColor.setError();
                overlayBlendColor = null;
            }
        }

        return overlayBlendColor;
    }

    /**
     * Set the alpha of the blend overlay(solid color overlay)
     *
     * @param alpha The alpha value(0.0 ~ 1.0).
     *
     * @return {@link VROverlayError}.
     */
    public VROverlayError setBlendOverlayAlpha(float alpha) {
        // The result stays OverlayUnavailable when the overlay is unavailable or the remote call
        // throws.
        VROverlayError failure = VROverlayError.OverlayUnavailable;
        if (isOverlayAvailable() == true) {
            // Alpha must lie in [0, 1] inclusive. For example, 1.5 returns RequestFailed without
            // calling the service.
            if (alpha < 0 || alpha > 1.) {
                failure = VROverlayError.RequestFailed;
            } else {
                try {
                    failure = mServiceManager.setBlendOverlayAlpha(overlayId, alpha);
                } catch (RemoteException e) {
                    Log.d(TAG, "setBlendOverlayAlpha() e = "+e);
                }
            }
        }

        return failure;
    }

    /**
     * Get the alpha of the blend overlay(solid color overlay)
     *
     * @return The alpha value(0.0 ~ 1.0). >0 success, <0 error.
     */
    public float getBlendOverlayAlpha() {
        // -1 is returned when the overlay is unavailable or the remote call throws. Any value from
        // the service is returned as is.
        float alpha = -1.0f;
        if (isOverlayAvailable() == true) {
            try {
                alpha = mServiceManager.getBlendOverlayAlpha(overlayId);
            } catch (RemoteException e) {
                Log.d(TAG, "getBlendOverlayAlpha() e = "+e);
            }
        }

        return alpha;
    }

    /**
     * Set the transform pose of the overlay, this is the most flexible transformation, support
     * different transform reference coordinate, including Voyager(VDD), Camera and Control.
     *
     * @param arrayPose The pose(tx,ty,tz, qw,qx,qy,qz) array, the top-left corner of the panel is the origin,
               the x axis points to the right direction parallel to the top edge of the panel, the y axis points to
               the bottom direction parallel to the left hand side edge of the panel, and the z axis points to the inward
               direction perpendicular to the panel.
     *
     * @return {@link VROverlayError} The result.
     */
    public VROverlayError setOverlayPose(double[] arrayPose) {
        VROverlayError failure = VROverlayError.OverlayUnavailable;

        if (isOverlayAvailable() == true) {
            // Exactly seven values are required: translation tx, ty, tz followed by the quaternion
            // qw, qx, qy, qz. For example, {0, 0, 0, 1, 0, 0, 0} is no offset and no rotation.
            if (arrayPose.length != 7) {
                failure = VROverlayError.InvalidParameter;
            } else {
                try {
                    failure = mServiceManager.setOverlayPose(overlayId, arrayPose);
                } catch (RemoteException e) {
                    Log.d(TAG, "setOverlayPose() e = " + e);
                }
            }
        }

        return failure;
    }

    /**
     * Set the global absolute position of the overlay
     *
     * @param absolutePosition The position(x,y,z) array, the top-left corner of the panel is the origin, the x axis 
               points to the right direction parallel to the top edge of the panel, the y axis points to the bottom 
               direction parallel to the left hand side edge of the panel, and the z axis points to the inward direction
               perpendicular to the panel.
     *
     * @return {@link VROverlayError} The result.
     */
    public VROverlayError setOverlayAbsolutePosition(double[] absolutePosition) {
        VROverlayError failure = VROverlayError.OverlayUnavailable;
        if (isOverlayAvailable() == true) {
            try {
                // No length check is done here; the array goes to the service as given.
                failure = mServiceManager.setOverlayAbsolutePosition(overlayId, absolutePosition);
            } catch (RemoteException e) {
                Log.d(TAG, "setOverlayAbsolutePosition() e = " + e);
            }
        }

        return failure;
    }

    /**
     * Set the screen space translation(fixed position) of the overlay
     *
     * @param translation The translation value(x,y,z) array, the top-left corner of the panel is the origin, the x axis 
               points to the right direction parallel to the top edge of the panel, the y axis points to the bottom
               direction parallel to the left hand side edge of the panel, and the z axis points to the inward direction
               perpendicular to the panel. The panel should be facing the user initially, that is, facing the z axis.
     *                    x>0: the panel will move right
     *                    x<0: the panel will move left
     *                    y>0: the panel will move up
     *                    y<0: the panel will move down
     *                    z>0: the panel will move forward return to camera,don't suggest
     *                    z<0: the panel will move backward from camera
     *
     * @return {@link VROverlayError} The result.
     */
    public VROverlayError setOverlayFixedPosition(double[] translation) {
        VROverlayError failure = VROverlayError.OverlayUnavailable;
        if (isOverlayAvailable() == true) {
            try {
                // No length check is done here; the array goes to the service as given.
                failure = mServiceManager.setOverlayFixedPosition(overlayId, translation);
            } catch (RemoteException e) {
                Log.d(TAG, "setOverlayFixedPosition() e = " + e);
            }
        }

        return failure;
    }

    /**
     * Get the screen space translation(fixed position) of the overlay
     *
     * @return {@link VROverlayPosition} The result.
     */
    public VROverlayPosition getOverlayFixedPosition() {
        VROverlayPosition vrOverlayPosition = new VROverlayPosition();
        if (isOverlayAvailable() == false) {
            vrOverlayPosition.setError();
        } else {
            try {
                // Transform type 2 is Fixed, as in getOverlayTransformType. A fixed position is
                // only read for fixed transforms; any other type is reported as an error.
                if (mServiceManager.getOverlayTransformType(overlayId) != 2) { // not a fixed transform
                    vrOverlayPosition.setError();
                } else { // valid
                    // A null array is an error. Otherwise indexes 0 to 2 are read as x, y and z.
                    float[] position = mServiceManager.getOverlayFixedPosition(overlayId);
                    if (position == null) {
                        vrOverlayPosition.setError();
                    } else {
                        VROverlayPosition.X = position[0];
                        VROverlayPosition.Y = position[1];
                        VROverlayPosition.Z = position[2];
                    }
                }
            } catch (RemoteException e) {
                Log.d(TAG, "getOverlayFixedPosition() e = "+e);
                // A failed remote call is reported as an error, like the other failure paths here.
                vrOverlayPosition.setError();
            }
        }

        return vrOverlayPosition;
    }

    /**
     * Get the transform type(fixed-type or absolute-type)
     *
     * @return {@link VROverlayTransformType} The result.
     */
    public VROverlayTransformType getOverlayTransformType() {
        // Stays None when the overlay is unavailable or the remote call throws.
        VROverlayTransformType overlayTransformType = VROverlayTransformType.None;
        if (isOverlayAvailable() == true) {
            try {
                int transformType = mServiceManager.getOverlayTransformType(overlayId);
                // Type 1 maps to Absolute and 2 to Fixed. Any other value is marked as an error.
                if (transformType == 1) {
                    overlayTransformType = VROverlayTransformType.Absolute;
                } else if (transformType == 2) {
                    overlayTransformType = VROverlayTransformType.Fixed;
                } else { // invalid
                    overlayTransformType.setError();
                }
            } catch (RemoteException e) {
                Log.d(TAG, "getOverlayTransformType() e = "+e);
            }
        }

        return overlayTransformType;
    }

    /**
     * Hide overlay
     *
     * @return {@link VROverlayError} The result.
     */
    public synchronized VROverlayError hideOverlay() {
        // Synchronized like showOverlay, so a show and a hide on this instance cannot interleave.
        VROverlayError failure = VROverlayError.OverlayUnavailable;

        Log.d(TAG, "hideOverlay(id="+getOverlayId()+") Begin");

        if (isOverlayAvailable() == true) {

            try {
                failure = mServiceManager.hideOverlay(overlayId);
            } catch (RemoteException e) {
                Log.d(TAG, "hideOverlay(id="+getOverlayId()+") e = "+e);
            }

            // The view root is detached locally even when the remote hide threw.
            removeOverlayView(mOverlayViewRoot);

            Log.d(TAG, "hideOverlay(id="+getOverlayId()+") End");
        }

        return failure;
    }

    /**
     * Show overlay
     *
     * @param overlayView The overlay view.
     *
     * @return {@link VROverlayError} The result.
     */
    public synchronized VROverlayError showOverlay(final View overlayView) {
        // Starts as None. If the overlay is already shown, the remote show call is skipped and
        // None is returned after the view is laid out again.
        VROverlayError failure = VROverlayError.None;

        Log.d(TAG, "showOverlay(id="+getOverlayId()+") Begin");

        if (isOverlayAvailable() == false) {
            failure = VROverlayError.OverlayUnavailable;
        } else {
            if (overlayView == null) {
                failure = VROverlayError.InvalidParameter;
            } else {
                Log.d(TAG, "showOverlay(id=" + getOverlayId() + ") mService.mServiceName = "+mService.mServiceName);

                mOverlayView = overlayView;

                // The measured sizes read below come from the measure call inside this runnable,
                // so it has to finish before they are read.
                mService.runOnUiThreadSync(new Runnable() {
                    public void run() {
                        // A View can have only one parent, and addView throws if it already has
                        // one. So the old content is cleared and the new view is detached from any
                        // earlier parent first.
                        mOverlayViewRoot.removeAllViews();
                        if (mOverlayView.getParent() != null) {
                            ((ViewGroup) mOverlayView.getParent()).removeView(mOverlayView);
                        }
                        mOverlayViewRoot.addView(mOverlayView);

                        // UNSPECIFIED with size 0 lets the tree take its own preferred size. That
                        // natural size drives the ratios and the surface size below.
                        mOverlayViewRoot.measure(
                                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
                                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
                        addOverlayView(mOverlayViewRoot);
                    }
                });

                // A ratio set above 0 takes precedence. Otherwise the measured pixels are divided
                // by 1440; for example, 720 px wide gives a width ratio of 0.5.
                float widthRatio = 0, heightRatio = 0;
                if (mWidthRatio > 0) {
                    widthRatio = mWidthRatio;
                } else {
                    widthRatio = mOverlayViewRoot.getMeasuredWidth()/1440.0f;
                }
                if (mHeightRatio > 0) {
                    heightRatio = mHeightRatio;
                } else {
                    heightRatio = mOverlayViewRoot.getMeasuredHeight()/1440.0f;
                }
                try {
                    // With a null callback the size is not reported, but showing still goes ahead.
                    IVROverlayActivityCallback overlayActivityCallback = mServiceManager.getActivityCallback();
                    if (overlayActivityCallback != null) {
                        overlayActivityCallback.setOverlayWidth(overlayId, widthRatio);
                        overlayActivityCallback.setOverlayHeight(overlayId, heightRatio);

                        overlayActivityCallback.setOverlaySurfaceSize(overlayId, mOverlayViewRoot.getMeasuredWidth(), mOverlayViewRoot.getMeasuredHeight());
                    }
                } catch (RemoteException e) {
                    Log.d(TAG, "showOverlay() e = " + e);
                }

                // Runs before the remote show call, so it also runs when the overlay is already
                // shown.
                mOverlayPreDrawListener.onPreDraw();
                boolean isShow = isOverlayShow();
                // The remote show is only requested when the overlay is not shown yet. Otherwise
                // failure stays None.
                if (isShow == false) {
                    try {
                        failure = mServiceManager.showOverlay(overlayId);
                    } catch (RemoteException e) {
                        Log.d(TAG, "showOverlay(id=" + getOverlayId() + ") e = " + e);
                        failure = VROverlayError.OverlayUnavailable;
                    }
                }

                Log.d(TAG, "showOverlay(id="+getOverlayId()+") End");
            }
        }

        return failure;
    }

}
