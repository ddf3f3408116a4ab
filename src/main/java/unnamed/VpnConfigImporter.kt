/*
 * Turns OpenVPN config text into a saved VPN profile. importConfig rejects empty text and forwards
 * to importProfile with blank credentials. importProfile parses the text and applies the stored
 * LAN setting. It validates the profile, then registers and saves it through ProfileManager. It
 * records the first server's host in MMKV, marks the profile as connected and saves it once more
 * through ProfileSaver. IO and parse errors are rethrown as RemoteException with the original
 * message.
 */
package unnamed

import android.content.Context
import android.os.RemoteException
import android.text.TextUtils
import com.tencent.mmkv.MMKV
import com.pelsavex.network.wire.R
import de.blinkt.openvpn.core.ConfigParser
import de.blinkt.openvpn.core.ProfileManager
import java.io.IOException
import java.io.StringReader

object VpnConfigImporter {

    @Throws(RemoteException::class)
    fun importProfile(context: Context,
                      config: String,
                      username: String,
                      password: String) {

        val cp = ConfigParser()

        try {
            cp.parseConfig(StringReader(config))
            val vp = cp.convertProfile()
            val mmkv = MMKV.mmkvWithID("wp_proxy_setting")
            // The setting is false when the key has never been written.
            val allowLan = mmkv.decodeBool("key_allow_lan", false)
            vp?.mAllowLocalLAN = allowLan
            vp.mName = "WireVPN"
            // checkProfile returns a string resource id. Anything other than R.string.o9 aborts
            // with that text before the profile is added or saved.
            if (vp.checkProfile(context) != R.string.o9) {
                throw RemoteException(context.getString(vp.checkProfile(context)))
            }
            // Registration and saving happen only after validation has passed.
            val pm = ProfileManager.getInstance(context)
            pm?.addProfile(vp)
            pm?.saveProfileList(context)

            ProfileManager.saveProfile(context, vp)

            // These fields are set after the ProfileManager saves above have run; the ProfileSaver
            // call at the end is the last save made here.
            vp.mProfileCreator = context.packageName
            vp.mUsername = username
            vp.mPassword = password

            var serverIp: String? = null
            // Only the first connection is read; if there are none, null is stored as the server
            // IP.
            if (vp.mConnections != null && vp.mConnections[0] != null) {
                serverIp = vp.mConnections[0].mServerName
            }
            val connectionInfoMmkv = MMKV.mmkvWithID("wp_proxy_connection_info")
            connectionInfoMmkv.encode("key_server_ip", serverIp)

            ProfileManager.setConnectedVpnProfile(context, vp)

            ProfileSaver.saveProfile(vp, context, "")

        } catch (e: IOException) {
            // Only IOException and ConfigParseError are converted; the RemoteException from failed
            // validation passes through unchanged.
            throw RemoteException(e.message)
        } catch (e: ConfigParser.ConfigParseError) {
            throw RemoteException(e.message)
        }

    }

    @Throws(RemoteException::class)
    fun importConfig(context: Context, config: String) {
        // Only an empty string is rejected here; whitespace-only text still goes on to the parser.
        if (TextUtils.isEmpty(config)) {
            throw RemoteException("config is empty")
        }
        importProfile(context, config, "", "")
    }
}
