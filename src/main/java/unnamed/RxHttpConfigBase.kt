package unnamed

/** Base of the RxHttp configurations (RxHttpBaseConfig). */
open class ConfigBase

/** Base of the default RxHttp configuration (DefaultRxHttpConfig). */
open class DefaultConfigBase : ConfigBase()
