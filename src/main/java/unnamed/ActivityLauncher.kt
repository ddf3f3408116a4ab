package unnamed

import android.content.Intent
import android.net.VpnService
import androidx.activity.result.ActivityResultLauncher
import com.pelsavex.network.wire.base.WireVpnApp

object ActivityLauncher {

    /**
     * Starts the service the intent names (OpenVPNService). Without VPN permission the system
     * prompt is launched through [launcher] instead and the service is not started. [requestCode]
     * tags the request for the caller; the result API needs no request code.
     */
    fun startForResult(
        intent: Intent,
        launcher: ActivityResultLauncher<Intent>,
        @Suppress("UNUSED_PARAMETER") requestCode: Int
    ) {
        val context = WireVpnApp.instance
        val permission = VpnService.prepare(context)
        if (permission != null) {
            launcher.launch(permission)
            return
        }
        context.startService(intent)
    }
}
