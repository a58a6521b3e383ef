/*
 * Adds nothing to VRCustomizeOverlay. The package-private constructor passes every argument
 * straight to it, so only code in this package creates one.
 */
package com.htc.vr.sdk.overlay;

/**
 * Overlay type 7, a custom view overlay (generated natively as type 2) for stress tests.
 */
public class VRStressTestOverlay extends VRCustomizeOverlay {
  VRStressTestOverlay(IVROverlayServiceManager mgr, VROverlayService service, VROverlayParams params) {
    super(mgr, service, params);
  }
}
