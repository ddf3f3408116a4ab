// Stand-in for an internal class of Google Analytics for Firebase (com.google.android.gms.measurement.internal.zzaw),
// named by unnamed/EventDispatchTask.java: one event, its parameters, where it came from and when.
package com.google.android.gms.measurement.internal

import android.os.Bundle

class zzaw(val name: String, val params: Bundle, val origin: String, val timeMillis: Long)
