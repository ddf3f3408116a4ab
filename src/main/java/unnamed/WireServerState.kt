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
	// Set by WireHome.stopVpnAndProxy so the OpenVPN state that ends the stopped connection only
	// updates the proxy state; cleared when a new connection starts.
	var stopFlag = false
	// Bytes in and out of the current connection, kept by VpnHelper.
	var totalBytes: Long = 0
	// Milliseconds since CONNECTED, kept by VpnHelper.
	var elapsedTime: Long = 0
	// Current download and upload speed, kept by VpnHelper while connected.
	var speedText = ""

	var allServers = ArrayList<WireServerAbout<ServerNames>>()
	var favoriteServers = ArrayList<WireServerAbout<ServerNames>>()
	var recentServers = ArrayList<WireServerAbout<ServerNames>>()
}
