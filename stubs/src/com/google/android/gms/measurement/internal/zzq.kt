// Stand-in for an internal class of Google Analytics for Firebase (com.google.android.gms.measurement.internal.zzq),
// named by unnamed/EventDispatchTask.java: the app's metadata sent with each event. Nothing builds one.
package com.google.android.gms.measurement.internal

class zzq
