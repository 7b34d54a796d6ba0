/*
 * Handles the server's answer to a task-reward claim. It adds the returned coins to UserManager,
 * refreshes coins and task info on HomeFragment, and then shows an alert. A first claim (isDouble
 * 0) shows GetCoinSuccessAlert, whose double button calls getTaskCoins again with 1. The answer to
 * that second claim shows DoubleSuccessAlert, but only when ads are enabled. Error messages are
 * shown to the user as a short toast.
 */
package com.synolix.walkingmoney.modules.home

import android.widget.Toast
import com.synolix.walkingmoney.ad.WPAdConfig
import com.synolix.walkingmoney.common.UserManager
import com.synolix.walkingmoney.modules.home.alert.DoubleSuccessAlert
import com.synolix.walkingmoney.modules.home.alert.GetCoinSuccessAlert
import com.synolix.walkingmoney.network.SignedCallback
import org.json.JSONObject

/**
 * 任务收益回调
 */
@Suppress("DEPRECATION")
class TaskCoinsCallback(val homeFragment: HomeFragment, private val isDouble: Int, val task: Task, taskCoinsUrl : String) : SignedCallback(taskCoinsUrl) {
    override fun onResponseSucceed(data: Any) {

        val json = data as? JSONObject

        val coins : Int =  json?.optInt("coins") ?: 0

        UserManager.coins = UserManager.coins + coins
        homeFragment.refreshCoinsInfo()
        homeFragment.requestTaskInfo()

        // A screen left before the answer came shows no alert.
        if (homeFragment.isAdded && !homeFragment.activity.isFinishing) {
            // isDouble is the flag this callback was built with. The reply's own isdouble value is
            // only passed on to GetCoinSuccessAlert.
            if (isDouble == 1) {
                if (WPAdConfig.isAdEnabled()) {
                    DoubleSuccessAlert(homeFragment.activity).show()
                }
            } else {
                //提示是否双倍
                GetCoinSuccessAlert(homeFragment.activity, coins, json?.optInt("isdouble") ?: 0).apply {
                    this.setDoubleCoinButtonClickedListener(DoubleCoinButtonListener(this@TaskCoinsCallback))
                    ownerActivity = homeFragment.activity
                    show()
                }
            }
        }
    }
    override fun onErrorMsg(msg: String, code: Int) {
        super.onErrorMsg(msg, code)
        // context is null once the fragment is detached, and then the toast is skipped.
        homeFragment.context?.let { Toast.makeText(it, msg, Toast.LENGTH_SHORT).show() }
    }
}

class DoubleCoinButtonListener (private val taskCoinsCallback: TaskCoinsCallback): () -> Unit{
    override fun invoke() {
        taskCoinsCallback.homeFragment.getTaskCoins(taskCoinsCallback.task, 1)
    }
}
