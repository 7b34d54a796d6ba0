/*
 * Runs the slot machine screen: it fetches the lottery state, shows the draws left, three reward
 * boxes and a draw button whose action depends on that state, and sends signed requests to claim
 * coins and box rewards. When the screen comes into view, through onResume or setUserVisibleHint,
 * it calls requestTigerInfo and loads an express ad. requestTigerInfo copies the response into the
 * fields, and only then do refreshDrawBtnState and refreshBoxInfo redraw from them. Coin claims,
 * granted video chances and the hourly countdown end by calling requestTigerInfo again, which is
 * how the screen gets refreshed. Helper listeners and callbacks are handed this fragment, and its
 * internal methods are the ones open to them.
 */
package com.synolix.walkingmoney.modules.tigermachine

import android.app.Activity
import android.content.Context
import android.graphics.drawable.AnimationDrawable
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast

import androidx.core.widget.NestedScrollView
import androidx.fragment.app.Fragment

import com.synolix.walkingmoney.R
import com.synolix.walkingmoney.ad.WPAdConfig
import com.synolix.walkingmoney.ad.express.WPExpressAd
import com.synolix.walkingmoney.ad.express.WPExpressAdLoadListener
import com.synolix.walkingmoney.ad.express.WPExpressAdManager
import com.synolix.walkingmoney.ad.fullscreenvideo.WPFullScreenVideoAd
import com.synolix.walkingmoney.ad.fullscreenvideo.WPFullScreenVideoAdLoadListener
import com.synolix.walkingmoney.ad.fullscreenvideo.WPFullScreenVideoAdManager
import com.synolix.walkingmoney.ad.rewardvideo.WPRewardVideoAd
import com.synolix.walkingmoney.ad.rewardvideo.WPRewardVideoAdLoadListener
import com.synolix.walkingmoney.ad.rewardvideo.WPRewardVideoAdManager
import com.synolix.walkingmoney.common.CommonUtils
import com.synolix.walkingmoney.common.DebugLog
import com.synolix.walkingmoney.common.TigerTimeSecond
import com.synolix.walkingmoney.common.UserManager
import com.synolix.walkingmoney.common.view.VerticalScrollTextView
import com.synolix.walkingmoney.modules.home.alert.DoubleSuccessAlert
import com.synolix.walkingmoney.modules.home.alert.GetCoinSuccessAlert
import com.synolix.walkingmoney.modules.tigermachine.alert.TigerGetChanceAlert
import com.synolix.walkingmoney.modules.tigermachine.data.TigerBox
import com.synolix.walkingmoney.network.CustomCallback
import com.synolix.walkingmoney.network.CustomNewCallback
import com.synolix.walkingmoney.network.NetworkManager
import com.synolix.walkingmoney.network.TigerRequest

import java.util.ArrayList
import java.util.Locale

import kotlin.random.Random

import okhttp3.ResponseBody

import org.json.JSONArray
import org.json.JSONObject
import org.xxtea.XXTEA

import retrofit2.Call
import retrofit2.Response

class TigerMachineFragment : Fragment() {
    /**
     * Host activity, cast in onAttach. Inside this class the name means this field, not
     * Fragment.getActivity(), and it is used for ads, toasts and alerts.
     */
    private lateinit var activity: Activity
    /**
     * Hourly countdown, created only in the no-draws, no-chances branch of refreshDrawBtnState. It
     * is cancelled before a new one starts and in onDestroyView.
     */
    private var timer: TigerTimeSecond? = null
    /**
     * Video chances redeemed today, taken from the server's dayredeemtimes. It is compared with
     * redeemnumbers to decide whether the watch-video button is offered.
     */
    private var dayredeemtimes: Int = 0
    /**
     * Draws left, taken from residuetimes; any value above zero makes the button perform a draw.
     */
    private var drawLeftTime: Int = 0
    /**
     * Retrofit service for every tiger endpoint; each call below is queued with enqueue and
     * answered through its callback.
     */
    private val request = NetworkManager.retrofit.create(TigerRequest::class.java)
    /**
     * Rebuilt from stagepagelist on each info response; indexes 0, 1 and 2 drive box1, box2 and
     * box3.
     */
    private val tigerBoxList = ArrayList<TigerBox>()
    private var firstPrizeCoinCount = 0
    private var currentDrawId = 0
    /**
     * Lines appended by initSwitcher and handed to the vertical scrolling text.
     */
    private val userRewardList = ArrayList<String>()
    /**
     * Lottery id sent with draws, box claims and video-chance requests; it is 3 until the first
     * info response sets it from the item's id.
     */
    private var lotteryid = 3
    /**
     * Daily video-chance limit, taken from the server's redeemtimes; it is 5 until the first
     * response arrives.
     */
    private var redeemnumbers = 5
    private var videoChanceRate = 0

