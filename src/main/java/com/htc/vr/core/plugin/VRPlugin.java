/*
 * Single-method contract; apply takes and returns nothing, so any effect is a side effect.
 */
package com.htc.vr.core.plugin;

/**
 * A client plugin from the server's plugin dex (VRClientPlugin), applied once it is loaded.
 */
public interface VRPlugin {
    void apply();
}
