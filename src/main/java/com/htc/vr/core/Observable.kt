/*
 * Observers come as a plain Iterable, so the owner chooses how they are stored and added.
 */
package com.htc.vr.core

/**
 * An owner whose observers ObservableDelegate calls with the old and the new value after each
 * assignment.
 */
interface Observable {
    val observers: Iterable<(Any?, Any?) -> Unit>
}
