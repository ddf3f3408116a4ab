package unnamed

import com.pelsavex.network.wire.api.data.ServerNames
import com.pelsavex.network.wire.api.data.WireServerAbout

import java.util.ArrayList

/**
 * Process-wide singleton, so every caller shares and mutates these same fields.
 */
object WireServerState // State
{
	var loading = false
	var lastUpdate: Long = 0
	var refreshing = false
	var sortAscending = true
	// Held as text in HH:mm:ss form.
	var startTime = "00:00:00"
	var endTime = "00:00:00"

	var allServers = ArrayList<WireServerAbout<ServerNames>>()
	var favoriteServers = ArrayList<WireServerAbout<ServerNames>>()
	var recentServers = ArrayList<WireServerAbout<ServerNames>>()
}
