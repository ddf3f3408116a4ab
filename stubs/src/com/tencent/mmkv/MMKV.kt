// Stand-in for Tencent MMKV (com.tencent:mmkv): the real library is Android-native only.
// A small key-value store on SharedPreferences, one preferences file per MMKV id.
package com.tencent.mmkv

import android.content.Context
import android.content.SharedPreferences

class MMKV private constructor(private val prefs: SharedPreferences) {

    fun encode(key: String, value: Boolean): Boolean = prefs.edit().putBoolean(key, value).commit()
    fun encode(key: String, value: Int): Boolean = prefs.edit().putInt(key, value).commit()
    fun encode(key: String, value: Long): Boolean = prefs.edit().putLong(key, value).commit()
    fun encode(key: String, value: String?): Boolean =
        if (value == null) removeValueForKey(key) else prefs.edit().putString(key, value).commit()

    // MMKV reads any key as any type; here a value read as another type than it was stored with is
    // converted (a number read as a string gives its digits) where SharedPreferences would throw.
    private fun raw(key: String): Any? = prefs.all[key]

    private fun number(key: String): Number? = when (val v = raw(key)) {
        is Number -> v
        is Boolean -> if (v) 1 else 0
        is String -> v.toLongOrNull()
        else -> null
    }

    fun decodeBool(key: String, defaultValue: Boolean = false): Boolean = when (val v = raw(key)) {
        is Boolean -> v
        is Number -> v.toLong() != 0L
        is String -> v.toBooleanStrictOrNull() ?: defaultValue
        else -> defaultValue
    }

    fun decodeInt(key: String, defaultValue: Int = 0): Int = number(key)?.toInt() ?: defaultValue
    fun decodeLong(key: String, defaultValue: Long = 0L): Long = number(key)?.toLong() ?: defaultValue
    fun decodeString(key: String, defaultValue: String? = null): String? = raw(key)?.toString() ?: defaultValue

    fun getLong(key: String, defValue: Long): Long = decodeLong(key, defValue)

    private fun removeValueForKey(key: String): Boolean = prefs.edit().remove(key).commit()
    fun remove(key: String): MMKV = apply { removeValueForKey(key) }

    companion object {
        private const val DEFAULT_ID = "default"
        private var context: Context? = null
        private val instances = HashMap<String, MMKV>()

        @JvmStatic
        fun initialize(context: Context) {
            this.context = context.applicationContext ?: context
            synchronized(instances) { instances.clear() }
        }

        @JvmStatic
        fun defaultMMKV(): MMKV = mmkvWithID(DEFAULT_ID)

        @JvmStatic
        fun mmkvWithID(mmapID: String): MMKV = synchronized(instances) {
            val ctx = context ?: throw IllegalStateException("MMKV.initialize has not run")
            instances.getOrPut(mmapID) { MMKV(ctx.getSharedPreferences(mmapID, Context.MODE_PRIVATE)) }
        }
    }
}
