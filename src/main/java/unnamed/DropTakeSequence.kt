package unnamed

/**
 * A sequence that can drop its first elements without wrapping itself in another sequence.
 */
internal interface DropTakeSequence<T> : Sequence<T> {
    fun drop(n: Int): Sequence<T>
}

/**
 * The iterator over nothing.
 */
internal object EmptyIterator : Iterator<Nothing> {
    override fun hasNext(): Boolean = false

    override fun next(): Nothing = throw NoSuchElementException()
}
