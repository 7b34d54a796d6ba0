package com.synolix.walkingmoney.modules.tigermachine.alert

import android.app.Activity
import com.synolix.walkingmoney.R
import com.synolix.walkingmoney.common.view.CommonChooseAlert

/** Tells the day's chances on the first visit. */
class TigerGetChanceAlert(activity: Activity, chances: Int) : CommonChooseAlert(
    activity, activity.getString(R.string.tiger_title), activity.getString(R.string.tiger_chances, chances),
    activity.getString(R.string.i_know), null
)
