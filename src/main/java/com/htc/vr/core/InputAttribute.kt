package com.htc.vr.core

import android.os.Bundle

data class InputAttribute (val id: Int = 0, val capability: Int = 0, val axisType: Int = 0) {

    companion object {
        // Each bundle key names a declared field that is set by reflection
        fun from(bundle: Bundle?) = when(bundle) {
            null -> InputAttribute()
            else -> InputAttribute::class.java.newInstance().apply {
                for (key in bundle.keySet()) {
                    val value = bundle.get(key)
                    val field = InputAttribute::class.java.getDeclaredField(key)
                    field.isAccessible = true
                    field.set(this, value)
                }
            }
        }
    }

    fun toBundle(): Bundle {
        return BundleHelper.toBundle(this)
    }

    // Attributes are considered equal when they refer to the same input id
    override fun equals(other: Any?): Boolean {
        // capability and axisType play no part in the comparison.
        return other is InputAttribute && id == other.id
    }

    override fun hashCode(): Int = id
}
