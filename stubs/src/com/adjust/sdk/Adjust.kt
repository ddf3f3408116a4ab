// Stand-in for the Adjust SDK (com.adjust.sdk.Adjust, AdjustConfig): not served here. It keeps the config it is
// started with and whether the app is in the foreground; nothing is sent.
package com.adjust.sdk

import android.content.Context

object Adjust {
    @Volatile
    var config: AdjustConfig? = null
        private set

    @Volatile
    var isResumed: Boolean = false
        private set

    @JvmStatic
    fun onCreate(config: AdjustConfig) {
        this.config = config
    }

    @JvmStatic
    fun onResume() {
        isResumed = true
    }

    @JvmStatic
    fun onPause() {
        isResumed = false
    }
}

class AdjustConfig(val context: Context, val appToken: String, val environment: String) {
    companion object {
        const val ENVIRONMENT_SANDBOX = "sandbox"
        const val ENVIRONMENT_PRODUCTION = "production"
    }
}
