/*
 * Fills ReachGoalActivity's competition screen from a JSON response, using Gson to read the
 * "today" and "tomorrow" objects as CompetitionInfo beans. There are two paths. If "today" is
 * present, the running event is shown with a countdown to its end, plus the sign-up area for
 * tomorrow. If it is absent, only tomorrow's event is shown, with a countdown to its start. In
 * both paths the activity's mCurrentGoalType (1 or 2) picks the tab sign marker, the sign-up
 * button variant and the step figures; any other value skips those blocks. The activity's timer
 * field is shared state: each response cancels the previous countdown before it stores and starts
 * a new one.
 */
package com.synolix.walkingmoney.modules.goal

import android.annotation.SuppressLint
import android.text.Spannable
import android.text.SpannableString
import android.text.style.ForegroundColorSpan
import android.view.View
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.TextView

import com.google.gson.Gson
import com.synolix.walkingmoney.R
import com.synolix.walkingmoney.common.TimeSecondCountTimer
import com.synolix.walkingmoney.common.view.HorizonalTwoTabBar
import com.synolix.walkingmoney.network.CustomNewCallback
import com.synolix.walkingmoney.walk.WalkManager
import com.priroto.walkerpal.modules.goal.data.CompetitionInfo

import okhttp3.ResponseBody

import org.json.JSONObject

import retrofit2.Call

/**
 * Keeps the activity whose views it rewrites; the url is only passed on to CustomNewCallback.
 */
