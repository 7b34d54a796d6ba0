/*
 * Small helpers for the locale, the screen size in pixels, dp conversion and calendar time, read
 * from the application context or the default calendar.
 */
package com.synolix.walkingmoney.common

import android.content.Context
import com.synolix.walkingmoney.WPApplication
import java.util.Calendar
import java.util.Locale

object CommonUtils {

    fun getSystemLocale(context: Context?): Locale =
        context?.resources?.configuration?.locales?.get(0) ?: Locale.getDefault()

    val screenWidth: Int
        get() = WPApplication.getContext().resources.displayMetrics.widthPixels

    val screenHeight: Int
        get() = WPApplication.getContext().resources.displayMetrics.heightPixels

    /**
     * Adding 0.5 before truncating rounds to the nearest pixel: 10 dp at density 2.625 gives 26.25
     * + 0.5, so 26.
     */
    fun dp2px(dp: Float): Int =
        (dp * WPApplication.getContext().resources.displayMetrics.density + 0.5f).toInt()

    /** The start of the next hour, in milliseconds. */
    val nextHourTimeMillis: Long
        get() = Calendar.getInstance().run {
            set(Calendar.MINUTE, 0)
            set(Calendar.SECOND, 0)
            set(Calendar.MILLISECOND, 0)
            // Minutes through milliseconds are zeroed first, so 14:37 becomes 15:00; adding to
            // HOUR_OF_DAY at 23 o'clock rolls over to the next date.
            add(Calendar.HOUR_OF_DAY, 1)
            timeInMillis
        }

    fun isSameDay(time1: Long, time2: Long): Boolean {
        val day1 = Calendar.getInstance().apply { timeInMillis = time1 }
        val day2 = Calendar.getInstance().apply { timeInMillis = time2 }
        return day1.get(Calendar.YEAR) == day2.get(Calendar.YEAR) &&
                day1.get(Calendar.DAY_OF_YEAR) == day2.get(Calendar.DAY_OF_YEAR)
    }
}
