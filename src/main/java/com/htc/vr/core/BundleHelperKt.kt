/*
 * Copies an Array or a List into a new Array<T>, casting every element to the reified T, so an
 * element of the wrong type throws ClassCastException.
 */
package com.htc.vr.core

private inline fun <reified T> Array<*>.toTypedArray(): Array<T> {
    val list = this.map {
        @Suppress("UNCHECKED_CAST")
        it as T
    }
    return Array<T>(list.size) {
        list[it]
    }
}

private inline fun <reified T> List<*>.toTypedArray(): Array<T> {
    val list = this.map {
        @Suppress("UNCHECKED_CAST")
        it as T
    }
    return Array<T>(list.size) {
        list[it]
    }
}
