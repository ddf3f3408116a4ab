package unnamed

import java.util.concurrent.TimeUnit
import okhttp3.internal.concurrent.TaskRunner.Companion.INSTANCE as TaskRunner
import okhttp3.internal.connection.RealConnectionPool as ConnectionPool

class ConnectionPoolHolder(val delegate: ConnectionPool) {
	constructor(maxIdleConnections: Int, keepAlive: Long, timeUnit: TimeUnit) : this(
		ConnectionPool(
			TaskRunner,
			maxIdleConnections,
			keepAlive,
			timeUnit
		)
	)
	/**
	 * Defaults: 5 idle connections and a keepAlive of 5 minutes.
	 */
	constructor() : this(5, 5, TimeUnit.MINUTES)
}
