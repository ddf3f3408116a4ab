package unnamed

import java.util.concurrent.Executor

import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.asCoroutineDispatcher

/**
 * Returns the [CoroutineDispatcher] behind this [Executor] if it is an [ExecutorDispatcher],
 * otherwise wraps it with the library's [asCoroutineDispatcher].
 */
internal fun Executor.asDispatcher(): CoroutineDispatcher {
	// Reuses the existing dispatcher instead of wrapping it in another adapter layer.
	return (this as? ExecutorDispatcher)?.dispatcher ?: asCoroutineDispatcher()
}
