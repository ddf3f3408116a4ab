package unnamed

import java.util.concurrent.CancellationException
import kotlin.coroutines.CoroutineContext

/**
 * Key of the job in a coroutine context: `context[JobHandle]` is the [JobBase] running there.
 */
object JobHandle : CoroutineContext.Key<JobBase>

/**
 * End state of a job that failed. [handled] tells whether a parent job took the failure over.
 */
class CompletedWithError(@JvmField val cause: Throwable, private val takenByParent: Boolean = false) {
    fun handled(): Boolean = takenByParent

    override fun toString(): String = "CompletedWithError[$cause]"
}

/**
 * Turns a continuation's [Result] into a job end state: the value itself, or a [CompletedWithError].
 */
object CompletionStates {
    fun <T> toState(result: Result<T>): Any? = result.fold({ it }, { CompletedWithError(it) })
}

object JobMarkers {
    /**
     * What [JobBase.completeOnce] answers while child jobs still run: the job completes when the last one does.
     */
    @JvmField
    val WAITING: Any = object {
        override fun toString() = "WAITING"
    }
}

object DebugNames {
    fun simpleName(value: Any): String = value::class.java.simpleName
}

/**
 * A job in a coroutine context. It is active until it completes, waits for its child jobs before it
 * completes, and hands a failure up to its parent, which is cancelled with it.
 */
abstract class JobBase(active: Boolean) : CoroutineContext.Element {
    final override val key: CoroutineContext.Key<*>
        get() = JobHandle

    private val lock = Any()
    private val started = active
    private var parent: JobBase? = null
    private val children = LinkedHashSet<JobBase>()
    private var cancelCause: Throwable? = null
    private var waiting = false
    private var pendingState: Any? = null
    private var completed = false

    open val isActive: Boolean
        get() = synchronized(lock) { started && !completed && cancelCause == null }

    /**
     * Makes this job a child of [parent]: the parent waits for it, and a parent already complete cancels it.
     */
    fun attachParent(parent: JobBase?) {
        if (parent == null) return
        this.parent = parent
        if (!parent.addChild(this)) cancel(CancellationException("Parent job is complete"))
    }

    private fun addChild(child: JobBase): Boolean {
        val cause = synchronized(lock) {
            if (completed) return false
            children.add(child)
            cancelCause
        }
        if (cause != null) child.cancel(childCause(cause))
        return true
    }

    /** Cancels this job and its children with [cause]. */
    private fun cancel(cause: Throwable) {
        val running = synchronized(lock) {
            if (completed || cancelCause != null) return
            cancelCause = cause
            children.toList()
        }
        running.forEach { it.cancel(childCause(cause)) }
    }

    private fun childCause(cause: Throwable): Throwable =
        cause as? CancellationException ?: CancellationException(cancellationMessage()).apply { initCause(cause) }

    protected open fun cancellationMessage(): String = "Job was cancelled"

    /**
     * Completes the job with [state], or answers [JobMarkers.WAITING] while children run; then the last child
     * to complete completes it and [handleCompletion] gets the end state.
     */
    fun completeOnce(state: Any?): Any? {
        synchronized(lock) {
            check(!completed && !waiting) { "Job $this is already complete or completing" }
            if (children.isNotEmpty()) {
                waiting = true
                pendingState = state
                return JobMarkers.WAITING
            }
        }
        return finish(state)
    }

    private fun finish(state: Any?): Any? {
        val parent = parent
        val cause = synchronized(lock) { cancelCause }
        var end = if (cause != null && state !is CompletedWithError) CompletedWithError(cause) else state
        if (end is CompletedWithError && end.cause !is CancellationException && parent != null) {
            parent.cancel(end.cause)
            end = CompletedWithError(end.cause, true)
        }
        synchronized(lock) {
            completed = true
            waiting = false
            pendingState = null
        }
        onCompletionInternal(end)
        try {
            parent?.childCompleted(this)
        } catch (e: Throwable) {
            onCompletionException(e)
        }
        return end
    }

    private fun childCompleted(child: JobBase) {
        val state = synchronized(lock) {
            children.remove(child)
            if (!waiting || children.isNotEmpty()) return
            pendingState
        }
        handleCompletion(finish(state))
    }

    /**
     * Passes the end state on once the job is complete; it is called here when the completion had to wait
     * for children.
     */
    protected abstract fun handleCompletion(state: Any?)

    /**
     * Gets the end state once the job is complete: a value or a [CompletedWithError].
     */
    protected abstract fun onCompletionInternal(result: Any?)

    /**
     * Gets an exception thrown while the job's completion was passed on.
     */
    protected abstract fun onCompletionException(e: Throwable)

    open fun nameString(): String = DebugNames.simpleName(this)

    override fun toString(): String =
        "${nameString()}{${stateName()}}@${Integer.toHexString(System.identityHashCode(this))}"

    private fun stateName(): String = synchronized(lock) {
        when {
            completed -> if (cancelCause != null) "Cancelled" else "Completed"
            cancelCause != null -> "Cancelling"
            waiting -> "Completing"
            started -> "Active"
            else -> "New"
        }
    }
}
