/*
 * Finds the settings page's back button and its four SwitchCompat toggles (LAN, auto retry, auto
 * connect, push) once, in bind; a missing id or a view of another type makes bind throw.
 */
package unnamed

import android.view.View
import android.widget.ImageView
import androidx.appcompat.widget.SwitchCompat
import com.pelsavex.network.wire.R

/** Binding for R.layout.e1, the settings page. */
class WfSettingBinding private constructor(val root: View) {
    val ivBack: ImageView = root.findViewById(R.id.iv_back)
    val swLan: SwitchCompat = root.findViewById(R.id.sw_lan)
    val swAutoRetry: SwitchCompat = root.findViewById(R.id.sw_auto_retry)
    val swAutoConnect: SwitchCompat = root.findViewById(R.id.sw_auto_connect)
    val swPush: SwitchCompat = root.findViewById(R.id.sw_push)

    companion object {
        @JvmStatic
        fun bind(view: View): WfSettingBinding = WfSettingBinding(view)
    }
}