class RequestCompetitionInfoCallback(private val activity: ReachGoalActivity, url: String) : CustomNewCallback(url) {
    /**
     * Does nothing unless data is a JSONObject, because of the safe cast. SetTextI18n is
     * suppressed because many texts below are built by joining strings, numbers and resources.
     */
    @SuppressLint("SetTextI18n")
    override fun onResponseSucceed(data: Any) {
        (data as? JSONObject)?.let {
            // Only "today" is checked for presence; the branch taken depends on this object alone.
            var todayJsonObject: JSONObject? = it.optJSONObject("today")

            // Both sign markers are cleared first, so each later branch only has to turn on the
            // one that belongs to the current goal type.
            activity.findViewById<HorizonalTwoTabBar>(R.id.reachTab).setLeftSignState(false)
            activity.findViewById<HorizonalTwoTabBar>(R.id.reachTab).setRightSignState(false)

            if (todayJsonObject != null) {
                // Gson maps the JSON onto CompetitionInfo fields such as expect_coin, end_time,
                // day, total_prize, reach_number and reachsteps.
                var todayInfoBean = Gson().fromJson(it.optJSONObject("today").toString(), CompetitionInfo::class.java)
                var tomorrowInfoBean = Gson().fromJson(it.optJSONObject("tomorrow").toString(), CompetitionInfo::class.java)

                //活動在進行中,更新距離比賽結束時間
                activity.findViewById<LinearLayout>(R.id.activityTodayJoin).visibility = View.VISIBLE
                // An event is running today, so the joined layout replaces the not-joined one.
                activity.findViewById<LinearLayout>(R.id.activityTodayNotJoinLayout).visibility = View.GONE

                activity.findViewById<TextView>(R.id.activityCoinsCountTv).text = "" + todayInfoBean.expect_coin
                // The old countdown is cancelled before it is replaced, so two timers never write
                // to the same TextView.
                activity.timer?.cancel()
                // end_time is in seconds and is scaled to milliseconds before the current time is
                // subtracted. For example, an end 90 seconds away gives 90,000 ms. An end that has
                // already passed gives a negative duration.
                activity.timer = TimeSecondCountTimer(todayInfoBean.end_time * 1000 - System.currentTimeMillis(), 41, activity.findViewById(R.id.activityTodayTimeOverTv), "离比赛结束还有: ")
                activity.timer?.start()

                // The day is inserted without brackets here; the no-event branch wraps it in
                // parentheses.
                activity.findViewById<TextView>(R.id.toolbarTitle).text = activity.resources.getString(R.string.reach_goal) + todayInfoBean.day + activity.resources.getString(R.string.reach_goal_num)

                // Prizes above 1,000,000 are shown as the prize divided by 10000 followed by 万. A
                // prize of exactly 1,000,000 or less is shown in full.
                var totalCoins: String = if(todayInfoBean.total_prize > 1000000) ((todayInfoBean.total_prize / 10000).toString() + "万") else todayInfoBean.total_prize.toString()

                // The layout is label, ": ", people count, four spaces, coin label, one space,
                // coin total. The span offsets below depend on this layout.
                var resultText: CharSequence = activity.resources.getString(R.string.reach_goal_people_count) + ": " + todayInfoBean.reach_number + "    " + activity.resources.getString(R.string.reach_goal_total_coin) + " " + totalCoins
                var ssString: SpannableString = SpannableString(resultText)
                // Index 6 is the start of the count only when the reach_goal_people_count string
                // is exactly four characters long, since ": " adds two more.
                ssString.setSpan(ForegroundColorSpan(activity.resources.getColor(R.color.reach_goal_yellow_text)), 6, 6 + todayInfoBean.reach_number.toString().length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
                // The start is the last ':' plus two. This lands on totalCoins only if the
                // reach_goal_total_coin string ends in ':', because the code joins that label with
                // a single space.
                ssString.setSpan(ForegroundColorSpan(activity.resources.getColor(R.color.reach_goal_yellow_text)), resultText.lastIndexOf(':') + 2, resultText.lastIndexOf(':') + totalCoins.length + 2, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
                activity.findViewById<TextView>(R.id.tv_reach_total).visibility = View.VISIBLE
                activity.findViewById<TextView>(R.id.tv_reach_total).text = ssString
                activity.findViewById<TextView>(R.id.activityTodayType).text = activity.resources.getString(R.string.reach_goal_doing)
                activity.findViewById<TextView>(R.id.activityTodayType).setBackgroundResource(R.drawable.shape_reach_goal_doing_bg)
                // Progress is today's live step count from WalkManager over the event's reachsteps
                // target.
                activity.findViewById<TextView>(R.id.activityTodayJoinTv).text = WalkManager.todaySteps.toString() + "/" + todayInfoBean.reachsteps + activity.resources.getString(R.string.reach_goal_step)


                // A nonzero is_signup means the user is already entered for tomorrow, so the
                // sign-up button and the next-event sections are hidden.
                if(tomorrowInfoBean.is_signup() != 0){
                    activity.findViewById<FrameLayout>(R.id.signUpBtnLayout).visibility = View.GONE
                    activity.findViewById<TextView>(R.id.nextActivitySignTv).visibility = View.GONE
                    activity.findViewById<LinearLayout>(R.id.nextActivityInfoLayout).visibility = View.GONE
                    when (activity.mCurrentGoalType) {
                        1 -> {
                            activity.findViewById<HorizonalTwoTabBar>(R.id.reachTab).setLeftSignState(false)
                        }
                        2 -> {
                            activity.findViewById<HorizonalTwoTabBar>(R.id.reachTab).setRightSignState(false)
                        }
                    }
                    activity.findViewById<FrameLayout>(R.id.signUpBtnLayout).visibility = View.GONE
                }else{
                    // Not yet entered for tomorrow: the sign-up area is shown. Goal type 1 uses
                    // the single TextView button, and type 2 uses the two-line LinearLayout
                    // button.
                    activity.findViewById<FrameLayout>(R.id.signUpBtnLayout).visibility = View.VISIBLE
                    activity.findViewById<TextView>(R.id.nextActivitySignTv).visibility = View.VISIBLE
                    activity.findViewById<LinearLayout>(R.id.nextActivityInfoLayout).visibility = View.VISIBLE
                    when (activity.mCurrentGoalType) {
                        1 -> {
                            activity.findViewById<HorizonalTwoTabBar>(R.id.reachTab).setLeftSignState(true)
                            activity.findViewById<TextView>(R.id.signUpBtnOne).visibility = View.VISIBLE
                            activity.findViewById<LinearLayout>(R.id.signUpBtnTwo).visibility = View.GONE

                            // The listener gets tomorrow's bean and this callback; a later
                            // response replaces it with a new listener.
                            activity.findViewById<TextView>(R.id.signUpBtnOne).setOnClickListener(SignUpOneListener(tomorrowInfoBean,this))
                        }
                        2 -> {
                            activity.findViewById<TextView>(R.id.signUpBtnOne).visibility = View.GONE
                            activity.findViewById<LinearLayout>(R.id.signUpBtnTwo).visibility = View.VISIBLE
                            activity.findViewById<HorizonalTwoTabBar>(R.id.reachTab).setRightSignState(true)
                            activity.findViewById<TextView>(R.id.signUpBtnTopText).text = activity.resources.getString(R.string.reach_goal_sigin1)
                            activity.findViewById<TextView>(R.id.signUpBtnBottomText).text = activity.resources.getString(R.string.reach_goal_sigin1_desc)

                            // Same pattern as type 1, but attached to the two-line button.
                            activity.findViewById<LinearLayout>(R.id.signUpBtnTwo).setOnClickListener(SignUpTwoListener(tomorrowInfoBean,this))
                        }
                    }
                }

                // The next-event line uses fixed step figures, 3000 for type 1 and 10000 for type
                // 2, rather than a value from the bean.
                when(activity.mCurrentGoalType){
                    1 -> {
                        activity.findViewById<TextView>(R.id.nextActivitySignTv).text = activity.resources.getString(R.string.reach_goal_next) + " (" + tomorrowInfoBean.day + ") " + 3000 + activity.resources.getString(R.string.reach_goal_signing)
                    }
                    2 -> {
                        activity.findViewById<TextView>(R.id.nextActivitySignTv).text = activity.resources.getString(R.string.reach_goal_next) + " (" + tomorrowInfoBean.day + ") " + 10000 + activity.resources.getString(R.string.reach_goal_signing)
                    }
                }
                // Tomorrow's prize is shown raw, without the 万 shortening used for today's total.
                activity.findViewById<TextView>(R.id.nextCoinTotal).text = "" + tomorrowInfoBean.total_prize
                activity.findViewById<TextView>(R.id.nextPeopleTotal).text = "" + tomorrowInfoBean.signup_number
            } else {
                // No event today: today's totals and the next-event block are hidden, and every
                // figure comes from the tomorrow bean.
                activity.findViewById<TextView>(R.id.tv_reach_total).visibility = View.GONE
                activity.findViewById<TextView>(R.id.nextActivitySignTv).visibility = View.GONE
                activity.findViewById<LinearLayout>(R.id.nextActivityInfoLayout).visibility = View.GONE
                var tomorrowInfoBean = Gson().fromJson(it.optJSONObject("tomorrow").toString(), CompetitionInfo::class.java)
                // The title uses tomorrow's day, wrapped in parentheses.
                activity.findViewById<TextView>(R.id.toolbarTitle).text = activity.resources.getString(R.string.reach_goal) + "(" + tomorrowInfoBean.day + ")" + activity.resources.getString(R.string.reach_goal_num)
                activity.findViewById<TextView>(R.id.activityTodayNotJoin).text = tomorrowInfoBean.signup_number.toString()
                activity.findViewById<TextView>(R.id.activityCoinsCountTv).text = "" + tomorrowInfoBean.total_prize
                // Already entered for tomorrow: the joined layout is shown with the joined badge
                // instead of a sign-up button.
                if (tomorrowInfoBean.is_signup() != 0) {

                    activity.findViewById<FrameLayout>(R.id.signUpBtnLayout).visibility = View.GONE

                    activity.findViewById<LinearLayout>(R.id.activityTodayNotJoinLayout).visibility = View.GONE
                    activity.findViewById<LinearLayout>(R.id.activityTodayJoin).visibility = View.VISIBLE

                    activity.findViewById<TextView>(R.id.activityTodayType).text = activity.resources.getString(R.string.reach_goal_joined)
                    activity.findViewById<TextView>(R.id.activityTodayType).setBackgroundResource(R.drawable.shape_reach_goal_sign_bg)
                    //已经报名,则将报名按钮设置不可用
                    when (activity.mCurrentGoalType) {
                        1 -> {
                            activity.findViewById<HorizonalTwoTabBar>(R.id.reachTab).setLeftSignState(false)
                        }
                        2 -> {
                            activity.findViewById<HorizonalTwoTabBar>(R.id.reachTab).setRightSignState(false)
                        }
                    }

                    // The step target here is fixed at 3000 for type 1 and 8000 for type 2, not
                    // read from the bean.
                    when (activity.mCurrentGoalType) {
                        1 -> {
                            activity.findViewById<TextView>(R.id.activityTodayJoinTv).text = WalkManager.todaySteps.toString() + "/" + 3000 + activity.resources.getString(R.string.reach_goal_step)
                        }
                        2 -> {
                            activity.findViewById<TextView>(R.id.activityTodayJoinTv).text = WalkManager.todaySteps.toString() + "/" + 8000 + activity.resources.getString(R.string.reach_goal_step)
                        }
                    }
                } else {
                    //尚未报名, 将报名按钮设置可用
                    activity.findViewById<FrameLayout>(R.id.signUpBtnLayout).visibility = View.VISIBLE

                    // Not entered yet: the not-joined layout shows how many people have signed up
                    // so far.
                    activity.findViewById<LinearLayout>(R.id.activityTodayNotJoinLayout).visibility = View.VISIBLE

                    activity.findViewById<TextView>(R.id.activityTodayNotJoin).text = tomorrowInfoBean.signup_number.toString()
                    activity.findViewById<LinearLayout>(R.id.activityTodayJoin).visibility = View.GONE

                    when (activity.mCurrentGoalType) {
                        1 -> {
                            activity.findViewById<TextView>(R.id.signUpBtnOne).visibility = View.VISIBLE
                            activity.findViewById<LinearLayout>(R.id.signUpBtnTwo).visibility = View.GONE

                            activity.findViewById<HorizonalTwoTabBar>(R.id.reachTab).setLeftSignState(true)

                            // The Else listener variants are used in this no-event branch, and
                            // each is given tomorrow's bean.
                            activity.findViewById<TextView>(R.id.signUpBtnOne).setOnClickListener(SignUpOneElseListener(tomorrowInfoBean, this))
                        }
                        2 -> {
                            activity.findViewById<TextView>(R.id.signUpBtnOne).visibility = View.GONE
                            activity.findViewById<LinearLayout>(R.id.signUpBtnTwo).visibility = View.VISIBLE
                            activity.findViewById<TextView>(R.id.signUpBtnTopText).text = activity.resources.getString(R.string.reach_goal_sigin1)
                            activity.findViewById<HorizonalTwoTabBar>(R.id.reachTab).setRightSignState(true)
                            activity.findViewById<LinearLayout>(R.id.signUpBtnTwo).setOnClickListener(SignUpTwoElseListener(tomorrowInfoBean, this))
                        }
                    }
                }
                // Here the countdown runs to tomorrow's start_time (seconds scaled to ms), not to
                // an end time. The label comes from the reach_goal_left resource.
                activity.timer?.cancel()
                activity.timer = TimeSecondCountTimer(tomorrowInfoBean.start_time * 1000 - System.currentTimeMillis(), 41, activity.findViewById(R.id.activityTodayTimeOverTv), activity.resources.getString(R.string.reach_goal_left) + ": ")
                activity.timer?.start()
            }
        }
    }


    /**
     * An empty-data response changes no views, so the screen keeps whatever the last successful
     * response showed.
     */
    override fun onNoData() {

    }

    /**
     * Failures are handled entirely by CustomNewCallback; the screen is not reset here.
     */
    override fun onFailure(call: Call<ResponseBody>, throwable: Throwable) {
        super.onFailure(call, throwable)
    }


}
