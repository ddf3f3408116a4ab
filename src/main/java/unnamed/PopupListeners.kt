package unnamed

/** Confirm button of a popup (DReConnect). */
fun interface OnConfirmListener {
    fun onConfirm()
}

/** Cancel button of a popup (DReConnect). */
fun interface OnCancelListener {
    fun onCancel()
}
