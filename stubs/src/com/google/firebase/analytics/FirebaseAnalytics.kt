// Stand-in for Google Analytics for Firebase (com.google.firebase.analytics: FirebaseAnalytics, the
// Firebase.analytics extension and ParametersBuilder): not served here. Events are taken; nothing is kept or sent.
package com.google.firebase.analytics

import android.os.Bundle
import com.google.firebase.Firebase

class FirebaseAnalytics private constructor() {

    fun logEvent(name: String, params: Bundle?) {}

    companion object {
        internal val instance = FirebaseAnalytics()
    }
}

val Firebase.analytics: FirebaseAnalytics
    get() = FirebaseAnalytics.instance

class ParametersBuilder {
    val bundle = Bundle()

    fun param(key: String, value: String) = bundle.putString(key, value)
}
