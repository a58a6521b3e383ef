/*
 * Listeners registered while the value is null are queued and run once at the next non-null set.
 * Listeners registered while a value is present run immediately.
 */
package com.htc.vr.core

class LatchField<T> {
    private var value: T? = null
    private val listeners = mutableListOf<(T) -> Unit>()

    fun set(value: T?) {
        this.value = value
        value?.let { value ->
            listeners.forEach { l -> l(value) }
            listeners.clear()
        }
    }

    fun register(listener: (T) -> Unit) {
        (value)?.let { value ->
            listener(value)
        } ?: run {
            listeners.add(listener)
        }
    }
}
