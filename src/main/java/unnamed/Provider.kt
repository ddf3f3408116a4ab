package unnamed

/**
 * Gives an instance of [T] on each [get].
 */
interface Provider<T> {
    fun get(): T
}
