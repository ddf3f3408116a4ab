/*
 * Open subclass of DefaultConfigBase with no added members.
 */
package unnamed

open class DefaultRxHttpConfig : DefaultConfigBase()
