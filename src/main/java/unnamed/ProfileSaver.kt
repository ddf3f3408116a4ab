package unnamed

import android.content.Context
import de.blinkt.openvpn.VpnProfile
import java.io.ObjectOutputStream

object ProfileSaver {

    /** Writes the profile to the app's files as "<prefix><uuid>.vp". */
    fun saveProfile(profile: VpnProfile, context: Context, prefix: String) {
        context.openFileOutput("$prefix${profile.getUUIDString()}.vp", Context.MODE_PRIVATE).use {
            ObjectOutputStream(it).use { out -> out.writeObject(profile) }
        }
    }
}
