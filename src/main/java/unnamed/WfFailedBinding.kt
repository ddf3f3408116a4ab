/*
 * Finds the failed page's views once, in bind: the shimmer-wrapped ad area, title and message, and
 * the back, contact and auto-connect controls. A missing id or a view of another type makes bind
 * throw.
 */
package unnamed

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.facebook.shimmer.ShimmerFrameLayout
import com.pelsavex.network.wire.R
import com.pelsavex.network.wire.admob.adview.TemplateView

/** Binding for R.layout.dt, the connection failed page. */
class WfFailedBinding private constructor(val root: View) {
    val layoutAdview: ShimmerFrameLayout = root.findViewById(R.id.layout_adview)
    /**
     * The TemplateView that AdsTest waits on for this page's native ad.
     */
    val adTemplate: TemplateView = root.findViewById(R.id.ad_template)
    val tvTitle: TextView = root.findViewById(R.id.tv_title)
    val tvMessage: TextView = root.findViewById(R.id.tv_message)
    val ivBack: ImageView = root.findViewById(R.id.iv_back)
    val tvContact: TextView = root.findViewById(R.id.tv_contact)
    val tvAutoConnect: TextView = root.findViewById(R.id.tv_auto_connect)

    companion object {
        @JvmStatic
        fun bind(view: View): WfFailedBinding = WfFailedBinding(view)
    }
}
