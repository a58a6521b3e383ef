/*
 * Builds a runtime subclass proxy of T that routes each call across an ordered list of delegate
 * objects, with the generated classes cached in dexCache.
 */
package com.htc.vr.client

import com.android.dx.stock.ProxyBuilder
import java.io.File
import java.lang.reflect.InvocationHandler
import java.lang.reflect.Method

class ProxyFactory(private val dexCache: File) {

    internal inline fun <reified T : Any> create(vararg delegates: T): T {
        require(delegates.isNotEmpty())
        val last = delegates.last()
        val first = delegates.take(delegates.size - 1)
        val handler = object : InvocationHandler {
            override fun invoke(proxy: Any, method: Method, args: Array<out Any>): Any? {
                // Each delegate before the last is tried in order, using a method with the same
                // name and parameter types that is declared on its own class. Any exception,
                // including a missing method, moves on to the next delegate.
                first.forEach {
                    try {
                        return it::class.java.getDeclaredMethod(method.name, *method.parameterTypes).invoke(it, *args)
                    } catch (exception: Exception) {
                    }
                }
                // The last delegate is the fallback. getMethod also finds inherited public
                // methods, and any exception from this delegate propagates.
                return last::class.java.getMethod(method.name, *method.parameterTypes).invoke(last, *args)
            }
        }
        return ProxyBuilder.forClass(T::class.java).apply {
            dexCache(this@ProxyFactory.dexCache)
            handler(handler)
        }.build() as T
    }
}
