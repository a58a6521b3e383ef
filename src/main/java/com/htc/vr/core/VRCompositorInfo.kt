/*
 * Holds the display size, refresh rate and per-eye size of a compositor, with every value
 * defaulting to zero. from fills a default instance by reflection, and toBundle goes the other way
 * through BundleHelper.
 */
package com.htc.vr.core

import android.os.Bundle
import java.lang.reflect.Modifier

data class VRCompositorInfo(
        val displayWidth: Int = 0,
        val displayHeight: Int = 0,
        val displayRefreshRate: Float = 0.0f,
        val eyeWidth: Int = 0,
        val eyeHeight: Int = 0
) {
    companion object {
        /**
         * A null bundle gives an instance with all values at zero.
         */
        fun from(bundle: Bundle?): VRCompositorInfo = when {
            bundle == null -> VRCompositorInfo()
            else -> {
                // Each bundle key that names a declared property field gives that field its value
                val clazz = VRCompositorInfo::class.java
                // Static and synthetic fields are excluded, so only the constructor properties can
                // be set.
                val fields = clazz.declaredFields
                        .filter { !Modifier.isStatic(it.modifiers) && !it.isSynthetic }
                        .associateBy { it.name }
                // newInstance works because every parameter has a default.
                clazz.newInstance().apply {
                    // Keys matching no field are skipped: {displayWidth: 1440, foo: 3} yields
                    // displayWidth 1440 and the rest zero.
                    bundle.keySet().forEach { key ->
                        val field = fields[key] ?: return@forEach
                        val value = bundle.get(key)
                        field.isAccessible = true
                        try {
                            // A Long stored under eyeWidth cannot go into an int field, so it
                            // fails and eyeWidth keeps its default.
                            field.set(this, value)
                        } catch (e: IllegalArgumentException) {
                            // value does not fit the field's type; keep the default
                        }
                    }
                }
            }
        }
    }

    fun toBundle() = BundleHelper.toBundle(this)

}
