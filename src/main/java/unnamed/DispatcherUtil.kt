package unnamed

import java.util.concurrent.Executor

import kotlinx.coroutines.CoroutineDispatcher

/**
 * Returns the [CoroutineDispatcher] behind this [Executor] if it is an [ExecutorDispatcher],
 * otherwise wraps it in a new [ExecutorDispatcherAdapter].
 */
internal fun Executor.asDispatcher(): CoroutineDispatcher {
	// Reuses the existing dispatcher instead of wrapping it in another adapter layer.
	return (this as? ExecutorDispatcher)?.dispatcher ?: ExecutorDispatcherAdapter(this)
}
