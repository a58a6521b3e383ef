/*
 * Forwards asset listing and opening to a remote binder interface. A RemoteException is logged and
 * turned into an empty array or null instead of being propagated.
 */
package com.htc.vr.core

import android.os.RemoteException
import android.util.Log
import java.io.InputStream

class VRAssetManager internal constructor(private val mBinder: IVRAssetManager) {
    fun list(path: String): Array<String> = try {
        Log.d("VRCORE", "call IVRAssetManager::list")
        mBinder.list(path)
    } catch (e: RemoteException) {
        Log.w("VRCORE", "remote is dead", e)
        arrayOf()
    }

    fun open(fileName: String): InputStream? = try {
        Log.d("VRCORE", "call IVRAssetManager::open")
        // A null descriptor from the remote side also yields null, so callers must handle null for
        // both a missing asset and a dead remote.
        mBinder.open(fileName)?.createInputStream()
    } catch (e: RemoteException) {
        Log.w("VRCORE", "remote is dead", e)
        null
    }
}
