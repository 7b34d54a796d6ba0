/*
 * Feature screen titled and described by the heshui strings; the companion startActivity opens it
 * with a plain intent.
 */
package com.synolix.walkingmoney.common

import android.app.Activity
import android.content.Intent
import com.synolix.walkingmoney.R


class HeshuiActivity : FeatureActivity(R.string.feature_heshui_title, R.string.feature_heshui) {
    companion object {
        fun startActivity(activity: Activity) {
            activity.startActivity(Intent(activity, HeshuiActivity::class.java))
        }
    }
}
