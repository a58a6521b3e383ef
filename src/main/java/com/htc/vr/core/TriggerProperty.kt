/*
 * Queues callbacks until the flag becomes true, then runs each once and clears the queue.
 * Callbacks connected while the flag is already true run immediately, and setting it false keeps
 * pending ones.
 */
package com.htc.vr.core

internal class TriggerProperty {
    private var value = false
    private val triggers = mutableListOf<() -> Unit>()

    fun set(v: Boolean) {
        value = v
        if (value) {
            triggers.forEach { it() }
            triggers.clear()
        }
    }

    fun connect(trigger: () -> Unit) {
        if (value) {
            trigger()
        } else {
            triggers.add(trigger)
        }
    }
}
