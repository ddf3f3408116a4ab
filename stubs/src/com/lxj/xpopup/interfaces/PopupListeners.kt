// Stand-in for XPopup (com.github.li-xiaojun:XPopup) listener interfaces
// com.lxj.xpopup.interfaces.OnConfirmListener and OnCancelListener: the callbacks for a popup's
// confirm and cancel buttons.
package com.lxj.xpopup.interfaces

/** Confirm button of a popup (DReConnect). */
fun interface OnConfirmListener {
    fun onConfirm()
}

/** Cancel button of a popup (DReConnect). */
fun interface OnCancelListener {
    fun onCancel()
}
