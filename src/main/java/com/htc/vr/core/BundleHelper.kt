/*
 * Converts objects to Bundles and back by reflection, with one Bundle key per non-static field
 * declared on the object's runtime class. toBundle reads each field, passes it through an optional
 * mapper, and putBundle stores the result according to its runtime type. fromBundle and
 * fromBundles go the other way: they create T through its no-argument constructor and write each
 * key into the field of the same name.
 */
package com.htc.vr.core

import android.os.Bundle
import android.os.IBinder
import android.os.Parcelable
import java.io.Serializable
import java.lang.reflect.Modifier

object BundleHelper {

    /**
     * Each List or Array element is cast to Parcelable, so one non-Parcelable element fails the
     * whole call. A value that matches no branch throws RuntimeException.
     */
    private fun putBundle(bundle: Bundle, name: String, value: Any) {
        // Order matters: boxed numbers, booleans and primitive arrays are also Serializable, so
        // they are matched before the Serializable branch. A String, for example, is stored with
        // putSerializable.
        when (value) {
            is Int -> bundle.putInt(name, value)
            is Long -> bundle.putLong(name, value)
            is Float -> bundle.putFloat(name, value)
            is Double -> bundle.putDouble(name, value)
            is Boolean -> bundle.putBoolean(name, value)
            is IntArray -> bundle.putIntArray(name, value)
            is LongArray -> bundle.putLongArray(name, value)
            is FloatArray -> bundle.putFloatArray(name, value)
            is DoubleArray -> bundle.putDoubleArray(name, value)
            is Serializable -> bundle.putSerializable(name, value)
            is Parcelable -> bundle.putParcelable(name, value)
            is IBinder -> bundle.putBinder(name, value)
            is List<*> -> bundle.putParcelableArray(name, value.map { it as Parcelable }.toTypedArray())
            is Array<*> -> bundle.putParcelableArray(name, value.map { it as Parcelable }.toTypedArray())
            else -> throw RuntimeException("unsupported type: name=$name, value=$value, type=${value::class}")
        }
    }

    fun toBundle(any: Any, mapper: (name: String, value: Any?) -> Any? = { _, value -> value }): Bundle {
        val clazz = any::class.java
        val bundle = Bundle()
        // declaredFields covers only the runtime class itself, not fields inherited from
        // superclasses.
        clazz.declaredFields.filterNot {
            Modifier.isStatic(it.modifiers)
        }.forEach {
            it.isAccessible = true
            val name = it.name
            val value = it[any]
            val mapped = mapper(name, value)
            // A null from the mapper drops the key, so by default a null field is left out.
            if (mapped != null) {
                putBundle(bundle, name, mapped)
            }
        }
        return bundle
    }

    private inline fun <reified T : Any> fromBundle(bundle: Bundle, mapper: (name: String, value: Any?) -> Any? = { _, value -> value }): T {
        val clazz = T::class.java
        val any = clazz.newInstance()
        for (name in bundle.keySet()) {
            val value = bundle[name]
            // A key with no matching field throws NoSuchFieldException.
            val field = clazz.getDeclaredField(name)
            field.isAccessible = true
            field[any] = mapper(name, value)
        }
        return any
    }

    /**
     * A null element fails the cast to Any.
     */
    fun toBundles(list: List<*>) = list.map { toBundle(it as Any) }

    /**
     * Accepts either a List or an Array of Bundles, and copies the values without any mapping.
     */
    private inline fun <reified T : Any> fromBundles(bundles: Any): List<T> {
        val outputList = when (bundles) {
            is List<*> -> {
                bundles.map { bundle ->
                    val clazz = T::class.java
                    val any = clazz.newInstance()
                    for (name in (bundle as Bundle).keySet()) {
                        val value = bundle[name]
                        val field = clazz.getDeclaredField(name)
                        field.isAccessible = true
                        field[any] = value
                    }
                    any
                }
            }
            is Array<*> -> {
                bundles.map { bundle ->
                    val clazz = T::class.java
                    val any = clazz.newInstance()
                    for (name in (bundle as Bundle).keySet()) {
                        val value = bundle[name]
                        val field = clazz.getDeclaredField(name)
                        field.isAccessible = true
                        field[any] = value
                    }
                    any
                }
            }
            else -> throw RuntimeException("unsupported type: $bundles")
        }
        @Suppress("UNCHECKED_CAST")
        return outputList as List<T>
    }
}
