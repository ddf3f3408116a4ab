/*
 * Wraps an OkHttp RealConnectionPool; the secondary constructors build one on the shared
 * TaskRunner, defaulting to five idle connections kept alive five minutes.
 */
package unnamed

import java.util.concurrent.TimeUnit
import okhttp3.internal.concurrent.TaskRunner
import okhttp3.internal.connection.RealConnectionPool

class ConnectionPoolHolder(val delegate: RealConnectionPool) {
	constructor(maxIdleConnections: Int, keepAlive: Long, timeUnit: TimeUnit) : this(
		RealConnectionPool(
			TaskRunner.INSTANCE,
			maxIdleConnections,
			keepAlive,
			timeUnit
		)
	)
	constructor() : this(5, 5, TimeUnit.MINUTES)
}
