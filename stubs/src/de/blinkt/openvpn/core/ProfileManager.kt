// Stand-in for OpenVPN for Android (ics-openvpn) de.blinkt.openvpn.core.ProfileManager: keeps the
// profiles of this process in memory, and the profile the service (re)connects with.
package de.blinkt.openvpn.core

import android.content.Context
import de.blinkt.openvpn.VpnProfile

class ProfileManager private constructor() {
    private val profiles = LinkedHashMap<String, VpnProfile>()

    @Synchronized
    fun addProfile(profile: VpnProfile) {
        profiles[profile.getUUIDString()] = profile
    }

    @Synchronized
    fun getProfileByName(name: String): VpnProfile? = profiles.values.firstOrNull { it.getName() == name }

    /** The profiles live in memory for this process only: there is no list to write. */
    fun saveProfileList(context: Context) {}

    @Synchronized
    fun removeProfile(context: Context, profile: VpnProfile) {
        profiles.remove(profile.getUUIDString())
        if (lastConnected === profile) lastConnected = null
    }

    companion object {
        private var instance: ProfileManager? = null
        @Volatile
        private var lastConnected: VpnProfile? = null

        @JvmStatic
        @Synchronized
        fun getInstance(context: Context): ProfileManager = instance ?: ProfileManager().also { instance = it }

        /** Stores the profile with the others. */
        @JvmStatic
        fun saveProfile(context: Context, profile: VpnProfile) {
            getInstance(context).addProfile(profile)
        }

        /** Sets the profile that is connected, the one the service connects with when started. */
        @JvmStatic
        fun setConnectedVpnProfile(context: Context, connectedProfile: VpnProfile) {
            saveProfile(context, connectedProfile)
            lastConnected = connectedProfile
        }

        @JvmStatic
        fun setConntectedVpnProfileDisconnected(context: Context) {
            lastConnected = null
        }

        @JvmStatic
        fun getLastConnectedProfile(context: Context): VpnProfile? = lastConnected
    }
}
