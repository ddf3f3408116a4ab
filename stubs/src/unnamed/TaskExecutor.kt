// Stand-in for Play services / Firebase internals (their task executor, shared executors, the future
// suppliers and factories) named by unnamed/ObjectFactory.java, FutureSupplier.java and
// FutureSubmitter.java: not served here.
package unnamed

import java.util.concurrent.Callable
import java.util.concurrent.Executor
import java.util.concurrent.FutureTask

/**
 * Runs callables on an [Executor] and hands back their results as [AsyncResult]s.
 */
class TaskExecutor(private val executor: Executor) {
    fun submit(callable: Callable<*>): AsyncResult {
        val task = object : FutureTask<Any?>(Callable { callable.call() }), AsyncResult {}
        executor.execute(task)
        return task
    }
}

/**
 * The executor shared app-wide; null until it is set.
 */
object SharedExecutors {
    @JvmField
    @Volatile
    var executor: TaskExecutor? = null
}

/**
 * The module an [ObjectFactory] belongs to.
 */
interface ExecutorHolder

/**
 * What an [ObjectFactory] makes from the shared [TaskExecutor].
 */
class ExecutorFactory(executor: TaskExecutor)

/**
 * A source whose value comes later, as an [AsyncResult]; [getType] tells sources apart.
 */
interface AsyncSupplier {
    fun get(): AsyncResult

    fun getType(): Int
}

/**
 * The work behind a [FutureSupplier]: it gives the supplier's type.
 */
class SupplierCallable(private val supplier: AsyncSupplier) : Callable<Int> {
    override fun call(): Int = supplier.getType()
}

/**
 * What a [FutureSubmitter] is built with to make its futures.
 */
interface FutureFactory
