/*
 * Drives the home screen. onViewCreated builds the task list and the ten activity slots. Every
 * onResume resets the daily video count on a new day and reloads the coins, the tasks and the red
 * check-in. Claims go through TaskRequest with a signed query and the stored authorization, and
 * their callbacks are handed this fragment. A doubled claim or a red check-in is passed as the
 * verify action to an ad listener. The steps already paid today live in MMKV, so claimStepCoins
 * sends only the steps walked since then.
 */
package com.synolix.walkingmoney.modules.home

import android.app.Activity
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.bytedance.sdk.openadsdk.AdSlot
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.synolix.walkingmoney.R
import com.synolix.walkingmoney.ad.rewardvideo.WPRewardVideoAdManager
import com.synolix.walkingmoney.ad.vender.tt.WPTTAdConfig
import com.synolix.walkingmoney.common.CommonUtils
import com.synolix.walkingmoney.common.UserManager
import com.synolix.walkingmoney.common.view.CommonChooseAlert
import com.synolix.walkingmoney.modules.home.alert.DoubleSuccessAlert
import com.synolix.walkingmoney.modules.home.alert.GetCoinSuccessAlert
import com.synolix.walkingmoney.modules.home.view.TaskAdapter
import com.synolix.walkingmoney.network.CustomCallback
import com.synolix.walkingmoney.network.NetworkManager
import com.synolix.walkingmoney.network.TaskRequest
import com.synolix.walkingmoney.walk.WalkManager
import com.synolix.walkingmoney.wxapi.WXManager
import com.tencent.mmkv.MMKV
import org.json.JSONObject
import java.util.Calendar

/**
 * The home screen: the coin balance, today's steps and their coins, the red check-in entry, the
 * ten activity slots and the task list.
 */
class HomeFragment : Fragment() {

    /**
     * Kept in the companion, so the list outlives any single fragment view and every instance
     * fills the same one.
     */
    companion object {
        /** The list TaskAdapter shows, in the order TaskClickListener reads it. */
        val taskList = mutableListOf<Task>()
        /** The csj placement of the first watch-video task and of the red check-in. */
        const val FIRST_VIDEO_AD_ID = "csj_first_video"
        /**
         * MMKV keys for the steps already paid and for the time they were last written.
         */
        private const val MMKV_PAID_STEPS = "MMKV_PAID_STEPS"
        private const val MMKV_PAID_STEPS_TIME = "MMKV_PAID_STEPS_TIME"
    }

    /**
     * Named getHomeActivity on the JVM, because a getter called getActivity would clash with
     * Fragment's own getActivity method.
     */
    val activity: Activity
        @JvmName("getHomeActivity") get() = requireActivity()

    /** Steps already paid in coins today, kept for the day in MMKV, so that a new day starts from 0. */
    var mTodayStep: Int
        get() = MMKV.defaultMMKV().run {
            // A stored time from an earlier day, or none (0), makes the value 0: 3000 steps paid
            // yesterday read as 0 today.
            if (CommonUtils.isSameDay(getLong(MMKV_PAID_STEPS_TIME, 0), System.currentTimeMillis())) getInt(MMKV_PAID_STEPS, 0) else 0
        }
        set(value) {
            // Each write also stamps the current time, so the count belongs to today.
            MMKV.defaultMMKV().putInt(MMKV_PAID_STEPS, value).putLong(MMKV_PAID_STEPS_TIME, System.currentTimeMillis())
        }

    /** Morning is from 5 to 12 o'clock. */
    val isMorningState: Boolean
        get() = Calendar.getInstance().get(Calendar.HOUR_OF_DAY) in 5..11

