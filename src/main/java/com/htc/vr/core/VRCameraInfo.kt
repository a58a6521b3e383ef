/*
 * Holds camera image type, format, dimensions and size, and converts them to and from a Bundle.
 * from returns an all-zero instance for a null bundle. Otherwise it builds a default instance
 * through the no-argument constructor and overwrites its fields with the bundle's entries.
 */
package com.htc.vr.core

import android.os.Bundle

data class VRCameraInfo(val imgType: Int = 0,
                        val imgFormat: Int = 0,
                        val imgWidth: Int = 0,
                        val imgHeight: Int = 0,
                        val imgSize: Int = 0) {
    companion object {
        // Copies each bundle entry into the field of the same name via reflection.
        fun from(bundle: Bundle?) =
                if (bundle == null)
                    VRCameraInfo()
                else
                    with(VRCameraInfo::class.java) {
                        val info = newInstance()
                        bundle.keySet().forEach {
                            val value = bundle[it]
                            // A key with no matching field throws NoSuchFieldException. A value
                            // whose type does not fit the field makes the assignment below throw.
                            val field = getDeclaredField(it)
                            field.isAccessible = true
                            field[info] = value
                        }
                        info
                    }
    }

    fun toBundle() = BundleHelper.toBundle(this)
}
