/*
 * Declares the JNI entry for loading the module's native runtime; the object keeps no state.
 */
package com.htc.vr.client

internal object ClientModuleNative {

    /**
     * Loads the named native runtime library of the module and returns its native handle for the
     * host.
     */
    external fun loadLibrary(fileName: String): Long

}
