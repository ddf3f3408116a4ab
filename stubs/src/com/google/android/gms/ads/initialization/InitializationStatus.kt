// Stand-in for Google Mobile Ads' initialization status types (com.google.android.gms.ads.initialization):
// the stand-in has no mediation adapters, so the map is empty.
package com.google.android.gms.ads.initialization

class InitializationStatus(val adapterStatusMap: Map<String, Any>)

fun interface OnInitializationCompleteListener {
    fun onInitializationComplete(status: InitializationStatus)
}