    /**
     * The host must be an Activity; otherwise the cast throws ClassCastException.
     */
    override fun onAttach(context: Context) {
        super.onAttach(context)
        activity = context as Activity
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_slot_machine, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The machineLight image must hold an AnimationDrawable, because its drawable is cast to
        // one and started.
        val machineLightView = view.findViewById<ImageView>(R.id.machineLight)
        (machineLightView.drawable as AnimationDrawable).start()
        initSwitcher()
        // Queued with post, so SlotScrollRunnable runs later on the UI thread instead of inside
        // onViewCreated.
        requireView().findViewById<NestedScrollView>(R.id.slotscrollView).post( SlotScrollRunnable(this))
    }

    override fun setUserVisibleHint(isVisibleToUser: Boolean) {
        super.setUserVisibleHint(isVisibleToUser)
        // Before the view is made, onResume loads instead.
        if (isVisibleToUser && view != null) {
            fragmentVisible()
        }
    }
    /****
     * onresume 的时候加载
     */
    override fun onResume() {
        super.onResume()
        // The user-visible hint defaults to true for a fragment that no pager adapter manages, so
        // such a fragment reloads on every resume.
        if(getUserVisibleHint()) {
            fragmentVisible()
        }
    }
    /**
     * The two loads repeated each time the screen comes into view: the lottery state and a fresh
     * express ad.
     */
    private fun fragmentVisible(){
        //申请数据
        requestTigerInfo()
        //display a Express Ad
        loadExpressAd()
    }

    private fun initSwitcher() {
        // Name pools for the generated winner lines. The index ranges used below (0..11 and 0..9)
        // match the pool sizes of 12 and 10, so adding names means widening those ranges too.
        val firstNameChinese = listOf("张", "王", "李", "赵", "刘", "吴", "石", "田", "初", "焦", "黄", "董")
        val secondNameChinese = listOf("刚", "超", "一", "川", "杰", "涛", "云", "之", "生", "斌")
        val firstNameEn = listOf("Smith","Johnson","Williams","Jones","Brown","Lewis","Robinson","Walker","Perez","Hernandez","Moore","Lopez")
        val secondNameEn = listOf("King", "Prior", "Henry", "Cook", "London", "Tomson", "Fox", "Cock", "Wolf", "Bush")
        for (i in 1..10) {
            // A roll of 0..999 picks the coins: below 100 gives 45 (10%), 100..199 gives 30 (10%),
            // and the rest give 10 (80%). For example, a roll of 150 yields 30.
            val random1000 = Random.nextInt(1000)
            val coins = if (random1000 < 100) "45"
            else if (random1000 < 200) "30"
            else "10"
            // Only a locale equal to Locale.CHINA uses the Chinese pools; any other returned
            // locale, including other Chinese regions, gets the English pools.
            if (CommonUtils.getSystemLocale(getActivity()) == Locale.CHINA) {
                val firstName = firstNameChinese[(0..11).random()]
                val secondName = secondNameChinese[(0..9).random()]
                // Builds cong_user, then ':', surname, '*', given name, get, the coin count and
                // the coins label; for example, 王 and 涛 appear as 王*涛 in the middle.
                val user = resources.getString(R.string.cong_user)+":" + firstName + "*" + secondName + resources.getString(R.string.get) + coins + resources.getString(R.string.coins)
                userRewardList.add(user)
            } else {
                val firstName = firstNameEn[(0..11).random()]
                val secondName = secondNameEn[(0..9).random()]

                val user = resources.getString(R.string.cong_user)+":"+ firstName + "*" + secondName + resources.getString(R.string.get) + coins + resources.getString(R.string.coins)
                userRewardList.add(user)
            }
        }
        // Configured and started once for each created view; onDestroyView stops the scrolling.
        requireView().findViewById<VerticalScrollTextView>(R.id.textSwicher).setAnimTime(300)
        requireView().findViewById<VerticalScrollTextView>(R.id.textSwicher).setTextStyle(14f, 0, R.color.tiger_users_reward_info)
        requireView().findViewById<VerticalScrollTextView>(R.id.textSwicher).setTextStillTime(3000)
        requireView().findViewById<VerticalScrollTextView>(R.id.textSwicher).setTextList(userRewardList)
        requireView().findViewById<VerticalScrollTextView>(R.id.textSwicher).startAutoScroll()
    }

