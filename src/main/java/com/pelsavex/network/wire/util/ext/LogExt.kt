/*
 * Every helper here ends in one Log.println call, tagged "WireVpn" unless a tag is passed. The
 * priority is DEBUG, except for the INFO variants. The typealiases are other names for the same
 * object.
 */
package com.pelsavex.network.wire.util.ext

import android.util.Log

/**
 * The app's one logger on android.util.Log; AppLog, AdLog, LogExt and the top-level log functions
 * all write through [log].
 */
object LogUtil {
    const val TAG = "WireVpn"

    fun log(msg: String, tag: String = TAG, priority: Int = Log.DEBUG) {
        Log.println(priority, tag, msg)
    }

    fun logDebug(msg: String, tag: String = TAG) = log(msg, tag)

    fun logD(msg: String, tag: String = TAG) = log(msg, tag)

    fun d(msg: String, tag: String = TAG) = log(msg, tag)

    fun i(msg: String, tag: String = TAG) = log(msg, tag, Log.INFO)
}

typealias AppLog = LogUtil
typealias AdLog = LogUtil
typealias LogExt = LogUtil

fun logD(msg: String, tag: String = LogUtil.TAG) = LogUtil.log(msg, tag)

fun logDebug(msg: String, tag: String = LogUtil.TAG) = LogUtil.log(msg, tag)

/**
 * The JVM name keeps this extension from clashing with the top-level logDebug(String, String)
 * above in the same file class.
 */
@JvmName("logDebugText")
fun String.logDebug(tag: String = LogUtil.TAG) = LogUtil.log(this, tag)

fun String.logInfo(tag: String = LogUtil.TAG) = LogUtil.log(this, tag, Log.INFO)
