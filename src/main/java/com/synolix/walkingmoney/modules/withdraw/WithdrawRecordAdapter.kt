/*
 * Binds WithdrawRecordData entries to rows, one row per element of the list it was given. It reads
 * that list on every bind, so the owner's later changes show only after the owner notifies the
 * adapter.
 */
package com.synolix.walkingmoney.modules.withdraw

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.synolix.walkingmoney.R

class WithdrawRecordAdapter(val data: List<WithdrawRecordData>) : RecyclerView.Adapter<WithdrawRecordAdapter.ViewHolder>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): WithdrawRecordAdapter.ViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.item_withrecord_record, parent, false)
        return ViewHolder(view)
    }

    override fun getItemCount(): Int {
        return data.size
    }

    override fun onBindViewHolder(holder: WithdrawRecordAdapter.ViewHolder, position: Int) {
        val item = data[position]
        // Title and money are joined with no separator, e.g. a title followed by "+10" reads as
        // one string.
        holder.title.text = item.title + item.money
        holder.date.text = item.date
        holder.operation.text = item.operation
    }

    /**
     * Looks up the three row TextViews once per inflated row, so binding only sets their text.
     */
    class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val title: TextView = itemView.findViewById(R.id.withdrawTitle)
        val date: TextView = itemView.findViewById(R.id.date)
        val operation: TextView = itemView.findViewById(R.id.operation)
    }
}
