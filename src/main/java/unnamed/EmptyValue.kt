package unnamed

/**
 * Unique singleton marker object.
 */
internal object EMPTY
