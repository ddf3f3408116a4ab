// Stand-in for an internal future of the Google Mobile Ads SDK (com.google.android.gms.internal.ads), named by
// unnamed/FutureSubmitter.java: runs the callable on the executor, and is cancelled with or without interrupting
// as it was built.
package com.google.android.gms.internal.ads

import java.util.concurrent.Callable
import java.util.concurrent.Executor
import java.util.concurrent.FutureTask
import unnamed.AsyncResult

class SubmittedFuture(
    pool: zzfri,
    private val interruptible: Boolean,
    executor: Executor,
    callable: Callable<Any?>
) : FutureTask<Any?>(callable), AsyncResult {

    init {
        executor.execute(this)
    }

    override fun cancel(mayInterruptIfRunning: Boolean): Boolean = super.cancel(interruptible && mayInterruptIfRunning)
}
