/*
 * Handles taps on the home task list. The tapped position picks a task from HomeFragment.taskList,
 * and the task's code string chooses the flow. A task with needlogin 1 sends a logged-out user to
 * login before any code is matched. Most flows end in the fragment's getTaskCoins with the task
 * and 0: some call it at once, some after a check on today's steps or the task's status, and some
 * from an ad, alert or invite-dialog callback. Other flows open a screen, the reader or the red
 * packet claim, and unknown codes are ignored.
 */
package com.synolix.walkingmoney.modules.home

import android.view.View
import android.widget.Toast
import com.iBookStar.views.YmConfig
import com.synolix.walkingmoney.R
import com.synolix.walkingmoney.common.DebugLog
import com.synolix.walkingmoney.common.GameCenterActivity
import com.synolix.walkingmoney.common.LuckyActivity
import com.synolix.walkingmoney.common.OnItemClickListener
import com.synolix.walkingmoney.common.SingleTopIntent
import com.synolix.walkingmoney.common.ToLoginManager
import com.synolix.walkingmoney.common.UserManager
import com.synolix.walkingmoney.common.view.CommonChooseAlert
import com.synolix.walkingmoney.modules.goal.ReachGoalActivity
import com.synolix.walkingmoney.modules.hundredmatch.HundredmatchActivity
import com.synolix.walkingmoney.modules.login.PhoneNumOperationActivity
import com.synolix.walkingmoney.modules.me.InviteCodeActivity
import com.synolix.walkingmoney.modules.tigermachine.TigerMachineActivity
import com.synolix.walkingmoney.walk.WalkManager
import com.synolix.walkingmoney.wxapi.WXManager
import com.tencent.mmkv.MMKV

