/*
 * Copies dex files out of the VR asset manager into app storage and builds a DexClassLoader for
 * each one. Loaders are kept in a map keyed by asset path.
 */
package com.htc.vr.sdk

import android.content.Context
import android.util.Log
import com.htc.vr.core.VRAssetManager
import dalvik.system.DexClassLoader
import java.io.File
import java.io.FileOutputStream

internal class DexManager(
        private val mContext: Context,
        private val mAssetManager: VRAssetManager
) {

    private val mMap: MutableMap<String, DexClassLoader> = mutableMapOf()

    fun load(path: String): DexClassLoader? {
        // A cached loader is returned as is. A null result is never stored, so a path that failed
        // is tried again on the next load.
        return mMap[path] ?: createClassLoader(path)?.also { mMap[path] = it }
    }

    private fun createClassLoader(path: String): DexClassLoader? {
        // When the asset cannot be opened, the method returns null before any file is written.
        return (mAssetManager.open(path) ?: return null).use { inputStream ->

            var file = File(mContext.filesDir, path)
            val dexOptDir = File(mContext.cacheDir, "dexopt").apply {
                mkdirs()
            }

            val fileOutputStream = try {
                file.parentFile.mkdirs()
                FileOutputStream(file)
            } catch (e: Exception) {
                Log.e("VRCORE", "failed to create output file: $path", e)
                return null
            }

            fileOutputStream.use { outputStream ->
                inputStream.copyTo(outputStream)
            }

            // Optimized output goes under cache/dexopt. No native library path is given, and this
            // class's own loader is the parent.
            DexClassLoader(file.absolutePath, dexOptDir.absolutePath, null, javaClass.classLoader)
        }
    }

}
