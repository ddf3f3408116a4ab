// Stand-in for an internal class of the Google Mobile Ads SDK (com.google.android.gms.internal.ads.zzfri),
// named by unnamed/FutureSubmitter.java: the pool its futures belong to. It keeps the ones still running.
package com.google.android.gms.internal.ads

import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.Future

class zzfri {
    val running: MutableSet<Future<*>> = ConcurrentHashMap.newKeySet()
}