    private fun loadExpressAd() {
        val expressAdLoadListener = object : WPExpressAdLoadListener {
            override fun onSucceed(ad: WPExpressAd) {
                // Ignores an ad that arrives after the host activity has started finishing.
                if (activity.isFinishing) return
                requireView().findViewById<FrameLayout>(R.id.adContainer)?.let {
                    // Old ad views are cleared, so each successful load leaves only the new ad in
                    // the container.
                    requireView().findViewById<FrameLayout>(R.id.adContainer).removeAllViews()
                    ad.show(requireView().findViewById<FrameLayout>(R.id.adContainer), ExpressAdShowListener(), activity)
                }
            }
            override fun onFailed(adPlacement: String, message: String?) {
                // Uses the nullable view, so a failure that arrives after the view is destroyed
                // does nothing.
                val container = view?.findViewById<FrameLayout>(R.id.container)
                container?.visibility = View.GONE
            }
        }
        WPExpressAdManager.loadAd(expressAdLoadListener, activity)
    }

    /**
     * LuckyDrawCallback receives this fragment and handles the result. The draw button stays
     * disabled until requestTigerInfo re-enables it.
     */
    private fun tigerLuckyDraw() {
        // 老虎机抽奖
        request.getLuckyDraw(UserManager.authorization, lotteryid)
            .enqueue(LuckyDrawCallback(this, "tigerLuckyDraw"))
    }

    /**
     * Claims the coins of draw item i. The payload is query text with the time in seconds from
     * integer division; for example, i=7 and isdouble=1 at 1000123 ms give
     * lotteryitemid=7&isdouble=1&timestamp=1000. XXTEA encrypts that text to Base64, and the
     * result is sent as sig.
     */
    internal fun fetchcoins(i: Int, enDouble: Int, isdouble: Int, coins: Int) {
        val s = "lotteryitemid=" + i +
                "&isdouble=" + isdouble +
                "&timestamp=" + System.currentTimeMillis() / 1000
        val sig = XXTEA.encryptToBase64String(s, "YOUR_XXTEA_KEY")
        request.fetchcoins(UserManager.authorization, sig)
            .enqueue(object : CustomCallback("fetchcoins") {
                override fun onResponseSucceed(data: Any) {
                    // The local balance changes only inside this success callback, and it grows by
                    // the coins argument.
                    UserManager.coins += coins
                    var doubleSuccessAlert: DoubleSuccessAlert? = null
                    var getCoinSuccessAlert: GetCoinSuccessAlert? = null
                    // When enDouble is 0, a double-success alert is shown, but only if ads are
                    // enabled. Any other value shows the coin alert, whose double button is wired
                    // to DoubleCoinClickListener for item i and coins.
                    if (enDouble == 0) {     //0   double
                        if (WPAdConfig.isAdEnabled()){    //展示广告
                            // context?.let yields null once the fragment is detached, so no alert
                            // is shown then; when a context is present it must be an Activity.
                            doubleSuccessAlert = this@TigerMachineFragment.context?.let { DoubleSuccessAlert(it as Activity) }
                        }
                        doubleSuccessAlert?.show()
                    } else {
                        getCoinSuccessAlert = this@TigerMachineFragment.context?.let { GetCoinSuccessAlert(it as Activity, coins, enDouble) }
                        getCoinSuccessAlert?.setOwnerActivity(this@TigerMachineFragment.context as Activity)
                        getCoinSuccessAlert?.setDoubleCoinButtonClickedListener(DoubleCoinClickListener(this@TigerMachineFragment, i, coins))
                        getCoinSuccessAlert?.show()
                    }
                    // Refreshes the counters and buttons after each successful claim.
                    requestTigerInfo()
                }
            })
    }

