/*
 * Holds a device configuration made of one optional binder, built from a Bundle by reflection and
 * turned back into a Bundle through BundleHelper.
 */
package com.htc.vr.core

import android.os.Bundle
import android.os.IBinder
import java.lang.reflect.Modifier

internal data class VRDeviceConfiguration (
    var cameraManager: IBinder? = null
) {
    companion object {
        /**
         * A null bundle yields a default instance whose cameraManager is null.
         */
        fun from(bundle: Bundle?): VRDeviceConfiguration {
            return when (bundle) {
                null -> VRDeviceConfiguration()
                else -> {
                    // Each bundle key that names a declared instance field supplies its value
                    val clazz = VRDeviceConfiguration::class.java
                    // Static and synthetic fields are left out, so only real instance fields can
                    // be set by key.
                    val fields = clazz.declaredFields
                        .filter { !Modifier.isStatic(it.modifiers) && !it.isSynthetic }
                        .associateBy { it.name }
                    // newInstance works because Kotlin gives a class a no-argument constructor
                    // when every constructor parameter has a default.
                    clazz.newInstance().apply {
                        bundle.keySet().forEach { key ->
                            val field = fields[key] ?: return@forEach
                            val value = bundle.get(key)
                            // A value whose type does not fit the field is skipped; for example, a
                            // String stored under "cameraManager" leaves the field null.
                            if (value != null && !field.type.isPrimitive && !field.type.isInstance(value)) {
                                return@forEach
                            }
                            // The backing fields are private, so access must be enabled before
                            // set.
                            field.isAccessible = true
                            field.set(this, value)
                        }
                    }
                }
            }
        }
    }

    fun toBundle(): Bundle {
        return BundleHelper.toBundle(this)
    }
}
