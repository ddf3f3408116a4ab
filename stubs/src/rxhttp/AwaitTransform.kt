// Stand-in for RxHttp's Await extensions (rxhttp.retry, rxhttp.tryAwait, rxhttp.asFlow).
package rxhttp

import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flow
import rxhttp.wrapper.coroutines.Await

/**
 * Runs the request again, up to [times] more times, [period] ms apart, while [test] accepts the failure.
 */
fun <T> Await<T>.retry(times: Long, period: Long, test: suspend (Throwable) -> Boolean): Await<T> = object : Await<T> {
    override suspend fun await(): T {
        var left = times
        while (true) {
            try {
                return this@retry.await()
            } catch (e: Throwable) {
                if (e is CancellationException || left <= 0 || !test(e)) throw e
                left--
                delay(period)
            }
        }
    }
}

/** The result, or null when the request fails. */
suspend fun <T> Await<T>.tryAwait(): T? = try {
    await()
} catch (e: Throwable) {
    if (e is CancellationException) throw e
    null
}

/** A flow that runs the request when collected and emits its result. */
fun <T> Await<T>.asFlow(): Flow<T> = flow { emit(await()) }
