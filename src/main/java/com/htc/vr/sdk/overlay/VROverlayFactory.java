/*
 * Picks a concrete overlay class from the numeric type carried by the params and builds it with
 * the given service manager and service. The result is null when the params are null, when the
 * type code is not one of the listed cases, or when a NullPointerException is thrown while reading
 * the type or running a constructor.
 */
package com.htc.vr.sdk.overlay;

import android.util.Log;

class VROverlayFactory {
    private static final String TAG = "VROverlayFactory";

    /**
     * Creates overlay
     *
     * @param overlayParams The overlay params.
     * @param serviceManager The overlay service manager
     * @param service The overlay service.
     *
     * @return The overlay
     */
    public static VROverlay getOverlay(VROverlayParams overlayParams, IVROverlayServiceManager serviceManager, VROverlayService service) {
        VROverlay overlay = null;
        if(overlayParams == null){
            Log.d(TAG, "getOverlay() params is null, please specify overlay type");
        } else {
            Log.d(TAG, "getOverlay() serviceManager = "+serviceManager);
            try {
                // A null overlay type from the params throws here; the catch below turns that into
                // a null result.
                int overlayType = overlayParams.getVROverlayType().getType();
                // There is no default case, so an unlisted code such as 3 leaves the overlay null.
                switch(overlayType){
                    case 2: // custom view overlay
                        overlay = new VRCustomizeOverlay(serviceManager, service, overlayParams);
                        break;
                    case 5: // system dialog overlay
                        overlay = new VRSystemDialogOverlay(serviceManager, service, overlayParams);
                        break;
                    case 6: // keyboard overlay
                        overlay = new VRKeyboardOverlay(serviceManager, service, overlayParams);
                        break;
                    case 7: // stress test overlay
                        overlay = new VRStressTestOverlay(serviceManager, service, overlayParams);
                        break;
                    case 9: // binary compatibility overlay
                        overlay = new VRBinaryCompatibilityOverlay(serviceManager, service, overlayParams);
                        break;
                }
            } catch (NullPointerException npe) {
                Log.d(TAG, "getOverlay() e = "+npe+" message = "+npe.getMessage());
            }
        }

        // Callers that cast this result must be ready for null.
        return overlay;
    }

}
