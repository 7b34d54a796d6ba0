/*
 * Feature screen for the game center, showing its title and description strings; startActivity
 * opens it from any activity.
 */
package com.synolix.walkingmoney.common

import android.app.Activity
import android.content.Intent
import com.synolix.walkingmoney.R


class GameCenterActivity : FeatureActivity(R.string.task_list_game, R.string.feature_game) {
    companion object {
        fun startActivity(activity: Activity) {
            activity.startActivity(Intent(activity, GameCenterActivity::class.java))
        }
    }
}
