/*
 * Gives Java callers one static call for View.visible, which sets VISIBLE.
 */
package unnamed

import android.view.View

object ViewUtil {
    fun visible(view: View) = view.visible()
}
