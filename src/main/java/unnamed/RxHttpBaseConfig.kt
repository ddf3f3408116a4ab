/*
 * Open subclass of ConfigBase with no added members.
 */
package unnamed

open class RxHttpBaseConfig : ConfigBase()
