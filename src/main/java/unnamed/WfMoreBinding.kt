/*
 * Finds the more menu's back button and its seven text entries once, in bind. A missing id or a
 * view of another type makes bind throw, so the layout must hold every id below.
 */
package unnamed

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.pelsavex.network.wire.R

/** Binding for R.layout.dx, the more menu. */
class WfMoreBinding private constructor(val root: View) {
    val ivBack: ImageView = root.findViewById(R.id.iv_back)
    val tvTest: TextView = root.findViewById(R.id.tv_test)
    /**
     * tvSl, tvSk and tvSn are bound like the others, under their own ids.
     */
    val tvSl: TextView = root.findViewById(R.id.tv_sl)
    val tvShare: TextView = root.findViewById(R.id.tv_share)
    val tvPrivacy: TextView = root.findViewById(R.id.tv_privacy)
    val tvHelp: TextView = root.findViewById(R.id.tv_help)
    val tvSk: TextView = root.findViewById(R.id.tv_sk)
    val tvSn: TextView = root.findViewById(R.id.tv_sn)

    companion object {
        @JvmStatic
        fun bind(view: View): WfMoreBinding = WfMoreBinding(view)
    }
}
