/*
 * Feeds a month grid to a RecyclerView: setData swaps in the full list of day cells and redraws
 * all of them, and binding writes each cell's number.
 */
package com.xd.powersave.optimization.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.xd.powersave.optimization.R

/**
 * Cells of a month calendar: a day of the month, or -1 for a blank cell before day 1.
 */
class KSDChargingHistoryAdapter : RecyclerView.Adapter<KSDChargingHistoryAdapter.DayHolder>() {

    private val days = ArrayList<Int>()

    /**
     * Copies the items, so later edits to the caller's list stay unseen until the next setData.
     */
    fun setData(data: ArrayList<Int>) {
        days.clear()
        days.addAll(data)
        notifyDataSetChanged()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): DayHolder =
        DayHolder(LayoutInflater.from(parent.context).inflate(R.layout.sj_item_charging_history, parent, false))

    override fun onBindViewHolder(holder: DayHolder, position: Int) {
        val day = days[position]
        // A -1 cell is set to an empty string so a reused holder clears the number it showed
        // before.
        holder.tvDay.text = if (day == -1) "" else day.toString()
    }

    override fun getItemCount(): Int = days.size

    class DayHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val tvDay: TextView = itemView.findViewById(R.id.tv_day)
    }
}
