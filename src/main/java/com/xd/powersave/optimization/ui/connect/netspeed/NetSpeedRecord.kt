/*
 * Holds one network speed result as nullable text fields that start empty, and is
 * Java-serializable as a whole.
 */
package com.xd.powersave.optimization.ui.connect.netspeed

import java.io.Serializable

class NetSpeedRecord : Serializable {
    // WiFi名称
    var wifiName: String? = ""
    // 设备名称
    var deviceName: String? = ""
    // 下载速度
    var downSpeed: String? = ""
    // 上传速度
    var upSpeed: String? = ""
    var nds: String? = ""
    // 创建时间
    var createTime: String? = ""
}
