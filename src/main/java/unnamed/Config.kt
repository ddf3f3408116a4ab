package unnamed

/**
 * A set of settings, given by a [FlagProvider].
 */
interface Config
