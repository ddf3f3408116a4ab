package unnamed

import android.view.LayoutInflater
import android.view.View
import com.pelsavex.network.wire.R

/** Binding for R.layout.activity_main, the activity layout, a NavHostFragment holding the app's navigation graph. */
class ActivityMainBinding private constructor(val root: View) {
    companion object {
        @JvmStatic
        fun bind(view: View): ActivityMainBinding = ActivityMainBinding(view)

        @JvmStatic
        fun inflate(inflater: LayoutInflater): ActivityMainBinding = bind(inflater.inflate(R.layout.activity_main, null, false))
    }
}
