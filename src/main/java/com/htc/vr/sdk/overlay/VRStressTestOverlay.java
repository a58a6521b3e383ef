package com.htc.vr.sdk.overlay;

import android.util.Log;

/**
 * Overlay type 7, a custom view overlay (generated natively as type 2) for stress tests.
 */
public class VRStressTestOverlay extends VRCustomizeOverlay {
  private final String TAG = "VRStressTestOverlay";

  VRStressTestOverlay(IVROverlayServiceManager mgr, VROverlayService service, VROverlayParams params) {
    super(mgr, service, params);
  }

  /**
   * Sends the shown view from the overlay service to the VR activity once, the way each frame is
   * sent. OverlayUnavailable when there is no overlay or no view shown.
   */
  public VROverlayError serverToClientTest() {
    VROverlayError error = VROverlayError.OverlayUnavailable;
    if (isOverlayAvailable() && mOverlayView != null) {
      error = sendOverlayView(mOverlayViewRoot);
    }
    Log.d(TAG, "serverToClientTest() overlayId = " + overlayId + " error = " + error);

    return error;
  }
}
