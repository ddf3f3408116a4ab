/*
 * A singleton coroutine context element that serves as its own key, so a lookup by ElementKey
 * returns this same object.
 */
package unnamed

import kotlin.coroutines.CoroutineContext

object ElementKey : CoroutineContext.Element, CoroutineContext.Key<ElementKey> {

    override val key: CoroutineContext.Key<*>
        get() = this
}
