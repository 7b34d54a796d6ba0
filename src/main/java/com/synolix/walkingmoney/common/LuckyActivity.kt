/*
 * Feature screen for the lucky task, showing its title and description strings; startActivity
 * opens it from any activity.
 */
package com.synolix.walkingmoney.common

import android.app.Activity
import android.content.Intent
import com.synolix.walkingmoney.R

class LuckyActivity : FeatureActivity(R.string.task_list_lucky, R.string.feature_lucky) {
    companion object {
        fun startActivity(activity: Activity) {
            activity.startActivity(Intent(activity, LuckyActivity::class.java))
        }
    }
}
