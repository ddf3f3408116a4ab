// Stand-in for an internal class of Google Analytics for Firebase (com.google.android.gms.measurement.internal.zzaw),
// named by unnamed/EventDispatchTask.java: one event. Nothing builds one.
package com.google.android.gms.measurement.internal

class zzaw
