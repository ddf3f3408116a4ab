package unnamed

/**
 * Marker subtype of Listener that declares no members of its own.
 */
interface ImageListener : Listener
