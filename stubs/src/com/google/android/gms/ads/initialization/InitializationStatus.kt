// Stand-in for Google Mobile Ads' initialization status types (com.google.android.gms.ads.initialization):
// the status the initialize listener is told.
package com.google.android.gms.ads.initialization

class InitializationStatus

fun interface OnInitializationCompleteListener {
    fun onInitializationComplete(status: InitializationStatus)
}
