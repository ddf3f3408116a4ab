// Stand-in for OpenVPN for Android (ics-openvpn) de.blinkt.openvpn.core.ProfileManager: keeps the
// profiles of this process, the list of their ids and the profile the service (re)connects with.
package de.blinkt.openvpn.core

import android.content.Context
import de.blinkt.openvpn.VpnProfile

class ProfileManager private constructor() {
    private val profiles = LinkedHashMap<String, VpnProfile>()

    @Synchronized
    fun addProfile(profile: VpnProfile) {
        profiles[profile.getUUIDString()] = profile
    }

    fun getProfileByName(name: String): VpnProfile? = profiles.values.firstOrNull { it.getName() == name }

    fun saveProfileList(context: Context) {
        prefs(context).edit().putStringSet("vpnlist", HashSet(profiles.keys)).apply()
    }

    @Synchronized
    fun removeProfile(context: Context, profile: VpnProfile) {
        profiles.remove(profile.getUUIDString())
        saveProfileList(context)
        if (lastConnectedVpn === profile) lastConnectedVpn = null
    }

    companion object {
        private const val LAST_CONNECTED_PROFILE = "lastConnectedProfile"
        private var instance: ProfileManager? = null
        private var lastConnectedVpn: VpnProfile? = null

        private fun prefs(context: Context) = context.getSharedPreferences("VPNList", Context.MODE_PRIVATE)

        @JvmStatic
        @Synchronized
        fun getInstance(context: Context): ProfileManager = instance ?: ProfileManager().also { instance = it }

        /** Stores the profile with the others (kept in memory for this process). */
        @JvmStatic
        fun saveProfile(context: Context, profile: VpnProfile) {
            getInstance(context).addProfile(profile)
        }

        @JvmStatic
        fun get(context: Context, profileUUID: String?): VpnProfile? =
            profileUUID?.let { getInstance(context).profiles[it] }

        /** Sets the profile that is connected, the one the service connects with when started. */
        @JvmStatic
        fun setConnectedVpnProfile(context: Context, connectedProfile: VpnProfile) {
            saveProfile(context, connectedProfile)
            prefs(context).edit().putString(LAST_CONNECTED_PROFILE, connectedProfile.getUUIDString()).apply()
            lastConnectedVpn = connectedProfile
        }

        @JvmStatic
        fun setConntectedVpnProfileDisconnected(context: Context) {
            prefs(context).edit().putString(LAST_CONNECTED_PROFILE, null).apply()
        }

        @JvmStatic
        fun getLastConnectedProfile(context: Context): VpnProfile? =
            get(context, prefs(context).getString(LAST_CONNECTED_PROFILE, null))
    }
}
