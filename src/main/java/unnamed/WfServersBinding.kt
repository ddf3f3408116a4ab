/*
 * Finds the server list, its speed, sort and back icons, and the loading overlay once, in bind. A
 * missing id or a view of another type makes bind throw.
 */
package unnamed

import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import androidx.recyclerview.widget.RecyclerView
import com.pelsavex.network.wire.R

/** Binding for R.layout.e0, the server list. */
class WfServersBinding private constructor(val root: View) {
    val rvServers: RecyclerView = root.findViewById(R.id.rv_servers)
    val ivSpeed: ImageView = root.findViewById(R.id.iv_speed)
    val ivSort: ImageView = root.findViewById(R.id.iv_sort)
    val ivBack: ImageView = root.findViewById(R.id.iv_back)
    val flLoading: FrameLayout = root.findViewById(R.id.fl_loading)
    /**
     * Typed as LoadingView, so callers can start and stop its spin without casting.
     */
    val loadingView: LoadingView = root.findViewById(R.id.loading_view)

    companion object {
        @JvmStatic
        fun bind(view: View): WfServersBinding = WfServersBinding(view)
    }
}
