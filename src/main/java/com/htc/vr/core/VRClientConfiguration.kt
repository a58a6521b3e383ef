package com.htc.vr.core

import android.os.Bundle
import java.lang.reflect.Modifier

/**
 * Describes the configuration of a VR client
 */
data class VRClientConfiguration(
        val useRemoteCompositor: Boolean = false,
        val useRemoteCamera: Boolean = true
) {
    companion object {
        /**
         * A null bundle yields the defaults: no remote compositor, remote camera on.
         */
        fun from(bundle: Bundle?): VRClientConfiguration = when {
            bundle == null -> VRClientConfiguration()
            else -> {
                // Each bundle key that names a declared property field gives that field its value
                val clazz = VRClientConfiguration::class.java
                val fields = clazz.declaredFields
                        .filter { !Modifier.isStatic(it.modifiers) && !it.isSynthetic }
                        .associateBy { it.name }
                // Every parameter has a default, so a no-arg constructor exists; keys absent from
                // the bundle keep their defaults.
                clazz.newInstance().apply {
                    bundle.keySet().forEach { key ->
                        val field = fields[key] ?: return@forEach
                        val value = bundle.get(key)
                        // Backing fields are private vals, so access must be opened before setting
                        // them.
                        field.isAccessible = true
                        try {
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
