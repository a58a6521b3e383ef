/*
 * Plain holder filled in step by step: only the configuration is fixed at construction, and every
 * other reference stays null until its setter runs. Accessors do no locking or null checks, so
 * callers must handle null and their own thread ordering.
 */
package com.htc.vr.sdk;

import com.htc.vr.core.IVRCameraManager;
import com.htc.vr.core.VRAssetManager;
import com.htc.vr.core.VRClientConfiguration;
import com.htc.vr.core.VRCompositor;
import com.htc.vr.core.VRCompositorManager;

/**
 * What a VR client gets from the VR server for one connection: its configuration and the remote
 * compositor, camera and asset managers, plus the helpers built on them.
 */
public class VRAndroidContext {
    /**
     * Final, so one context serves one configuration for its lifetime.
     */
    private final VRClientConfiguration mClientConfiguration;
    private VRCompositorManager mCompositorManager = null;
    private VRCompositor mCompositor = null;
    private DoubleWideRenderer mDoubleWideRenderer = null;
    private IVRCameraManager mCameraManager = null;
    private VRAssetManager mAssetManager = null;
    private DexManager mDexManager = null;

    public VRAndroidContext(VRClientConfiguration clientConfiguration) {
        mClientConfiguration = clientConfiguration;
    }

    public VRClientConfiguration getClientConfiguration() {
        return mClientConfiguration;
    }

    /**
     * Returns null until setCompositorManager has been called.
     */
    public VRCompositorManager getCompositorManager() {
        return mCompositorManager;
    }

    public void setCompositorManager(VRCompositorManager compositorManager) {
        mCompositorManager = compositorManager;
    }

    /**
     * Null until the remote compositor is available.
     */
    public VRCompositor getCompositor() {
        return mCompositor;
    }

    public void setCompositor(VRCompositor compositor) {
        mCompositor = compositor;
    }

    /**
     * Null until the remote compositor is available.
     */
    DoubleWideRenderer getDoubleWideRenderer() {
        // Package-private, like the DexManager accessors, so only classes in this package reach
        // it.
        return mDoubleWideRenderer;
    }

    void setDoubleWideRenderer(DoubleWideRenderer doubleWideRenderer) {
        mDoubleWideRenderer = doubleWideRenderer;
    }

    /**
     * Returns whatever setCameraManager last stored, or null before that.
     */
    public IVRCameraManager getCameraManager() {
        return mCameraManager;
    }

    public void setCameraManager(IVRCameraManager cameraManager) {
        mCameraManager = cameraManager;
    }

    public void setAssetManager(VRAssetManager assetManager) {
        mAssetManager = assetManager;
    }

    DexManager getDexManager() {
        return mDexManager;
    }

    /**
     * Each setter overwrites the previous reference; passing null clears it.
     */
    void setDexManager(DexManager dexManager) {
        mDexManager = dexManager;
    }
}
