/*
 * Alert that tells the user a doubling worked; with no ensure text, only its acknowledge button
 * shows.
 */
package com.synolix.walkingmoney.modules.home.alert

import android.app.Activity
import com.synolix.walkingmoney.R
import com.synolix.walkingmoney.common.view.CommonChooseAlert

class DoubleSuccessAlert(activity: Activity) : CommonChooseAlert(
    activity, activity.getString(R.string.double_success), activity.getString(R.string.double_success_desc),
    activity.getString(R.string.i_know), null
)
