package unnamed

/**
 * Handles one event sent for an ad: the object it concerns and its parameters.
 */
interface EventHandler {
    fun handle(target: Any, params: Map<String, String>)
}
