// Stand-in for XPopup (com.github.li-xiaojun:XPopup) com.lxj.xpopup.XPopup: the builder that
// collects a popup's options and hands them to the custom popup view.
package com.lxj.xpopup

import android.content.Context
import com.lxj.xpopup.core.BasePopupView
import com.lxj.xpopup.core.PopupInfo

object XPopup {
    class Builder(@Suppress("UNUSED_PARAMETER") context: Context) {
        private val popupInfo = PopupInfo()

        fun autoDismiss(autoDismiss: Boolean): Builder = apply { popupInfo.autoDismiss = autoDismiss }

        fun dismissOnBackPressed(dismiss: Boolean): Builder = apply { popupInfo.isDismissOnBackPressed = dismiss }

        /** The stand-in's popups fill the window: there is no outside to touch. */
        fun dismissOnTouchOutside(dismiss: Boolean): Builder = this

        fun asCustom(popupView: BasePopupView): BasePopupView {
            popupView.popupInfo = popupInfo
            return popupView
        }
    }
}
