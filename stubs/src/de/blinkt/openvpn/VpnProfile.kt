// Stand-in for OpenVPN for Android (ics-openvpn) de.blinkt.openvpn.VpnProfile: the profile fields
// the app sets and reads, made by ConfigParser.convertProfile.
package de.blinkt.openvpn

import android.content.Context
import com.pelsavex.network.wire.R
import de.blinkt.openvpn.core.Connection
import java.io.Serializable
import java.util.UUID

class VpnProfile(@JvmField var mName: String) : Serializable {
    private val mUuid: UUID = UUID.randomUUID()

    @JvmField var mConnections: Array<Connection> = emptyArray()
    @JvmField var mAllowLocalLAN = false
    @JvmField var mProfileCreator: String? = null
    @JvmField var mUsername: String? = null
    @JvmField var mPassword: String? = null

    fun getUUIDString(): String = mUuid.toString()

    fun getName(): String = mName

    /**
     * A string resource id: R.string.o9 (no error found) when the profile can be started, else the
     * message saying what is missing.
     */
    fun checkProfile(context: Context): Int {
        if (mConnections.none { it.mServerName.isNotEmpty() }) return R.string.vpn_no_server
        return R.string.o9
    }
}
