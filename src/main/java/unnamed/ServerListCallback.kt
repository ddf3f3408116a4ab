package unnamed

import com.pelsavex.network.wire.api.data.ServerNames
import com.pelsavex.network.wire.api.data.WireServerAbout

/** Receives the server list of WireRepository.initServerList; onComplete when none could be had. */
interface ServerListCallback {
    fun onServers(servers: List<WireServerAbout<ServerNames>>?)
    fun onComplete()
}
