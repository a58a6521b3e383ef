package vive.wave.vr.oem.lib;

/**
 * OEM config service (vive.wave.vr.oem/.data.config.VRConfigService, or action
 * com.htc.vr.intent.action.OEMVRConfigService). getAllKeys answers the key groups as
 * [["k1","k2"],["k3"],...].
 */
interface IVRConfigService {
    String getConfigValue(String key);
    void setConfigValue(String key, String value);
    String getAllKeys();
    Bitmap getVirtualWallTileImage();
    Bitmap getVirtualWallCameraImage();
    float getVirtualWallScaledTile();
    float getVirtualWallScaledCamera();
    float getVirtualWallExtendHeight();
}
