/*
 * Renders withdrawal amount tiles sized from a width supplied by the caller. Each bind chooses
 * text by system locale, colours by enable, background by isSelected, and a label for newerOnly
 * items. Taps on enabled tiles are forwarded to the listener given to setOnItemClickListener.
 * Selection lives in the WithdrawData items, so the caller must change isSelected and notify the
 * adapter for a tile to redraw.
 */
package com.synolix.walkingmoney.modules.withdraw

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.synolix.walkingmoney.R
import com.synolix.walkingmoney.WPApplication
import com.synolix.walkingmoney.common.CommonUtils
import com.synolix.walkingmoney.common.OnItemClickListener
import java.util.Locale

class WithdrawAdapter(val data: List<WithdrawData>, private val recyclerViewWidth: Int) :
        RecyclerView.Adapter<WithdrawAdapter.ViewHolder>() {

    class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val money: TextView = itemView.findViewById(R.id.currentMoneyTextView)
        val coins: TextView = itemView.findViewById(R.id.coins)

        val contentView: View = itemView.findViewById(R.id.contentView)
        val newerOnlyLabel: TextView = itemView.findViewById(R.id.newerOnlyLabel)
    }

    /**
     * Stays null until setOnItemClickListener is called; taps before that are dropped.
     */
    private var listener: OnItemClickListener? = null

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.item_withdraw, parent, false)
        // Each tile is a third of recyclerViewWidth wide, and its height is 0.77 of that width.
        // For example, 1000 gives 333 (integer division), then 333 * 0.77 = 256.41, truncated to
        // 256.
        view.layoutParams = RelativeLayout.LayoutParams(recyclerViewWidth / 3, ((recyclerViewWidth / 3) * 0.77).toInt())
        return ViewHolder(
                view
        )
    }

    override fun getItemCount(): Int {
        return data.size
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val item = data[position]
        // With the China locale the full money string is shown. Otherwise its last character is
        // dropped, e.g. a five-character string shows its first four.
        if (CommonUtils.getSystemLocale(WPApplication.instances) == Locale.CHINA) {
            holder.money.text = item.money
        } else {
            holder.money.text = item.money.substring(0, item.money.length - 1)
        }
        // The gold explanation text is set only for the China locale; in every other locale the
        // coins view is hidden instead.
        if (CommonUtils.getSystemLocale(WPApplication.instances) == Locale.CHINA)
            holder.coins.text = item.goldexplain
        else
            holder.coins.visibility = View.GONE
        // Enabled tiles use dark text and disabled ones gray; the coins view follows the same rule
        // just below.
        if (item.enable) {
            holder.money.setTextColor(WPApplication.context.resources.getColor(R.color.text_light_black))
        } else {
            holder.money.setTextColor(WPApplication.context.resources.getColor(R.color.gray))
        }
        if (!item.enable) {
            holder.coins.setTextColor(WPApplication.context.resources.getColor(R.color.gray))
        } else {
            holder.coins.setTextColor(WPApplication.context.resources.getColor(R.color.text_light_black))
        }
        if (item.isSelected)
            holder.contentView.setBackgroundResource(com.synolix.walkingmoney.R.drawable.withdraw_bg_selected)
        else
            holder.contentView.setBackgroundResource(com.synolix.walkingmoney.R.drawable.withdraw_bg_unselected)

        // For newerOnly items, the label background follows enable. Its text is chosen by
        // checkwithdrawstatus: 1 gives one string, and any other value gives the other.
        if (item.newerOnly) {
            holder.newerOnlyLabel.visibility = View.VISIBLE
            if (item.enable) {
                holder.newerOnlyLabel.setBackgroundResource(com.synolix.walkingmoney.R.drawable.withdraw_newer_only_selected)
            } else {
                holder.newerOnlyLabel.setBackgroundResource(com.synolix.walkingmoney.R.drawable.withdraw_newer_only_unselected)
            }
            if (item.checkwithdrawstatus == 1) {
                holder.newerOnlyLabel.text = WPApplication.context.resources.getText(R.string.clock_only)
            } else {
                holder.newerOnlyLabel.text = WPApplication.context.resources.getText(R.string.newer_only)
            }
        } else {
            holder.newerOnlyLabel.visibility = View.GONE
        }

        // The lambda captures the bound position and item. It ignores NO_POSITION and disabled
        // items, so only enabled tiles reach the listener.
        holder.contentView.setOnClickListener {
            if (position != RecyclerView.NO_POSITION && item.enable) {
                listener?.onClick(position, holder.contentView)
            }
        }
    }


    /**
     * Replaces any previous listener; there is only one per adapter.
     */
    fun setOnItemClickListener(listener: OnItemClickListener) {
        this.listener = listener
    }
}
