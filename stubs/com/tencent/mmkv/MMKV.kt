// Stand-in for MMKV (com.tencent.mmkv): its native library can't load on a desktop JVM, so the default store is kept
// in SharedPreferences of the context that MMKV.initialize was last given. Only the members the app calls.
package com.tencent.mmkv

import android.content.Context
import android.content.SharedPreferences
import android.util.Base64

/**
 * Each encode call queues its write through SharedPreferences.Editor.apply and reports true at
 * once. The library's encode writes to its memory-mapped file and returns whether that write
 * succeeded. Doubles are kept as a long of raw bits, and byte arrays as a Base64 string.
 */
class MMKV private constructor(private val name: String) {

    private val prefs: SharedPreferences
        get() = context!!.getSharedPreferences(name, Context.MODE_PRIVATE)

    fun encode(key: String, value: ByteArray): Boolean = put { putString(key, Base64.encodeToString(value, Base64.NO_WRAP)) }

    fun encode(key: String, value: Double): Boolean = put { putLong(key, java.lang.Double.doubleToRawLongBits(value)) }

    fun encode(key: String, value: Float): Boolean = put { putFloat(key, value) }

    fun encode(key: String, value: Boolean): Boolean = put { putBoolean(key, value) }

    fun encode(key: String, value: Int): Boolean = put { putInt(key, value) }

    fun encode(key: String, value: Long): Boolean = put { putLong(key, value) }

    fun encode(key: String, value: String): Boolean = put { putString(key, value) }

    fun encode(key: String, value: MutableSet<String>): Boolean = put { putStringSet(key, value) }

    fun remove(key: String) {
        prefs.edit().remove(key).apply()
    }

    fun decodeBytes(key: String): ByteArray? = prefs.getString(key, null)?.let { Base64.decode(it, Base64.NO_WRAP) }

    fun decodeDouble(key: String, defaultValue: Double): Double =
        if (prefs.contains(key)) java.lang.Double.longBitsToDouble(prefs.getLong(key, 0L)) else defaultValue

    fun decodeFloat(key: String, defaultValue: Float): Float = prefs.getFloat(key, defaultValue)

    fun decodeBool(key: String, defaultValue: Boolean): Boolean = prefs.getBoolean(key, defaultValue)

    fun decodeInt(key: String, defaultValue: Int): Int = prefs.getInt(key, defaultValue)

    fun decodeLong(key: String, defaultValue: Long): Long = prefs.getLong(key, defaultValue)

    fun decodeString(key: String, defaultValue: String): String = prefs.getString(key, null) ?: defaultValue

    fun decodeStringSet(key: String, defaultValue: MutableSet<String>): MutableSet<String>? =
        prefs.getStringSet(key, null)?.toMutableSet() ?: defaultValue

    private fun put(write: SharedPreferences.Editor.() -> Unit): Boolean {
        prefs.edit().apply(write).apply()
        return true
    }

    companion object {
        private var context: Context? = null
        private var default: MMKV? = null

        /** Returns the folder that holds the store, as the real one does. */
        @JvmStatic
        fun initialize(context: Context): String {
            this.context = context.applicationContext ?: context
            return context.filesDir.absolutePath + "/mmkv"
        }

        @JvmStatic
        @Synchronized
        fun defaultMMKV(): MMKV {
            checkNotNull(context) { "You should Call MMKV.initialize() first." }
            return default ?: MMKV("mmkv.default").also { default = it }
        }
    }
}
