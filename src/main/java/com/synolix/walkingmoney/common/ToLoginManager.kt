/*
 * Opens the phone-number sign-in screen, bringing it forward instead of stacking a second one.
 */
package com.synolix.walkingmoney.common

import android.app.Activity
import com.synolix.walkingmoney.modules.login.PhoneNumOperationActivity

object ToLoginManager {
    fun startLoginActivity(activity: Activity) {
        activity.startActivity(SingleTopIntent(activity, PhoneNumOperationActivity::class.java))
    }
}
