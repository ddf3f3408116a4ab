// Stand-in for OpenVPN for Android (ics-openvpn) de.blinkt.openvpn.core.Connection:
// one `remote` of a profile.
package de.blinkt.openvpn.core

import java.io.Serializable

class Connection : Serializable {
    @JvmField var mServerName: String = ""
}
