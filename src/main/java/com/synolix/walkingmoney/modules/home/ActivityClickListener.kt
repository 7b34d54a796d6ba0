/*
 * Routes taps on the home screen's activity grid to a matching screen or action, keyed by an
 * integer id from 0 to 9. Id 0 runs the daily check-in from the current user's two check flags in
 * UserManager: it either shows a toast, plays a video ad and then calls the fragment's autoCheck
 * with 1, or calls autoCheck with 0. Id 3 picks the morning or evening mode from the fragment's
 * isMorningState. Ids 8 and 9 set up the game SDK account and then launch an H5 game, and the
 * other ids open a screen. Any other id does nothing.
 */
package com.synolix.walkingmoney.modules.home

import android.view.View
import android.widget.Toast
import com.cmcm.cmgame.CmGameSdk
import com.synolix.walkingmoney.R
import com.synolix.walkingmoney.common.HeshuiActivity
import com.synolix.walkingmoney.common.IdiomActivity
import com.synolix.walkingmoney.common.LuckyActivity
import com.synolix.walkingmoney.common.OnItemClickListener
import com.synolix.walkingmoney.common.UserManager
import com.synolix.walkingmoney.modules.goal.ReachGoalActivity
import com.synolix.walkingmoney.modules.hundredmatch.HundredmatchActivity
import com.synolix.walkingmoney.modules.morningevening.MorningEveningActivity
import com.synolix.walkingmoney.modules.tigermachine.TigerMachineActivity

class ActivityClickListener(private val fragment: HomeFragment) : OnItemClickListener {
    override fun onClick(activityId: Int, itemView: View) {
        when (activityId) {
            0 -> {
                // If getUserInfo returns null, the safe call gives null, which is not equal to 1,
                // so a user with no info is sent to the plain check-in, autoCheck(0).
                if(UserManager.getUserInfo()?.dailycheckstatus == 1) {
                    if(UserManager.getUserInfo()?.doubledailycheckstatus == 1) {
                        // Both flags at 1 means the plain and the doubled check-in are already
                        // done, so only a long toast is shown.
                        Toast.makeText(fragment.activity,fragment.resources.getText(R.string.today_check).toString(),Toast.LENGTH_LONG).show()
                    }else{
                        //看广告领双倍
                        fragment.loadVideoAd {
                            // autoCheck(1) runs only inside the ad callback, so the doubled
                            // check-in happens only if loadVideoAd invokes it.
                            fragment.autoCheck(1)
                        }
                    }
                }
                else{
                    fragment.autoCheck(0)
                }
            }
            1 -> {
                //幸运大转盘
                LuckyActivity.startActivity(fragment.activity)
            }
            2 -> {
                TigerMachineActivity.startActivity(fragment.activity)
            }
            //领取早晚红包
            3 -> {
                if (fragment.isMorningState) {
                    //早起赚
                    MorningEveningActivity.startActivity(
                        fragment.activity,
                        MorningEveningActivity.MODE_MORNING
                    )
                } else {
                    //晚睡赚
                    MorningEveningActivity.startActivity(
                        fragment.activity,
                        MorningEveningActivity.MODE_EVENING
                    )
                }
            }
            4 -> {
                //百人竞赛
                HundredmatchActivity.startActivity(fragment.activity)
            }
            5->{
                //达成目标
                ReachGoalActivity.startActivity(fragment.activity)
            }
            6->{
               //喝水
                HeshuiActivity.startActivity(fragment.activity)
            }
            7->{
                //成语答题
                IdiomActivity.startActivity(fragment.activity)
            }
            8->{
                // The game account is set up on every tap, right before the H5 game starts.
                CmGameSdk.initCmGameAccount()
                CmGameSdk.startH5Game("qiangwangzhishen")
            }
            9->{
                CmGameSdk.initCmGameAccount()
                CmGameSdk.startH5Game("meimeixiaoxiaole")
            }
        }
    }
}