class TaskClickListener(private val fragment: HomeFragment) :
    OnItemClickListener {
    override fun onClick(position: Int, itemView: View) {
        // The position is used directly as the key into HomeFragment.taskList, so it must line up
        // with the order the list shows.
        val task = HomeFragment.taskList[position]
        // This check runs before the dispatch, so a logged-out user never reaches a reward call
        // for a login-only task. Tasks with any other needlogin value go on even when logged out.
        if (!UserManager.isLogin && task.needlogin == 1) {
            ToLoginManager.startLoginActivity(fragment.activity)
            return
        }
        when (task.code) {
            "ZLDD2000B" -> {
                // The step threshold is inclusive: at exactly 2000 steps the coins are claimed,
                // and at 1999 the not-enough toast shows instead.
                if (WalkManager.todaySteps >= 2000) {
                    fragment.getTaskCoins(task, 0)
                } else {
                    Toast.makeText(
                        fragment.context,
                        R.string.walk_num_not_enough,
                        Toast.LENGTH_SHORT
                    ).show()
                }
            }

            "ZLDD6000B" -> {
                // This is the same flow as the 2000-step task, with the threshold at 6000.
                if (WalkManager.todaySteps >= 6000) {
                    fragment.getTaskCoins(task, 0)
                } else {
                    Toast.makeText(
                        fragment.context,
                        R.string.walk_num_not_enough,
                        Toast.LENGTH_SHORT
                    ).show()
                }
            }

            "ZLDD10000B" -> {
                // This is the same flow, with the threshold at 10000.
                if (WalkManager.todaySteps >= 10000) {
                    fragment.getTaskCoins(task, 0)
                } else {
                    Toast.makeText(
                        fragment.context,
                        R.string.walk_num_not_enough,
                        Toast.LENGTH_SHORT
                    ).show()
                }
            }

            "ZLDD20000B" -> {
                // This is the same flow, with the threshold at 20000.
                if (WalkManager.todaySteps >= 20000) {
                    fragment.getTaskCoins(task, 0)
                } else {
                    Toast.makeText(
                        fragment.context,
                        R.string.walk_num_not_enough,
                        Toast.LENGTH_SHORT
                    ).show()
                }
            }

            "YQHY" -> {
                // The invite alert opens with no callback, so this task claims no coins here,
                // unlike FXHYZJB below.
                fragment.showWXInviteAlert()
            }

            "FXHYZJB" -> {
                // Coins are requested only from the alert's callback, so the reward depends on
                // showWXInviteAlert invoking it.
                fragment.showWXInviteAlert {
                    fragment.getTaskCoins(task, 0)
                }
            }

            "BYDJS" -> {
                HundredmatchActivity.startActivity(fragment.activity)
            }

            "DBSJL" -> {
                ReachGoalActivity.startActivity(fragment.activity)
            }

            "SRHYYQM" -> {
                //输入好友的邀请码
                if (task.status == 1) {
                    // Status 1 is treated as ready to claim. Any other status first opens the
                    // invite-code screen.
                    fragment.getTaskCoins(task, 0)
                } else {
                    fragment.startActivity(
                        SingleTopIntent(
                            fragment.activity,
                            InviteCodeActivity::class.java
                        )
                    )
                }
            }

            "WYXZJB" -> {
                //小游戏赚金币
                GameCenterActivity.startActivity(fragment.activity)
            }

            "LHJ" -> {
                TigerMachineActivity.startActivity(fragment.activity)
            }

            "XZZLLQ" -> {
                // The alert shows the task's own title and description, with give-up and get-coins
                // labels as its two buttons.
                val commonChooseAlert = CommonChooseAlert(
                    fragment.activity,
                    task.title,
                    task.desc,
                    fragment.resources.getText(R.string.get_giveup),
                    fragment.resources.getText(R.string.get_coins)
                )
                // Only the confirm listener is assigned here, and it is the only path in this
                // branch that claims coins.
                commonChooseAlert.ensureButtonListener = {
                    fragment.getTaskCoins(task, 0)
                }
                commonChooseAlert.show()
            }

            "BDSJH" -> {
                //绑定手机号
                if (task.status == 1) {
                    //领取奖励
                    fragment.getTaskCoins(task, 0)
                } else {
                    //进入绑定页面
                    fragment.activity.startActivity(
                        SingleTopIntent(
                            fragment.activity,
                            PhoneNumOperationActivity::class.java
                        ).putExtra(
                            PhoneNumOperationActivity.EXTRA_BIND_PHONE_NUM,
                            true
                        )
                    )
                }
            }

            "BDWXH" -> {
                //绑定微信号
                if (task.status == 1) {
                    // The same status rule as the phone binding applies: 1 claims coins, and
                    // otherwise the WeChat binding is started without a claim.
                    fragment.getTaskCoins(task, 0)
                } else {
                    WXManager.tryToBind(fragment.activity)
                }
            }

            "KSPZJB" -> {
                // The stored flag splits the first watch from later ones. The first tap sets it
                // and uses loadFirstVideoTaskAd, and every later tap uses loadVideoAd. Both claim
                // coins only from their callbacks.
                if (MMKV.defaultMMKV()
                        .getBoolean("MMKV_HAS_FIRST_VIDEO_TASK", false)
                ) {
                    DebugLog.d("HomeFragment", "TASK_CODE_WATCH_VIDEO------SECOND")
                    fragment.loadVideoAd {
                        fragment.getTaskCoins(task, 0)
                    }
                } else {
                    DebugLog.d("HomeFragment", "TASK_CODE_WATCH_VIDEO------FIRST")
                    // The flag is written before the ad is loaded, so the next tap takes the
                    // later-watch path even if this first ad never calls back.
                    MMKV.defaultMMKV().putBoolean("MMKV_HAS_FIRST_VIDEO_TASK", true)
                    fragment.loadFirstVideoTaskAd {
                        fragment.getTaskCoins(task, 0)
                    }
                }
            }

            "KXSZJB" -> {
                YmConfig.openReader()
            }

            "XYDCJ" -> {
                //幸运大抽奖
                LuckyActivity.startActivity(fragment.activity)
            }

            "XRHB" -> {
                // This task goes through getRedPacket rather than getTaskCoins, with the same task
                // and 0 arguments.
                fragment.getRedPacket(task, 0)
            }

            else -> {}
        }
    }
}
