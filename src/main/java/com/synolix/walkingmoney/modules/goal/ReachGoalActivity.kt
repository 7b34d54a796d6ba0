/*
 * Shows the step-goal match for the chosen type. The tab bar sets mCurrentGoalType, and each tab
 * change, like the first creation, fetches that type's match info with the stored authorization.
 * The result goes to a RequestCompetitionInfoCallback, which SignUpListener reuses after a
 * sign-up.
 */
package com.synolix.walkingmoney.modules.goal

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import com.synolix.walkingmoney.BaseActivity
import com.synolix.walkingmoney.R
import com.synolix.walkingmoney.common.TimeSecondCountTimer
import com.synolix.walkingmoney.common.UserManager
import com.synolix.walkingmoney.common.view.HorizonalTwoTabBar
import com.synolix.walkingmoney.network.GoalRequest
import com.synolix.walkingmoney.network.NetworkManager

/** The step-goal match: type 1 (left tab) and type 2 (right tab). */
class ReachGoalActivity : BaseActivity() {

    companion object {
        fun startActivity(activity: Activity) {
            activity.startActivity(Intent(activity, ReachGoalActivity::class.java))
        }
    }

    /**
     * Any countdown running on this screen; it is cancelled in onDestroy.
     */
    var timer: TimeSecondCountTimer? = null
    var mCurrentGoalType = 1

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_reach_goal)
        setToolbar(null)
        findViewById<HorizonalTwoTabBar>(R.id.reachTab).run {
            setTabTexts(getString(R.string.reach_goal_type_one), getString(R.string.reach_goal_type_two))
            // Tab index 0 or 1 maps to goal type 1 or 2.
            onTabSelected = {
                mCurrentGoalType = it + 1
                requestCompetitionInfo()
            }
        }
        requestCompetitionInfo()
    }

    /** Fetches the current type's match into [callback]. */
    fun requestCompetitionInfo(callback: RequestCompetitionInfoCallback = RequestCompetitionInfoCallback(this, "competitionInfo")) {
        NetworkManager.retrofit.create(GoalRequest::class.java)
            .getCompetitionInfo(UserManager.authorization, mCurrentGoalType).enqueue(callback)
    }

    override fun onDestroy() {
        // Stops the timer so it does not keep updating views after the screen is gone.
        timer?.cancel()
        super.onDestroy()
    }
}
