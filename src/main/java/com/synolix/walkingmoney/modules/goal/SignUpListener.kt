/*
 * Click handler that signs up for a match type. On success it asks ReachGoalActivity to fetch the
 * match info again into the same callback; on error it shows the server message as a toast.
 */
package com.synolix.walkingmoney.modules.goal

import android.view.View
import android.widget.Toast
import com.priroto.walkerpal.modules.goal.data.CompetitionInfo
import com.synolix.walkingmoney.common.UserManager
import com.synolix.walkingmoney.network.CustomCallback
import com.synolix.walkingmoney.network.GoalRequest
import com.synolix.walkingmoney.network.NetworkManager

/** Signs up for tomorrow's match of [info]'s type, then fetches the info again into [callback]. */
class SignUpListener(private val info: CompetitionInfo, private val callback: RequestCompetitionInfoCallback) : View.OnClickListener {
    override fun onClick(v: View) {
        // The clicked view must belong to a ReachGoalActivity, or this cast throws.
        val activity = v.context as ReachGoalActivity
        NetworkManager.retrofit.create(GoalRequest::class.java).signUp(UserManager.authorization, info.type)
            .enqueue(object : CustomCallback("signUp") {
                override fun onResponseSucceed(data: Any) = activity.requestCompetitionInfo(callback)

                override fun onErrorMsg(msg: String, code: Int) {
                    super.onErrorMsg(msg, code)
                    Toast.makeText(activity, msg, Toast.LENGTH_SHORT).show()
                }
            })
    }
}

/**
 * Four names for the same listener; all of them behave the same, and the match type comes from
 * info.
 */
typealias SignUpOneListener = SignUpListener
typealias SignUpTwoListener = SignUpListener
typealias SignUpOneElseListener = SignUpListener
typealias SignUpTwoElseListener = SignUpListener
