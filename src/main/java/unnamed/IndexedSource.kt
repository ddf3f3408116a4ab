/*
 * A provider of T that can also hand out a separate provider for each index.
 */
package unnamed

interface IndexedSource<T> : Provider<T> {
    fun get(index: Int): Provider<T>
}
