package unnamed

import kotlin.coroutines.CoroutineContext

/**
 * Base class for a coroutine context [element][CoroutineContext.Element] with a fixed [key].
 */

public abstract class AbstractContextElement(key: CoroutineContext.Key<*>) : CoroutineContext.Element {
    /**
     * [CoroutineContext.Key] of this element.
     */
    override val key: CoroutineContext.Key<*> = key
}
