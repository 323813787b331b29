package com.xd.powersave.optimization.util

import com.tencent.mmkv.MMKV

/**
 * The app's one key-value store, over the default MMKV (initialised in KSDMyApplication.onCreate).
 * A key that is missing, or was stored under another type, reads as the default.
 */
object PrefsUtil {

    private val mmkv: MMKV
        get() = MMKV.defaultMMKV()

    @JvmStatic
    fun put(key: String, value: Boolean) {
        mmkv.encode(key, value)
    }

    @JvmStatic
    fun put(key: String, value: Int) {
        mmkv.encode(key, value)
    }

    @JvmStatic
    fun put(key: String, value: Long) {
        mmkv.encode(key, value)
    }

    /** A null value removes the key. */
    @JvmStatic
    fun put(key: String, value: String?) {
        mmkv.encode(key, value)
    }

    @JvmStatic
    fun getString(key: String): String? = mmkv.decodeString(key, null)

    @JvmStatic
    @JvmOverloads
    fun getBoolean(key: String, default: Boolean = false): Boolean = mmkv.decodeBool(key, default)

    @JvmStatic
    fun getInt(key: String, default: Int = 0): Int = mmkv.decodeInt(key, default)

    @JvmStatic
    fun getLong(key: String, default: Long = 0L): Long = mmkv.decodeLong(key, default)

    /** Removes every key, the agreement flag included. */
    @JvmStatic
    fun clear() {
        mmkv.clearAll()
    }
}