    /**
     * A getter, so each use builds a fresh Retrofit proxy.
     */
    private val request get() = NetworkManager.retrofit.create(TaskRequest::class.java)
    private lateinit var taskAdapter: TaskAdapter

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        inflater.inflate(R.layout.fragment_home, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The adapter shows the shared taskList itself, so requestTaskInfo changes that list in
        // place and then notifies the adapter.
        taskAdapter = TaskAdapter(taskList).apply { setOnItemClickListener(TaskClickListener(this@HomeFragment)) }
        view.findViewById<RecyclerView>(R.id.taskRecyclerView).run {
            layoutManager = LinearLayoutManager(context)
            adapter = taskAdapter
        }
        val slotListener = ActivityClickListener(this)
        // The first five slot names go to the first row and the rest to the second; each view
        // reports its own index to ActivityClickListener.
        resources.getStringArray(R.array.activity_slots).forEachIndexed { slot, name ->
            val row = view.findViewById<LinearLayout>(if (slot < 5) R.id.activityRowOne else R.id.activityRowTwo)
            row.addView(TextView(context).apply {
                text = name
                setPadding(0, 24, 0, 24)
                textAlignment = View.TEXT_ALIGNMENT_CENTER
                setOnClickListener { slotListener.onClick(slot, it) }
            }, LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f))
        }
        view.findViewById<View>(R.id.stepCoinButton).setOnClickListener { claimStepCoins() }
    }

    override fun onResume() {
        super.onResume()
        // On the first resume of a new day, the reward-video count in MMKV starts again at 0.
        if (!CommonUtils.isSameDay(MMKV.defaultMMKV().getLong("MMKV_LAST_REWARDVIDEO_TIME", 0), System.currentTimeMillis())) {
            MMKV.defaultMMKV().putInt("MMKV_TODAY_REWARDVIDEO_COUNT", 0)
        }
        refreshCoinsInfo()
        requestTaskInfo()
        requestRedCheckInfo()
    }

    override fun onDestroyView() {
        // Stops the task button animation before the view is torn down.
        taskAdapter.cancelTaskButtonAnimation()
        super.onDestroyView()
    }

    fun refreshCoinsInfo() {
        // There is no view yet, or no longer one, so there is nothing to update.
        val view = view ?: return
        view.findViewById<TextView>(R.id.coinsTextView).text = UserManager.coins.toString()
        view.findViewById<TextView>(R.id.stepsTextView).text = getString(R.string.today_steps, WalkManager.todaySteps)
    }

    fun requestTaskInfo() {
        request.getTaskList(UserManager.authorization).enqueue(object : CustomCallback("taskList") {
            override fun onResponseSucceed(data: Any) {
                // data is parsed from its toString, so it must print as a JSON array of tasks.
                val tasks: List<Task> = Gson().fromJson(data.toString(), object : TypeToken<List<Task>>() {}.type)
                // Cleared and refilled in place, because the adapter holds this very list.
                taskList.clear()
                taskList.addAll(tasks)
                taskAdapter.notifyDataSetChanged()
            }
        })
    }

    /** Claims a task's coins, or with isDouble 1 their double, after a reward video. */
    fun getTaskCoins(task: Task, isDouble: Int) {
        // The claim is wrapped in a lambda so that a double claim can wait for the video.
        val claim = {
            val sign = NetworkManager.sign("code=${task.code}&isdouble=$isDouble&steps=${WalkManager.todaySteps}")
            request.getTaskCoins(UserManager.authorization, sign).enqueue(TaskCoinsCallback(this, isDouble, task, "taskCoins"))
        }
        // With isDouble 1 the claim goes only to loadVideoAd as its verify action; any other value
        // claims at once.
        if (isDouble == 1) loadVideoAd(claim) else claim()
    }

    fun getRedPacket(task: Task, isDouble: Int) {
        // Only isdouble is signed and sent; the task is passed to the callback, not sent to the
        // server.
        request.getRedPacket(UserManager.authorization, NetworkManager.sign("isdouble=$isDouble"))
            .enqueue(TaskCoinsCallback(this, isDouble, task, "redPacket"))
    }

    /** The daily check-in (0), or its doubling (1). */
    fun autoCheck(isDouble: Int) {
        request.checkIn(UserManager.authorization, isDouble).enqueue(object : CustomCallback("autoCheck") {
            override fun onResponseSucceed(data: Any) {
                val json = data as JSONObject
                // The gained coins are added to the local balance, and the returned userinfo, if
                // there is one, replaces the stored one.
                val coins = json.optInt("coins")
                UserManager.coins += coins
                json.optJSONObject("userinfo")?.let { UserManager.saveUserInfo(it) }
                refreshCoinsInfo()
                // A doubled check-in ends with its success alert. A plain check-in offers to
                // double when the server's isdouble is 1, and that button loads a video whose
                // verify action checks in again with isDouble 1.
                if (isDouble == 1) {
                    DoubleSuccessAlert(activity).show()
                } else {
                    GetCoinSuccessAlert(activity, coins, json.optInt("isdouble")).apply {
                        setDoubleCoinButtonClickedListener { loadVideoAd { autoCheck(1) } }
                        show()
                    }
                }
            }

            override fun onErrorMsg(msg: String, code: Int) {
                super.onErrorMsg(msg, code)
                Toast.makeText(context, msg, Toast.LENGTH_SHORT).show()
            }
        })
    }

    fun loadVideoAd(verifyListener: () -> Unit) {
        WPRewardVideoAdManager.loadAd(VideoAdLoadListener(this, verifyListener), activity)
    }

    fun loadFirstVideoTaskAd(verifyListener: () -> Unit) {
        // Loads straight from the TT SDK with FIRST_VIDEO_AD_ID, not through
        // WPRewardVideoAdManager.
        WPTTAdConfig.createAdNative(activity).loadRewardVideoAd(AdSlot(FIRST_VIDEO_AD_ID), FirstVideoTaskAdListener(this, verifyListener))
    }

    /** Offers to invite friends on WeChat; [onSent] runs once the invite was sent. */
    fun showWXInviteAlert(onSent: (() -> Unit)? = null) {
        CommonChooseAlert(activity, getString(R.string.invite_title), getString(R.string.invite_desc),
            getString(R.string.get_giveup), getString(R.string.invite_wx)).apply {
            // onSent runs only when WXManager.invite returns true; the dialog closes first either
            // way.
            ensureButtonListener = { if (WXManager.invite(activity)) onSent?.invoke() }
            show()
        }
    }

    /** Tells the server that today's ten videos of the red check-in are watched. */
    fun uploadTodayRedCheckStatus() {
        // Sends today's video count from MMKV, then reloads the red check-in info on success.
        request.uploadRedCheck(UserManager.authorization, MMKV.defaultMMKV().getInt("MMKV_TODAY_REWARDVIDEO_COUNT", 0))
            .enqueue(object : CustomCallback("uploadRedCheck") {
                override fun onResponseSucceed(data: Any) = requestRedCheckInfo()
            })
    }

    /** The red check-in entry: each first-video ad watched counts towards today's ten. */
    fun redCheckClicked(todayFinishStatus: Int, checkDays: Int, json: JSONObject) {
        // A todayFinishStatus of 1 means today is done, so it shows only a toast and loads no ad.
        if (todayFinishStatus == 1) {
            Toast.makeText(context, R.string.check_today_finish, Toast.LENGTH_SHORT).show()
            return
        }
        // The red check-in refetch is the ad listener's verify action.
        loadFirstVideoTaskAd { requestRedCheckInfo() }
    }

    private fun requestRedCheckInfo() {
        // Called on each resume, after red check-in ads and after uploads.
        request.getRedCheckInfo(UserManager.authorization).enqueue(CheckWithDrawInfoCallback(this, "redCheckInfo"))
    }

    private fun claimStepCoins() {
        // Only the steps beyond those already paid today are claimed: 5200 walked with 3000 paid
        // sends 2200. A result of 0 or less shows a toast and sends no request.
        val steps = WalkManager.todaySteps - mTodayStep
        if (steps <= 0) {
            Toast.makeText(context, R.string.no_new_steps, Toast.LENGTH_SHORT).show()
            return
        }
        // The claimed count goes both into the signed query and to ExecuteStepCoinCallback.
        request.executeStepCoin(UserManager.authorization, NetworkManager.sign("steps=$steps"))
            .enqueue(ExecuteStepCoinCallback(this, steps, "stepCoins"))
    }
}
