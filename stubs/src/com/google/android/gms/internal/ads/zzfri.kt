// Stand-in for an internal class of the Google Mobile Ads SDK (com.google.android.gms.internal.ads.zzfri),
// named by unnamed/FutureSubmitter.java: the pool its futures belong to.
package com.google.android.gms.internal.ads

class zzfri
