/*
 * Reads the server's red-envelope check-in status and updates the home screen to match. It shows
 * or hides the check-in entry. It fills the entry's label with either the finished text or today's
 * reward-video count out of 10. If the local count has reached 10 but the server still reports the
 * day unfinished, it resends the day's completion. The local count lives in the default MMKV store
 * under MMKV_TODAY_REWARDVIDEO_COUNT, and FirstVideoRewardListener raises it. Each response
 * installs a new RedCheckClickListener that carries that response's values into
 * HomeFragment.redCheckClicked.
 */
package com.synolix.walkingmoney.modules.home

import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import com.synolix.walkingmoney.R
import com.synolix.walkingmoney.network.CustomCallback
import com.tencent.mmkv.MMKV
import org.json.JSONObject

/**
 * 检查提现信息
 */
@Suppress("DEPRECATION")
class CheckWithDrawInfoCallback(val homeFragment: HomeFragment, checkWithdrawInfoUrl : String): CustomCallback(checkWithdrawInfoUrl) {
    override fun onResponseSucceed(data: Any) {
        // A payload that is not a JSONObject leaves the screen untouched and installs no click
        // listener.
        val json = data as? JSONObject

        if (json != null) {
            // getInt throws JSONException when a key is absent or not numeric, so all three fields
            // must be present in the reply.
            val showStatus: Int = json.getInt("showstatus")
            val todayFinishStatus: Int = json.getInt("todayfinishstatus")
            val checkDays: Int = json.getInt("checkdays")

            if (showStatus == 1) {
                //显示红包签到入口UI
                homeFragment.requireView().findViewById<LinearLayout>(R.id.redCheckLayout).visibility  = View.VISIBLE
                if (todayFinishStatus == 1) {
                    //今日任务已完成
                    homeFragment.requireView().findViewById<TextView>(R.id.redWithdrawInfo).text = homeFragment.resources.getText(R.string.check_today_finish)
                } else {
                    // Example: with a stored count of 3 the label reads the check_withdraw text
                    // followed by 3/10, and an unset count shows 0/10.
                    homeFragment.requireView().findViewById<TextView>(R.id.redWithdrawInfo).text = (homeFragment.resources.getText(R.string.check_withdraw).toString()
                            + MMKV.defaultMMKV().getInt("MMKV_TODAY_REWARDVIDEO_COUNT", 0)
                            + "/10")
                }
            } else {
                homeFragment.requireView().findViewById<LinearLayout>(R.id.redCheckLayout).visibility  = View.GONE
            }

            //完成了10次视频任务，还没有上报服务端，这里补报
            if (todayFinishStatus == 0 && MMKV.defaultMMKV().getInt("MMKV_TODAY_REWARDVIDEO_COUNT", 0) == 10) {
                homeFragment.uploadTodayRedCheckStatus()
            }

            // This is set even when the entry is hidden, and it replaces the listener from any
            // earlier response.
            homeFragment.requireView().findViewById<LinearLayout>(R.id.redCheckLayout).setOnClickListener (RedCheckClickListener(todayFinishStatus, checkDays, this, json))
        }
    }
}
/**
 * Keeps one response's status, day count and JSON, so a click passes the state from the response
 * that installed it.
 */
class RedCheckClickListener(private val todayFinishStatus: Int, private val checkDays: Int, private val checkWithDrawInfoCallback: CheckWithDrawInfoCallback, private val json: JSONObject) : View.OnClickListener{
    override fun onClick(v: View?) {
        checkWithDrawInfoCallback.homeFragment.redCheckClicked(todayFinishStatus, checkDays, json)
    }
}
