/*
 * Looks up the about page's back button, version text and privacy link once, in bind; a missing id
 * or a view of another type makes bind throw.
 */
package unnamed

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.pelsavex.network.wire.R

/** Binding for R.layout.ds, the about page. */
class WfAboutBinding private constructor(val root: View) {
    val ivBack: ImageView = root.findViewById(R.id.iv_back)
    val tvVersion: TextView = root.findViewById(R.id.tv_version)
    val tvPrivacy: TextView = root.findViewById(R.id.tv_privacy)

    companion object {
        @JvmStatic
        fun bind(view: View): WfAboutBinding = WfAboutBinding(view)
    }
}
