/*
 * Lets a CompletableFuture completion action run on a Handler's thread by posting each completion
 * task to that Handler.
 */
package com.htc.vr.client

import android.os.Handler
import java.util.concurrent.CompletableFuture
import java.util.concurrent.Executor

private fun <T> CompletableFuture<T>.whenCompleteAsync(handler: Handler, action: (T?, Throwable?) -> Unit): CompletableFuture<T> {
    return whenCompleteAsync(action, Executor { handler.post(it) })
}