    /**
     * 加载并展示全屏视频广告
     */
    private fun loadFullScreenVideoAd() {
        val fullScreenVideoAdLoadListener = object : WPFullScreenVideoAdLoadListener {
            override fun onSucceed(ad: WPFullScreenVideoAd) {
                ad.show(FullScreenVideoShowListener(), this@TigerMachineFragment.activity)
            }

            override fun onFailed(adPlacement: String, message: String) {
            }

        }
        WPFullScreenVideoAdManager.loadAd(fullScreenVideoAdLoadListener, activity)
    }

    /**
     * Claims a reward box with a payload signed the same way as in fetchcoins. For example,
     * lotteryid 3 and stage 50 give lotteryid=3&stage=50&timestamp= followed by the current
     * seconds.
     */
    private fun getBoxReward(stage: Int) {
        val s = "lotteryid=" + this.lotteryid +
                "&stage=" + stage +
                "&timestamp=" + System.currentTimeMillis() / 1000
        val sig = XXTEA.encryptToBase64String(s, "YOUR_XXTEA_KEY")
        DebugLog.d("Tiger", "reques lotteryid=" + this.lotteryid + " stage = " + stage)
        request.boxExchange(UserManager.authorization, sig).enqueue(object : CustomCallback("fetchcoinsSecurity") {
            override fun onResponseSucceed(data: Any) {
                // On success, only an alert is shown, with stage as its second argument and 0 as
                // its third. The box icon was already switched at click time, and the state is not
                // fetched again here.
                val getCoinSuccessAlert = GetCoinSuccessAlert(this@TigerMachineFragment.activity, stage, 0)
                getCoinSuccessAlert.setOwnerActivity(this@TigerMachineFragment.activity)
                getCoinSuccessAlert.show()
            }
        })
    }

    /**
     * 从广告看看中获取重来次数。
     */
    internal fun getRewardAdGetChance() {
        // Asks the server to grant an extra draw for lotteryid; on success, fresh state lets
        // refreshDrawBtnState show the draw button. onNoData is empty, so an answer without data
        // leaves the screen as it is.
        request.videoChance(UserManager.authorization, lotteryid)
            .enqueue(object : CustomNewCallback("doubleCoins") {
                override fun onResponseSucceed(data: Any) {
                    requestTigerInfo()
                }
                override fun onFailure(call: Call<ResponseBody>, throwable: Throwable) {
                    super.onFailure(call, throwable)
                }

                override fun onNoData() {

                }
            })
    }

    /**
     * Re-enables the draw button and then fetches the state for XLHJ. This undoes the disabling
     * done by a draw click, even before the answer arrives.
     */
    internal fun requestTigerInfo() {
        //查询数据 (nothing once the view is gone, as when a late answer asks again)
        (view ?: return).findViewById<ImageView>(R.id.drawBtn).isEnabled = true
        request.getTigerInfo(UserManager.authorization,"XLHJ")
            .enqueue(object : CustomCallback("tigerInfo") {
                override fun onResponseSucceed(data: Any) {
                    // An answer that comes after the view is gone is dropped.
                    if (view == null) return
                    // The data must be a JSONArray whose first object holds the state. A non-array
                    // leaves everything unchanged, while an empty array makes getJSONObject(0)
                    // throw JSONException.
                    val dataArray = data as? JSONArray
                    val item0 = dataArray?.getJSONObject(0)
                    var alert: TigerGetChanceAlert? = null
                    item0?.let {
                        // optInt returns 0 for a missing key, so a missing residuetimes means no
                        // draws, and a missing redeemtimes sends the button to the countdown
                        // branch.
                        lotteryid = it.optInt("id")
                        drawLeftTime = it.optInt("residuetimes")
                        redeemnumbers = it.optInt("redeemtimes")
                        dayredeemtimes = it.optInt("dayredeemtimes")
                        videoChanceRate = it.optInt("video_chance_rate")
                        // Must run after the assignments above, because the button mode reads
                        // drawLeftTime, dayredeemtimes and redeemnumbers.
                        refreshDrawBtnState()
                        requireView().findViewById<TextView>(R.id.textViewCountLeft).text =
                            resources.getString(R.string.left) + drawLeftTime + resources.getString(R.string.tiger_left_end)
                        refreshBoxInfo(it)
                        val daytimes = it.optInt("daytimes")
                        val first = it.optInt("first")
                        // The first-chance alert appears only when the server reports daytimes 0
                        // and first 1. It is shown after the let block, so all view updates happen
                        // first.
                        if (daytimes == 0 && first == 1) {
                            alert = TigerGetChanceAlert(this@TigerMachineFragment.activity, drawLeftTime)
                        }
                    }
                    alert?.show()
                }


                // Server error messages are shown to the user as a long toast.
                override fun onErrorMsg(msg: String, code: Int) {
                    Toast.makeText(this@TigerMachineFragment.activity, msg, Toast.LENGTH_LONG).show()
                }

                override fun onResponse(call: Call<ResponseBody>, response: Response<ResponseBody>) {
                    super.onResponse(call, response)
                }

                override fun onFailure(call: Call<ResponseBody>, throwable: Throwable) {
                    super.onFailure(call, throwable)
                }
            })
    }

