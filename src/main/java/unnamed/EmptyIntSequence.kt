/*
 * Shared empty Int sequence: drop returns this same object for any n.
 */
package unnamed

internal object EmptyIntSequence : Sequence<Int>, DropTakeSequence<Int> {
    override fun iterator(): Iterator<Int> = EmptyIterator

    override fun drop(n: Int): EmptyIntSequence = EmptyIntSequence
}
