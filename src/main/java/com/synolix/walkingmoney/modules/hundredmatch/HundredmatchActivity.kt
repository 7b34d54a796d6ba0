/*
 * Feature screen for the hundred match, using the 100yuan task title and its own description;
 * startActivity opens it from any activity.
 */
package com.synolix.walkingmoney.modules.hundredmatch

import android.app.Activity
import android.content.Intent
import com.synolix.walkingmoney.R
import com.synolix.walkingmoney.common.FeatureActivity

class HundredmatchActivity : FeatureActivity(R.string.task_list_100yuan, R.string.feature_hundredmatch) {
    companion object {
        fun startActivity(activity: Activity) {
            activity.startActivity(Intent(activity, HundredmatchActivity::class.java))
        }
    }
}
