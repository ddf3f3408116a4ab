/*
 * Base for a coroutine that is also its own job and scope. It can join a parent job taken from the
 * given context, and it adds itself to that context. Each resume is stored through completeOnce.
 * onCompletionInternal sends error results to handleJobException and any other result to onResult.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package unnamed

import kotlin.coroutines.Continuation
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.CoroutineStart
import kotlinx.coroutines.InternalCoroutinesApi
import kotlinx.coroutines.coroutineName
import kotlinx.coroutines.handleCoroutineException

abstract class Coroutine<T>(
    parentContext: CoroutineContext,
    initParentJob: Boolean,
    active: Boolean
) : JobBase(active), Continuation<T>, CoroutineScope {

    init {
        // Looks up the parent by the JobHandle key and is skipped entirely when initParentJob is
        // false.
        if (initParentJob) attachParent(parentContext[JobHandle])
    }

    /**
     * Combines the parent context with this object, so the coroutine itself is an element of the
     * context its code runs in.
     */
    final override val context: CoroutineContext = parentContext + this

    override val coroutineContext: CoroutineContext
        get() = context

    override val isActive: Boolean
        get() = super.isActive

    override fun cancellationMessage(): String {
        return "${DebugNames.simpleName(this)} was cancelled"
    }

    final override fun resumeWith(result: Result<T>) {
        val state = completeOnce(CompletionStates.toState(result))
        // When completeOnce returns the WAITING marker, onResumed is not called for this resume.
        if (state === JobMarkers.WAITING) return
        onResumed(state)
    }

    open fun onResumed(state: Any?) {
        handleCompletion(state)
    }

    open fun onResult(result: T) = Unit

    open fun handleJobException(exception: Throwable, handled: Boolean) = Unit

    override fun nameString(): String {
        val coroutineName = context.coroutineName ?: return super.nameString()
        return "\"$coroutineName\":${super.nameString()}"
    }

    @Suppress("UNCHECKED_CAST")
    final override fun onCompletionInternal(
        result: Any?
    ) {
        // Failures go on with their handled flag and never reach onResult. Any other result is
        // cast to T without a check.
        if (result is CompletedWithError) {
            handleJobException(result.cause, result.handled())
            return
        }
        onResult(result as T)
    }

    @OptIn(InternalCoroutinesApi::class)
    fun <R> startCoroutine(
        strategy: CoroutineStart,
        param: R,
        operation: suspend R.() -> T
    ) {
        // CoroutineStart is invoked as a function, so it starts operation with param as its
        // receiver and this coroutine as the completion.
        strategy(operation, param, this)
    }

    @OptIn(InternalCoroutinesApi::class)
    final override fun onCompletionException(e: Throwable) {
        // Sends the exception to the context's coroutine exception handling rather than rethrowing
        // it.
        handleCoroutineException(this.context, e)
    }
}
