// Stand-in for Google Analytics for Firebase (com.google.firebase.analytics: FirebaseAnalytics, the
// Firebase.analytics extension and ParametersBuilder): not served here. Events are kept in memory, nothing is sent.
package com.google.firebase.analytics

import android.os.Bundle
import com.google.firebase.Firebase
import java.util.concurrent.CopyOnWriteArrayList

class FirebaseAnalytics private constructor() {

    class Event(val name: String, val params: Bundle?)

    val loggedEvents: MutableList<Event> = CopyOnWriteArrayList()

    fun logEvent(name: String, params: Bundle?) {
        loggedEvents.add(Event(name, params))
    }

    companion object {
        internal val instance = FirebaseAnalytics()
    }
}

val Firebase.analytics: FirebaseAnalytics
    get() = FirebaseAnalytics.instance

class ParametersBuilder {
    val bundle = Bundle()

    fun param(key: String, value: String) = bundle.putString(key, value)

    fun param(key: String, value: Long) = bundle.putLong(key, value)

    fun param(key: String, value: Double) = bundle.putDouble(key, value)
}
