/*
 * Callback for a tap on a list item, given the item's position and its view.
 */
package com.synolix.walkingmoney.common

import android.view.View

interface OnItemClickListener {
    fun onClick(position: Int, itemView: View)
}
