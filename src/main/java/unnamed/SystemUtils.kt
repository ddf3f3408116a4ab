package unnamed

@JvmField
val PROCESSOR_COUNT: Int = Runtime.getRuntime().availableProcessors()

/**
 * Returns null instead of throwing when a security manager denies access.
 */
internal inline fun systemProp(propertyName: String): String? =
    try {
        System.getProperty(propertyName)
    } catch (e: SecurityException) {
        null
    }

/**
 * Returns the number of processors available to the Java virtual machine.
 */
public fun availableProcessors(): Int = PROCESSOR_COUNT
