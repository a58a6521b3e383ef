/*
 * Overlay variant that, after the parent class creates or recreates its overlay, fixes it at
 * position (0, 0, -1.0) through the service manager and shows it.
 */
package com.htc.vr.sdk.overlay;

import android.os.RemoteException;
import android.util.Log;
import android.view.View;

public class VRBinaryCompatibilityOverlay extends VRCustomizeOverlay {
  private final String TAG = "VRStressTestOverlay";

  VRBinaryCompatibilityOverlay(IVROverlayServiceManager mgr, VROverlayService service, VROverlayParams params) {
    super(mgr, service, params);
  }
  /**
   * Returns false when the parent fails, when there is no service manager, or when either remote
   * call throws RemoteException.
   */
  protected boolean genOverlay() {
    boolean res = super.genOverlay();

    if(res) {
      if (mServiceManager == null) {
        res = false;
      } else {
        try {
          mServiceManager.setOverlayFixedPosition(overlayId, new double[] {0, 0, -1.0});
          mServiceManager.showOverlay(overlayId);
        } catch (RemoteException e) {
          Log.d(TAG, "genOverlay() e = " + e);
          return false;
        }
        Log.d(TAG, "genOverlay() overlayId =  " + overlayId);
        res = true;
      }
    }

    return res;
  }

  /**
   * Applies the same position and show steps as genOverlay after the parent recreates the overlay
   * from preId.
   */
  protected boolean regenOverlay(int preId) {
    boolean res = super.regenOverlay(preId);

    if(res) {
      if (mServiceManager == null) {
        res = false;
      } else {
        try {
          mServiceManager.setOverlayFixedPosition(overlayId, new double[] {0, 0, -1.0});
          mServiceManager.showOverlay(overlayId);
        } catch (RemoteException e) {
          Log.d(TAG, "regenOverlay() e = " + e);
          return false;
        }
        Log.d(TAG, "regenOverlay() overlayId =  " + overlayId);
        res = true;
      }
    }

    return res;
  }

  /**
   * Stores the view and forwards to the parent only while the overlay is available. Otherwise it
   * returns OverlayUnavailable and leaves mOverlayView unchanged.
   */
  @Override
  public VROverlayError showOverlay(View view) {
    VROverlayError error = VROverlayError.OverlayUnavailable;
    if(isOverlayAvailable()) {
      mOverlayView = view;
      error = super.showOverlay(view);
    }
    return error;
  }

  /**
   * Always returns OverlayUnavailable.
   */
  public VROverlayError serverToClientTest() {
    VROverlayError error = VROverlayError.OverlayUnavailable;

    return error;
  }
}