    /**
     * Inside the let block, it refers to the stagepagelist array, not the parameter object.
     * Indexes 0, 1 and 2 are read directly, so the array must hold at least three entries or get
     * throws IndexOutOfBoundsException. If stagepagelist is missing, the list and the views stay
     * unchanged.
     */
    internal fun  refreshBoxInfo(it: JSONObject) {
        //更新宝箱的信息
        val stagepagelist = it.optJSONArray("stagepagelist")
        stagepagelist?.let {
            tigerBoxList.clear()
            val count = it.length()
            for (i in 0 until count) {
                val lotteryId = it.getJSONObject(i).optInt("lotteryid")
                val stage = it.getJSONObject(i).optInt("stage")
                val status = it.getJSONObject(i).optInt("receive")
                // Status codes used below: 1 means claimable, 2 means claimed, 3 means not
                // reached. Any other value leaves that box's icon and listener unchanged, because
                // the when blocks have no else branch.
                tigerBoxList.add(TigerBox(lotteryId, stage, status))
            }
            //更新宝箱的显示
            requireView().findViewById<TextView>(R.id.boxText1).text =
                tigerBoxList.get(0).number.toString() + resources.getText(R.string.coins)
            requireView().findViewById<TextView>(R.id.boxText2).text =
                tigerBoxList.get(1).number.toString() + resources.getText(R.string.coins)
            requireView().findViewById<TextView>(R.id.boxText3).text =
                tigerBoxList.get(2).number.toString() + resources.getText(R.string.coins)
            requireView().findViewById<TextView>(R.id.boxDes1).text =
                tigerBoxList.get(0).number.toString() + resources.getText(R.string.count)
            requireView().findViewById<TextView>(R.id.boxDes2).text =
                tigerBoxList.get(1).number.toString() + resources.getText(R.string.count)
            requireView().findViewById<TextView>(R.id.boxDes3).text =
                tigerBoxList.get(2).number.toString() + resources.getText(R.string.count)
            val boxProgress1 = requireView().findViewById<View>(R.id.boxProgress)
            // One LayoutParams object is shared by all three boxes, so the last box with status 1
            // or 2 decides the bar width: a third, a half or all of totalWidth. The cast requires
            // boxProgress to sit in a FrameLayout.
            val layoutParams = (boxProgress1.layoutParams as (FrameLayout.LayoutParams))
            // For example, a 1080 px screen with 40dp equal to 120 px gives 960, so the bar
            // becomes 320, 480 or 960 px.
            val totalWidth = CommonUtils.screenWidth - CommonUtils.dp2px(40f).toFloat()
            when (tigerBoxList[0].status) {
                1 -> {  //可领取，更新进度条
                    requireView().findViewById<ImageView>(R.id.box1).setImageResource(R.drawable.tiger_box_unopen)
                        layoutParams.width = totalWidth.toInt() / 3
                        requireView().findViewById<View>(R.id.boxProgress).layoutParams = layoutParams
                        // A click claims the box with its number as the stage, then switches the
                        // icon and removes the listener at once, so repeated taps send only one
                        // request.
                        requireView().findViewById<ImageView>(R.id.box1).setOnClickListener {
                        getBoxReward(tigerBoxList.get(0).number)
                        requireView().findViewById<ImageView>(R.id.box1).setImageResource(R.drawable.tiger_box_open)
                        requireView().findViewById<ImageView>(R.id.box1).setOnClickListener(null)
                    }
                }
                2 -> {  //已领取
                    requireView().findViewById<ImageView>(R.id.box1)
                        .setImageResource(R.drawable.tiger_box_open)
                    // A claimed box keeps a listener that only shows a toast.
                    requireView().findViewById<ImageView>(R.id.box1).setOnClickListener {
                        Toast.makeText(this@TigerMachineFragment.activity, "宝箱已经开过啦~", Toast.LENGTH_SHORT).show()
                    }
                    layoutParams.width = totalWidth.toInt() / 3
                    requireView().findViewById<View>(R.id.boxProgress).layoutParams = layoutParams
                }
                3 -> {  //未完成
                    // A box that is not reached loses its listener and leaves the bar width
                    // untouched.
                    requireView().findViewById<ImageView>(R.id.box1).setImageResource(R.drawable.tiger_box_unable)
                    requireView().findViewById<ImageView>(R.id.box1).setOnClickListener(null)
                }
            }
            // Box2 is handled the same way; statuses 1 and 2 set the bar to half of totalWidth.
            when (tigerBoxList[1].status) {
                1 -> {  //可领取，更新进度条
                    requireView().findViewById<ImageView>(R.id.box2).setImageResource(R.drawable.tiger_box_unopen)
                    layoutParams.width = totalWidth.toInt() / 2
                    requireView().findViewById<View>(R.id.boxProgress).layoutParams = layoutParams
                    requireView().findViewById<ImageView>(R.id.box2).setOnClickListener{
                        getBoxReward(tigerBoxList.get(1).number)
                        requireView().findViewById<ImageView>(R.id.box2).setImageResource(R.drawable.tiger_box_open)
                        requireView().findViewById<ImageView>(R.id.box2).setOnClickListener(null)
                    }
                }
                2 -> {  //已领取
                    requireView().findViewById<ImageView>(R.id.box2).setImageResource(R.drawable.tiger_box_open)
                    requireView().findViewById<ImageView>(R.id.box2).setOnClickListener {
                        Toast.makeText(this@TigerMachineFragment.activity, "宝箱已经开过啦~", Toast.LENGTH_SHORT).show()
                    }
                    layoutParams.width = totalWidth.toInt() / 2
                    requireView().findViewById<View>(R.id.boxProgress).layoutParams = layoutParams
                }
                3 -> {  //未完成
                    requireView().findViewById<ImageView>(R.id.box2).setImageResource(R.drawable.tiger_box_unable)
                    requireView().findViewById<ImageView>(R.id.box2).setOnClickListener(null)
                }
            }
            // Box3 is handled the same way; statuses 1 and 2 set the bar to the full totalWidth.
            when (tigerBoxList[2].status) {
                1 -> {  //可领取，更新进度条
                    requireView().findViewById<ImageView>(R.id.box3).setImageResource(R.drawable.tiger_box_unopen)
                    layoutParams.width = totalWidth.toInt()
                    requireView().findViewById<View>(R.id.boxProgress).layoutParams = layoutParams
                    requireView().findViewById<ImageView>(R.id.box3).setOnClickListener{
                        getBoxReward(tigerBoxList.get(2).number)
                        requireView().findViewById<ImageView>(R.id.box3).setImageResource(R.drawable.tiger_box_open)
                        requireView().findViewById<ImageView>(R.id.box3).setOnClickListener(null)
                    }
                }
                2 -> {  //已领取
                    requireView().findViewById<ImageView>(R.id.box3).setImageResource(R.drawable.tiger_box_open)
                    requireView().findViewById<ImageView>(R.id.box3).setOnClickListener {
                        Toast.makeText(this@TigerMachineFragment.activity, "宝箱已经开过啦~", Toast.LENGTH_SHORT).show()
                    }
                    layoutParams.width = totalWidth.toInt()
                    requireView().findViewById<View>(R.id.boxProgress).layoutParams = layoutParams
                }
                3 -> {  //未完成
                    requireView().findViewById<ImageView>(R.id.box3).setImageResource(R.drawable.tiger_box_unable)
                    requireView().findViewById<ImageView>(R.id.box3).setOnClickListener(null)
                }
            }
        }
    }

