package com.htc.vr.core;

/** Assets of the VR server, read by the client through VRAssetManager. */
interface IVRAssetManager {
    String[] list(String path);
    AssetFileDescriptor open(String fileName);
}
