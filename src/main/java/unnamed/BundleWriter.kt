package unnamed

/**
 * Writes its value into the Bundle it is given.
 */
interface BundleWriter {
    fun write(target: Any)
}
