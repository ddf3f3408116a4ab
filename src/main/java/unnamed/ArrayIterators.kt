/*
 * Exposes an array's own iterator through a statically callable helper that walks elements in
 * index order.
 */
package unnamed

object ArrayIterators {

    @JvmStatic
    fun <T> forward(array: Array<T>): Iterator<T> = array.iterator()
}
