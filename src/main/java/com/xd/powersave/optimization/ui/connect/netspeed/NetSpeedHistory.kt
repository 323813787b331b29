/*
 * Stores net speed records, newest first, as one Gson JSON list in preferences. addRecord reads
 * the list through getHistory, inserts at index 0 and rewrites the whole list; clearHistory writes
 * an empty string, which getHistory treats as no history.
 */
package com.xd.powersave.optimization.ui.connect.netspeed

import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.xd.powersave.optimization.util.PrefsUtil

object NetSpeedHistory {

    fun addRecord(bean: NetSpeedRecord) {
        val recordList = getHistory()
        if (recordList.size >= 20) {
            // 超过最大存储数量就在列表末尾移除最老的一个再加入新的。
            recordList.removeAt(recordList.size - 1)
            recordList.add(0, bean)
        } else {
            recordList.add(0, bean)
        }
        val json = Gson().toJson(recordList)
        PrefsUtil.put("net_speed_history_list", json)
    }

    fun getHistory(): MutableList<NetSpeedRecord> {
        val oldJson = PrefsUtil.getString("net_speed_history_list")

        // Empty text, or a parse that gives null or an empty list, returns a new mutable list that
        // callers may add to.
        if (oldJson.isNullOrEmpty()) return mutableListOf()

        val records: MutableList<NetSpeedRecord>? =
            Gson().fromJson(oldJson, object : TypeToken<MutableList<NetSpeedRecord>>() {}.type)

        if (records.isNullOrEmpty()) return mutableListOf()

        return records
    }

    fun clearHistory() {
        PrefsUtil.put("net_speed_history_list", "")
    }
}
