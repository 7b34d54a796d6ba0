/*
 * Coin-gain alert built on CommonChooseAlert; the offer to double is its ensure button, shown only
 * when isDouble is 1.
 */
package com.synolix.walkingmoney.modules.home.alert

import android.app.Activity
import com.synolix.walkingmoney.R
import com.synolix.walkingmoney.common.view.CommonChooseAlert

/** Tells the coins gained; with isDouble 1 it offers to double them. */
class GetCoinSuccessAlert(activity: Activity, coins: Int, isDouble: Int) : CommonChooseAlert(
    activity, activity.getString(R.string.get_coin_title), activity.getString(R.string.get_coin_desc, coins),
    activity.getString(R.string.i_know), if (isDouble == 1) activity.getString(R.string.double_coins) else null
) {
    fun setDoubleCoinButtonClickedListener(listener: () -> Unit) {
        ensureButtonListener = listener
    }

    fun setOnCoinDialogDismissListener(listener: () -> Unit) {
        // Replaces any dismiss listener set before; it also runs after either button closes the
        // dialog.
        setOnDismissListener { listener() }
    }
}
