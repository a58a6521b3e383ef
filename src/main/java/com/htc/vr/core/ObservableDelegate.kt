/*
 * Property delegate that, after every assignment, passes the old and new values to each entry in
 * the owner's observers.
 */
package com.htc.vr.core

import kotlin.properties.ObservableProperty
import kotlin.reflect.KProperty

class ObservableDelegate <T, U>(preValue: T, initialValue: T, private val owner: U)
: ObservableProperty<T>(initialValue) where U: Observable {
    override fun afterChange(property: KProperty<*>, oldValue: T, newValue: T) {
        for(i in owner.observers)
            i.invoke(oldValue, newValue)
    }
}
