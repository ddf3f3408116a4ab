/*
 * Full-screen XPopup dialog with two buttons that pass taps to optional confirm and cancel
 * listeners and then close it. Callers set the listeners, for example through setListeners, before
 * showing it. The click handlers read the fields at tap time, so a later change still takes
 * effect.
 */
package com.pelsavex.network.wire.ui.fragment

import android.content.Context
import android.widget.TextView
import com.lxj.xpopup.impl.FullScreenPopupView
import com.pelsavex.network.wire.R
import com.lxj.xpopup.interfaces.OnCancelListener
import com.lxj.xpopup.interfaces.OnConfirmListener
import unnamed.setOnClick

class DReConnect(context: Context) : FullScreenPopupView(context) {
    var onConfirmListener: OnConfirmListener? = null
    var onCancelListener: OnCancelListener? = null

    public override fun onCreate() {
        super.onCreate()

        // Confirm closes the dialog only when the popup's autoDismiss setting is on, while cancel
        // always dismisses.
        setOnClick(findViewById<TextView>(R.id.qy)) {
            onConfirmListener?.onConfirm()
            if (popupInfo.autoDismiss) dismiss()
        }

        setOnClick(findViewById<TextView>(R.id.qe)) {
            onCancelListener?.onCancel()
            dismiss()
        }
    }

    public override fun getImplLayoutId(): Int {
        return R.layout.dr
    }

    fun setListeners(
        onConfirmListener: OnConfirmListener?,
        onCancelListener: OnCancelListener?
    ): DReConnect {
        this.onCancelListener = onCancelListener
        this.onConfirmListener = onConfirmListener
        return this
    }
}
