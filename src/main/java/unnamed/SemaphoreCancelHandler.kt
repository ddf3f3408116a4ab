package unnamed

import java.util.concurrent.Semaphore

/*
 * Cancellation handler that releases [permits] on [semaphore] when invoked.
 */
class SemaphoreCancelHandler(
    @JvmField val semaphore: Semaphore,
    @JvmField val permits: Int
) : CancelHandler() {
    /**
     * Releases the permit count fixed at construction; the cause is ignored.
     */
    override fun invoke(cause: Throwable?) {
        semaphore.release(permits)
    }

    override fun toString(): String = "CancelSemaphoreAcquisitionHandler[$semaphore, $permits]"
}
