// Stand-in for the Google Mobile Ads SDK's internal ad overlay (a view the SDK lays over a native ad):
// not served here. It holds its view; destroy takes the view off the screen.
package unnamed

import android.view.View
import android.view.ViewGroup

open class AdOverlay(val view: View) {
    open fun destroy() {
        (view.parent as? ViewGroup)?.removeView(view)
    }
}
