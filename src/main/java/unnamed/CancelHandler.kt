package unnamed

/**
 * What to do when a job is cancelled or completes; being a `(Throwable?) -> Unit` it can be given to
 * `Job.invokeOnCompletion`.
 */
abstract class CancelHandler : (Throwable?) -> Unit {
    abstract override fun invoke(cause: Throwable?)
}