    /**
     * Runs before super while the view still exists, so requireView is valid here. Cancelling the
     * timer stops its callback from asking for state again.
     */
    override fun onDestroyView() {
        requireView().findViewById<VerticalScrollTextView>(R.id.textSwicher)?.stopAutoScroll()
        timer?.cancel()
        super.onDestroyView()
    }

    /**
     * Picks one of three button modes from the last response. Draws above 0 give a draw button;
     * otherwise dayredeemtimes below redeemnumbers gives the watch-video button; otherwise a
     * countdown runs. For example, 0 draws with 2 of 5 chances used shows the video button, while
     * 0 draws with 5 of 5 starts the countdown.
     */
    private fun refreshDrawBtnState() {
        if (drawLeftTime > 0) { //展示抽奖按钮
            requireView().findViewById<LinearLayout>(R.id.drawCountLayout).visibility = View.INVISIBLE
            requireView().findViewById<ImageView>(R.id.drawBtn).setImageResource(R.drawable.ic_tiger_draw)
            requireView().findViewById<ImageView>(R.id.drawBtn).setOnClickListener {
                tigerLuckyDraw()
                // Disabled on click, so another tap cannot start a second draw before
                // requestTigerInfo re-enables the button.
                requireView().findViewById<ImageView>(R.id.drawBtn).isEnabled = false
            }
        } else if (dayredeemtimes < redeemnumbers){   //展示观看视频按钮
            //使用观看视频的图标
            requireView().findViewById<ImageView>(R.id.drawBtn).setImageResource(R.drawable.ic_tiger_draw_countdown)
            requireView().findViewById<ImageView>(R.id.drawBtn).setOnClickListener(RefreshDrawBtnClickListener(this))
            requireView().findViewById<LinearLayout>(R.id.drawCountLayout).visibility = View.VISIBLE
            requireView().findViewById<TextView>(R.id.videoRewardText).setText( resources.getString(R.string.watch_add_chance))
        } else {  //展示倒计时信息
            requireView().findViewById<LinearLayout>(R.id.drawCountLayout).visibility = View.VISIBLE
            requireView().findViewById<ImageView>(R.id.drawBtn).setImageResource(R.drawable.ic_tiger_draw_countdown)
            requireView().findViewById<ImageView>(R.id.drawBtn).setOnClickListener(null)
            // Any earlier countdown is cancelled first, so only one timer calls back.
            timer?.cancel()
            // Counts down to the next full hour with 1000 as the interval argument, writing into
            // videoRewardText with the video_chance_last text. When it finishes, it fetches fresh
            // state, which may switch the button to another mode.
            val end = CommonUtils.nextHourTimeMillis
            timer = TigerTimeSecond(end, 1000,
                requireView().findViewById<TextView>(R.id.videoRewardText),
                resources.getString(R.string.video_chance_last)
            ) { requestTigerInfo() }
            timer?.start()
        }
    }

    /**
     * Loads a reward video and shows it. verifyListener is passed only into
     * RewardVideoShowListener, and a failed load shows a toast without calling it.
     */
    internal fun loadVideoAd(verifyListener: () -> Unit) {
        val rewardVideoAdLoadListener = object : WPRewardVideoAdLoadListener {
            override fun onSucceed(ad: WPRewardVideoAd) {
                ad.show(RewardVideoShowListener(verifyListener), this@TigerMachineFragment.activity)
            }

            override fun onFailed(adPlacement: String, message: String) {
                Toast.makeText(this@TigerMachineFragment.activity, "视频播放失败，请稍后重试", Toast.LENGTH_LONG).show()
            }
        }
        WPRewardVideoAdManager.loadAd(rewardVideoAdLoadListener, activity)
    }

    private fun getRealWheelCount(serverCount: Int): Int {
        return when (serverCount) {
            0 -> 3
            5 -> 0
            10 -> 1
            15 -> 2
            else -> 0
        }
    }

    companion object {
        const val EVENT_ID = "TigerAd"
    }
}
