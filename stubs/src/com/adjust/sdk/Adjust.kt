// Stand-in for the Adjust SDK (com.adjust.sdk.Adjust, AdjustConfig): not served here. It takes the calls the
// app makes; nothing is kept or sent.
package com.adjust.sdk

import android.content.Context

object Adjust {
    @JvmStatic
    fun onCreate(config: AdjustConfig) {}

    @JvmStatic
    fun onResume() {}

    @JvmStatic
    fun onPause() {}
}

class AdjustConfig(context: Context, appToken: String, environment: String) {
    companion object {
        const val ENVIRONMENT_SANDBOX = "sandbox"
        const val ENVIRONMENT_PRODUCTION = "production"
    }
}
