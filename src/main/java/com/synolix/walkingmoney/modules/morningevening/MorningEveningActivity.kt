/*
 * Opens the shared feature screen in morning or evening mode. The mode travels as an Int extra and
 * changes only the feature text that is shown.
 */
package com.synolix.walkingmoney.modules.morningevening

import android.app.Activity
import android.content.Intent
import com.synolix.walkingmoney.R
import com.synolix.walkingmoney.common.FeatureActivity

/** Opened in one of two modes: MODE_MORNING (get up early) or MODE_EVENING (go to bed late). */
class MorningEveningActivity : FeatureActivity(R.string.feature_morning_evening_title, R.string.feature_evening) {
    companion object {
        const val EXTRA_MODE = "EXTRA_MODE"
        const val MODE_MORNING = 1001
        const val MODE_EVENING = 1002

        fun startActivity(activity: Activity, mode: Int) {
            activity.startActivity(Intent(activity, MorningEveningActivity::class.java).putExtra(EXTRA_MODE, mode))
        }
    }

    /**
     * Any value other than MODE_MORNING falls back to the base text. That includes a missing
     * extra, which reads as MODE_EVENING.
     */
    override fun featureText(): CharSequence =
        if (intent.getIntExtra(EXTRA_MODE, MODE_EVENING) == MODE_MORNING) getString(R.string.feature_morning) else super.featureText()
}
