// Stand-in for OpenVPN for Android (ics-openvpn) de.blinkt.openvpn.core.ConnectionStatus:
// the connection levels VpnStatus reports with each state.
package de.blinkt.openvpn.core

enum class ConnectionStatus {
    LEVEL_CONNECTED,
    LEVEL_NOTCONNECTED
}
