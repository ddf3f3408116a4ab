/*
 * Resolves one server row's views by id when bind runs; each field is non-null, so a missing id
 * makes bind throw.
 */
package unnamed

import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.pelsavex.network.wire.R

/** Binding for R.layout.b9, one server row; the row itself is container. */
class ItemServerBinding private constructor(val root: View) {
    /**
     * The row's own LinearLayout, looked up by id.
     */
    val container: LinearLayout = root.findViewById(R.id.container)
    val ivSelect: ImageView = root.findViewById(R.id.iv_select)
    val tvName: TextView = root.findViewById(R.id.tv_name)
    val ivServerIcon: ImageView = root.findViewById(R.id.iv_server_icon)
    /**
     * Delay text for the row.
     */
    val tvDelay: TextView = root.findViewById(R.id.tv_delay)

    companion object {
        @JvmStatic
        fun bind(view: View): ItemServerBinding = ItemServerBinding(view)
    }
}
