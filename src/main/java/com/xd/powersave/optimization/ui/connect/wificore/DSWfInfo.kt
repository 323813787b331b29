/*
 * Holds one Wi-Fi access point's scan, saved-config and connection fields, sorts them by priority
 * and passes them through a Parcel. The Parcel constructor must read fields in exactly the order
 * writeToParcel writes them, so a new field must go at the same position in both. compareTo
 * delegates to compareByPriority, so sorting a list puts active entries first, then configured
 * ones, then the rest, each group by descending rank.
 */
package com.xd.powersave.optimization.ui.connect.wificore

import android.net.wifi.ScanResult
import android.net.wifi.WifiConfiguration
import android.os.Parcel
import android.os.Parcelable

class DSWfInfo() : Comparable<DSWfInfo>, Parcelable {

    companion object CREATOR : Parcelable.Creator<DSWfInfo> {
        override fun createFromParcel(parcel: Parcel): DSWfInfo {
            return DSWfInfo(parcel)
        }

        override fun newArray(size: Int): Array<DSWfInfo?> {
            return arrayOfNulls(size)
        }
    }

    var ssid: String? = null
    var level = 0 // 强度
    var rank = 0
    var state: String? = null
    var summary: String? = null
    var capabilities: String? = null
    var macAddress: String? = null
    var bssid: String? = null
    var password: String? = null

    var scanResult: ScanResult? = null
    var wifiConfig: WifiConfiguration? = null
    var networkId = 0
    var flags = 0

    var configured     = false // 如果 WiFi 有保存的凭据，为 true
    var connected      = false // 如果 WiFi 当前已连接，为 true
    var isActive       = false // 如果 WiFi 处于活动状态（连接或即将连接），为 true

    /**
     * Booleans come back as bytes, and any nonzero byte counts as true.
     */
    protected constructor(parcel: Parcel) : this() {
        ssid = parcel.readString()
        password = parcel.readString()
        level = parcel.readInt()
        rank = parcel.readInt()
        state = parcel.readString()
        capabilities = parcel.readString()
        scanResult = parcel.readParcelable(ScanResult::class.java.classLoader)
        wifiConfig = parcel.readParcelable(WifiConfiguration::class.java.classLoader)
        networkId = parcel.readInt()
        flags = parcel.readInt()
        macAddress = parcel.readString()
        bssid = parcel.readString()
        summary = parcel.readString()
        configured = parcel.readByte() != 0.toByte()
        connected = parcel.readByte() != 0.toByte()
        isActive = parcel.readByte() != 0.toByte()
    }

    override fun compareTo(other: DSWfInfo) = compareByPriority(other)

    /**
     * 对热点优先级排序条件：
     * 1 当前连接的永远排在第一位；
     * 2 非当前连接的，保存的第一位；
     * 3 都是当前/保存的，按照 AP 强度优先级排列；
     * */
    fun compareByPriority(other: DSWfInfo) =
        if (isActive) {
            // Example: this rank 5 against other rank 3 gives -2, so this entry sorts first.
            if (other.isActive) other.rank - this.rank else -1
        } else {
            if (configured) {
                // A configured entry loses only to an active one and beats any unconfigured one.
                if (other.isActive) 1 else if (other.configured) other.rank - this.rank else -1
            } else {
                // Unconfigured entries are ordered by rank only among themselves.
                if (other.isActive) 1 else if (other.configured) 1 else other.rank - this.rank
            }
        }

    /**
     * Only ssid, level, configured, password, state and capabilities appear, while rank, bssid and
     * the other fields are left out.
     */
    override fun toString(): String {
        return "WifiInfo{" +
                "ssid='" + ssid + '\'' + ", level='" + level + '\'' +
                ", isConfig='" + configured + '\'' + ", pwd='" + password + '\'' +
                ", state='" + state + '\'' + ", capabilities='" + capabilities + '\'' + '}'
    }

    override fun writeToParcel(dest: Parcel, parcelFlags: Int) {
        with(dest) {
            writeString(ssid)
            writeString(password)
            writeInt(level)
            writeInt(rank)
            writeString(state)
            writeString(capabilities)
            writeParcelable(scanResult, parcelFlags)
            writeParcelable(wifiConfig, parcelFlags)
            writeInt(networkId)
            writeInt(flags)
            writeString(macAddress)
            writeString(bssid)
            writeString(summary)
            writeByte(if (configured) 1 else 0)
            writeByte(if (connected) 1 else 0)
            writeByte(if (isActive) 1 else 0)
        }
    }

    /**
     * No file descriptors are written, so no special content flags are reported.
     */
    override fun describeContents(): Int {
        return 0
    }
}
