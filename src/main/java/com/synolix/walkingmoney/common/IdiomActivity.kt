/*
 * Feature screen titled and described by the idiom strings; the companion startActivity opens it
 * with a plain intent.
 */
package com.synolix.walkingmoney.common

import android.app.Activity
import android.content.Intent
import com.synolix.walkingmoney.R


class IdiomActivity : FeatureActivity(R.string.feature_idiom_title, R.string.feature_idiom) {
    companion object {
        fun startActivity(activity: Activity) {
            activity.startActivity(Intent(activity, IdiomActivity::class.java))
        }
    }
}
