/*
 * Handles the server's reply to a step-for-coins claim. It adds the granted coins to UserManager,
 * refreshes the coin display and shows a GetCoinSuccessAlert. Dismissing that alert adds stepInc
 * to the fragment's mTodayStep.
 */
package com.synolix.walkingmoney.modules.home

import com.synolix.walkingmoney.common.UserManager
import com.synolix.walkingmoney.modules.home.alert.GetCoinSuccessAlert
import com.synolix.walkingmoney.network.SignedCallback
import org.json.JSONObject

/**
 * 步数领金币回调
 */
@Suppress("DEPRECATION")
class ExecuteStepCoinCallback(val homeFragment: HomeFragment, val stepInc: Int , executeStepCoinUrl:String): SignedCallback(executeStepCoinUrl) {
    override fun onResponseSucceed(data: Any) {

        val json = data as? JSONObject

        // A non-JSON reply or a missing key gives 0, so the coin total then stays the same.
        val isDouble : Int = json?.optInt("isdouble") ?: 0
        val coins : Int =  json?.optInt("coins") ?: 0

        UserManager.coins = UserManager.coins+ coins

        homeFragment.refreshCoinsInfo()
        // When the activity is finishing no alert is shown, and so mTodayStep is not raised for
        // this claim.
        if (!homeFragment.activity.isFinishing){
            val alert = GetCoinSuccessAlert(homeFragment.activity, coins, isDouble)

            alert.setOnCoinDialogDismissListener(CoinDialogDismissListener(this))

            alert.ownerActivity = homeFragment.activity
            alert.show()
        }
    }

}
/**
 * Runs when the alert is dismissed, so the step count moves only after the user closes the dialog.
 */
class CoinDialogDismissListener(private val executeStepCoinCallback: ExecuteStepCoinCallback) : () -> Unit {
    override fun invoke() {
        executeStepCoinCallback.homeFragment.mTodayStep += executeStepCoinCallback.stepInc

    }
}
