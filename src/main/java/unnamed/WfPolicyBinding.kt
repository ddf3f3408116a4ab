/*
 * Looks up the policy page's back button, content text and agree button once, in bind; a missing
 * id or a view of another type makes bind throw.
 */
package unnamed

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.pelsavex.network.wire.R

/** Binding for R.layout.dy, the privacy policy page. */
class WfPolicyBinding private constructor(val root: View) {
    val ivBack: ImageView = root.findViewById(R.id.iv_back)
    val tvContent: TextView = root.findViewById(R.id.tv_content)
    val tvAgree: TextView = root.findViewById(R.id.tv_agree)

    companion object {
        @JvmStatic
        fun bind(view: View): WfPolicyBinding = WfPolicyBinding(view)
    }
}
