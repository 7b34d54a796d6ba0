/*
 * Exercises the home screen inside MainActivity against a MockWebServer that answers by path from
 * `routes`. Tests change routes before `open`, which rebuilds the server and the activity and
 * waits until the task list and its rows are laid out. `sent` moves recorded requests into one
 * shared list, so its counts add up across calls within a test. `sign` turns a signed form body
 * back into its query string, `dialog` and `press` operate the latest dialog, and `steps` feeds
 * cumulative step-counter readings to WalkManager. The tests cover task rows and cooldowns,
 * step-task and video claims, bind and invite tasks, check-in slots, and step coins.
 */
package com.synolix.walkingmoney.modules.home

import android.hardware.Sensor
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.cmcm.cmgame.CmGameSdk
import com.iBookStar.views.YmConfig
import com.synolix.walkingmoney.MainActivity
import com.synolix.walkingmoney.R
import com.synolix.walkingmoney.answerAll
import com.synolix.walkingmoney.common.UserManager
import com.synolix.walkingmoney.routingServer
import com.synolix.walkingmoney.texts
import com.synolix.walkingmoney.waitFor
import com.synolix.walkingmoney.walk.WalkManager
import com.tencent.mm.opensdk.WXApi
import com.tencent.mmkv.MMKV
import okhttp3.mockwebserver.MockWebServer
import okhttp3.mockwebserver.RecordedRequest
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.SensorEventBuilder
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowLog
import org.robolectric.shadows.ShadowSensor
import org.robolectric.shadows.ShadowToast
import org.xxtea.XXTEA
import java.net.URLDecoder
import java.time.Duration

/** A tall screen, so that every task row is laid out. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "h1600dp")
class HomeFragmentTest {
    /**
     * Defaults: the red check-in is hidden, and a coin claim answers 20 coins with `isdouble` 1,
     * which offers a doubling video.
     */
    private val routes = mutableMapOf("/redcheck/info" to """{"showstatus":0,"todayfinishstatus":0,"checkdays":0}""",
        "/task/coins" to """{"coins":20,"isdouble":1}""")
    private lateinit var server: MockWebServer
    private lateinit var main: MainActivity
    /**
     * Requests taken from the server are gone from its queue, so they are kept here for later
     * lookups.
     */
    private val requests = mutableListOf<RecordedRequest>()

    /**
     * `status` 0, 1 or 2 selects the button text; any other value is outside the list.
     */
    private fun task(code: String, status: Int = 0, typecode: String = "RCRW", interval: Int = 0, needlogin: Int = 0) =
        """{"title":"$code","desc":"","coins":20,"code":"$code","typecode":"$typecode","status":$status,"intervaltime":$interval,""" +
                """"buttonText":"${listOf("去完成", "立即领取", "已完成")[status]}","imageUrl":"","needlogin":$needlogin}"""

    private fun open(vararg tasks: String) {
        // Shuts the previous server when a test opens the screen twice.
        if (::server.isInitialized) server.shutdown()
        requests.clear()
        routes["/task/list"] = tasks.joinToString(",", "[", "]")
        server = routingServer(routes)
        main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        // Waits until both the static task list and the laid-out rows match the task count. The
        // tall-screen qualifier keeps every row laid out.
        waitFor { HomeFragment.taskList.size == tasks.size && list().childCount == tasks.size }
    }

    @After
    fun stop() = server.shutdown()

    private fun list() = main.findViewById<RecyclerView>(R.id.taskRecyclerView)

    /**
     * Row index equals the task's position in `taskList`, which holds only because all rows are
     * laid out.
     */
    private fun tap(code: String) = list().getChildAt(HomeFragment.taskList.indexOfFirst { it.code == code }).performClick()

    /** The requests to [path] so far, waiting for [count] of them. */
    private fun sent(path: String, count: Int = 1): List<RecordedRequest> {
        waitFor {
            // Takes only as many requests as the server has counted, so `takeRequest` never
            // blocks.
            while (server.requestCount > requests.size) requests += server.takeRequest()
            requests.count { it.path!!.startsWith(path) } >= count
        }
        return requests.filter { it.path!!.startsWith(path) }
    }

    private fun sign(request: RecordedRequest) = XXTEA.decryptBase64StringToString(
        URLDecoder.decode(request.body.clone().readUtf8().removePrefix("sign="), "UTF-8"), "YOUR_XXTEA_KEY")

    private fun dialog(): List<String> {
        waitFor { ShadowDialog.getLatestDialog()?.isShowing == true }
        return texts(ShadowDialog.getLatestDialog().window!!.decorView)
    }

    private fun press(ensure: Boolean) {
        dialog()
        // `ensure` presses the confirm button (double, share or invite); otherwise it presses
        // cancel.
        ShadowDialog.getLatestDialog().findViewById<Button>(if (ensure) R.id.ensureButton else R.id.cancelButton).performClick()
    }

    private fun steps(vararg totals: Int) = totals.forEach {
        // Each value is a cumulative counter reading. The first reading after a screen starts acts
        // as a baseline.
        WalkManager.onSensorChanged(SensorEventBuilder.newBuilder(ShadowSensor.newInstance(Sensor.TYPE_STEP_COUNTER), floatArrayOf(it.toFloat())).build())
    }

    /**
     * Robolectric removes the intent it returns, so each call sees the next started screen.
     */
    private fun opened() = shadowOf(main).nextStartedActivity?.component?.shortClassName

    @Test
    fun listsTheTasksWithTitlesCoinsAndButtonsAndACooldownEndsByItself() {
        // The four tasks are: a video task with a 60-second cooldown, a claimable task of type
        // XSRW, a done step task, and an HDRW activity entry.
        open(task("KSPZJB", interval = 60), task("BDSJH", 1, "XSRW"), task("ZLDD2000B", 2), task("LHJ", typecode = "HDRW"))
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
        val rows = (0..3).map { texts(list().getChildAt(it)) }
        // The last text of row 0 is the countdown, so it is dropped. Titles and descriptions come
        // from the task code, not from the payload's title.
        assertEquals(listOf("看视频赚金币", "+20", "每天可看10次，每次都有金币"), rows[0].dropLast(1))
        assertEquals(listOf("绑定手机号", "+20", "绑定后可领取奖励", "立即领取"), rows[1])
        assertEquals("已完成", rows[2].last())
        fun background(row: Int) = shadowOf(list().getChildAt(row).findViewById<Button>(R.id.button).background).createdFromResId
        // The cooling and done rows share the done background; the claimable row and the HDRW row
        // use the activity background.
        assertEquals(listOf(R.drawable.ic_task_btn_done_bg, R.drawable.ic_task_activity_bg, R.drawable.ic_task_btn_done_bg, R.drawable.ic_task_activity_bg), (0..3).map(::background))
        assertFalse(list().getChildAt(0).isEnabled)
        assertFalse(list().getChildAt(2).isEnabled)
        // Starting from 60 seconds, the countdown reads either 00:01:00 or 00:00:ss, depending on
        // whether a tick has already run.
        assertTrue(rows[0].last().matches(Regex("00:00:\\d\\d|00:01:00")))
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61))
        assertTrue(list().getChildAt(0).isEnabled)
        assertEquals(R.drawable.ic_task_btn_finish_bg, background(0))
        assertEquals("去完成", texts(list().getChildAt(0)).last())
    }

    @Test
    fun aStepTaskAsksItsStepsThenItsClaimIsDoubledThroughAVideo() {
        open(task("ZLDD2000B"))
        // 5000 is the baseline and 6999 adds 1999 steps, one short of the 2000 the task needs.
        steps(5000, 6999)
        tap("ZLDD2000B")
        assertEquals("步数还不够哦", ShadowToast.getTextOfLatestToast())
        // 7000 minus 5000 gives 2000, so the claim is sent with `steps=2000`.
        steps(7000)
        tap("ZLDD2000B")
        assertEquals(listOf("恭喜获得", "+20 金币", "知道了", "看视频翻倍"), dialog())
        assertTrue(sign(sent("/task/coins")[0]).matches(Regex("code=ZLDD2000B&isdouble=0&steps=2000&timestamp=\\d+")))
        // Confirming plays a reward video and then sends the claim again with `isdouble=1`.
        press(ensure = true)
        assertTrue(sign(sent("/task/coins", 2)[1]).startsWith("code=ZLDD2000B&isdouble=1&"))
        waitFor { dialog().first() == "翻倍成功" }
        assertTrue("a reward video came first", ShadowLog.getLogsForTag("AppAnalytics").any { it.msg == "RewardVideoAd: AdRewardVerify" })
        // The two claims each answer 20 coins, for 40 in total.
        assertEquals(40, UserManager.coins)
    }

    @Test
    fun theVideoTaskPlaysTheCsjAdFirstThenGoesThroughTheManagerAndTheDailyCountStopsAtTen() {
        open(task("KSPZJB"))
        // One below the daily cap of ten.
        MMKV.defaultMMKV().putInt("MMKV_TODAY_REWARDVIDEO_COUNT", 9)
        tap("KSPZJB")
        sent("/task/coins")
        // The first tap plays the first-video ad, which counts it (9 becomes 10) and sets the
        // first-video flag.
        assertEquals(10, MMKV.defaultMMKV().getInt("MMKV_TODAY_REWARDVIDEO_COUNT", 0))
        assertTrue(MMKV.defaultMMKV().getBoolean("MMKV_HAS_FIRST_VIDEO_TASK", false))
        press(ensure = false)
        HomeFragment.taskList.clear()
        val home = main.supportFragmentManager.fragments.filterIsInstance<HomeFragment>().single()
        // At the cap, loading the first-video ad again leaves the count at 10.
        home.loadFirstVideoTaskAd {}
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(10, MMKV.defaultMMKV().getInt("MMKV_TODAY_REWARDVIDEO_COUNT", 0))
        var paid = false
        FirstVideoRewardListener(FirstVideoTaskAdListener(home) { paid = true }).onRewardVerify(false, 0, "")
        assertFalse("an unverified reward pays nothing", paid)
        // The first-video flag is already set, so the next tap goes through the manager, which
        // does not count.
        open(task("KSPZJB"))
        MMKV.defaultMMKV().putLong("MMKV_LAST_REWARDVIDEO_TIME", System.currentTimeMillis() - 86_400_000)
        tap("KSPZJB")
        sent("/task/coins")
        assertEquals("the manager's video counts nothing", 10, MMKV.defaultMMKV().getInt("MMKV_TODAY_REWARDVIDEO_COUNT", 0))
        // The last video was a day ago, so a fresh MainActivity resets today's count.
        Robolectric.buildActivity(MainActivity::class.java).setup()
        assertEquals("a new day starts the count again", 0, MMKV.defaultMMKV().getInt("MMKV_TODAY_REWARDVIDEO_COUNT", -1))
    }

    @Test
    fun bindAndInviteTasksOpenTheirScreensUntilDoneThenClaimAndTheLoginGateStopsTheSignedOut() {
        open(task("BDSJH", needlogin = 1), task("BDWXH"), task("SRHYYQM"))
        tap("BDSJH")
        // Signed out, so the login gate opens the phone screen instead of binding.
        assertEquals(".modules.login.PhoneNumOperationActivity", opened())
        UserManager.login(JSONObject("""{"authorization":"token-1","coins":0}"""))
        tap("BDSJH")
        // Signed in, the same task opens the phone screen in bind mode.
        assertTrue(shadowOf(main).nextStartedActivity.getBooleanExtra("EXTRA_BIND_PHONE_NUM", false))
        tap("SRHYYQM")
        assertEquals(".modules.me.InviteCodeActivity", opened())
        tap("BDWXH")
        assertEquals("token-1", sent("/user/bindWx")[0].getHeader("Authorization"))
        // Binding WeChat is followed by a reload of the task list.
        sent("/task/list", 2)
        // All three tasks are now claimable, and each claim becomes the next `/task/coins`
        // request.
        open(task("BDSJH", 1), task("BDWXH", 1), task("SRHYYQM", 1))
        listOf("BDSJH", "BDWXH", "SRHYYQM").forEachIndexed { i, code ->
            tap(code)
            assertTrue(sign(sent("/task/coins", i + 1)[i]).startsWith("code=$code&"))
        }
        // The claim is sent, then the fragment is removed before the reply arrives. Four claims of
        // 20 from a login with 0 coins give 80.
        tap("BDSJH")
        main.supportFragmentManager.run { beginTransaction().remove(fragments.single { it is HomeFragment }).commitNow() }
        answerAll()
        assertEquals("a claim answered after leaving the screen adds its coins", 80, UserManager.coins)
    }

    @Test
    fun shareClaimsOnceSentInviteOnlySendsTheRedPacketIsDoubledAsATaskAndTheEntriesOpenTheirScreens() {
        // The red packet answers 88 coins with `isdouble` 1, so it offers doubling.
        routes["/task/redPacket"] = """{"coins":88,"isdouble":1}"""
        open(task("FXHYZJB"), task("YQHY"), task("XRHB", 1, "XSRW"), task("KXSZJB"), task("WYXZJB"), task("XYDCJ"), task("LHJ"), task("BYDJS"), task("DBSJL"))
        // Inviting only shares the invite message through WeChat and sends no claim.
        tap("YQHY")
        press(ensure = true)
        assertEquals(main.getString(R.string.invite_message), WXApi.lastShared)
        tap("FXHYZJB")
        press(ensure = true)
        assertTrue(sign(sent("/task/coins")[0]).startsWith("code=FXHYZJB&isdouble=0&"))
        press(ensure = false)
        // Claimable XRHB goes to `/task/redPacket`; doubling it then goes through `/task/coins` as
        // an XRHB task.
        tap("XRHB")
        assertTrue(sign(sent("/task/redPacket")[0]).startsWith("isdouble=0&"))
        press(ensure = true)
        assertTrue(sign(sent("/task/coins", 2)[1]).startsWith("code=XRHB&isdouble=1&"))
        val reads = YmConfig.readerOpened
        tap("KXSZJB")
        assertEquals(reads + 1, YmConfig.readerOpened)
        val screens = listOf("WYXZJB", "XYDCJ", "LHJ", "BYDJS", "DBSJL").map { tap(it); opened() }
        assertEquals(listOf(".common.GameCenterActivity", ".common.LuckyActivity", ".modules.tigermachine.TigerMachineActivity",
            ".modules.hundredmatch.HundredmatchActivity", ".modules.goal.ReachGoalActivity"), screens)
        // Only the share claim and the red-packet doubling reach `/task/coins`; the invite and the
        // entry tasks claim nothing.
        assertEquals(listOf("/task/coins", "/task/coins"), requests.map { it.path }.filter { it!!.startsWith("/task/coins") })
    }

    @Test
    fun slotZeroChecksInThenDoublesThenSaysDoneAndTheOtherSlotsOpenTheirScreensOrGames() {
        // Checked in but not yet doubled, so the first reply offers the doubling video.
        routes["/task/checkIn"] = """{"coins":20,"isdouble":1,"userinfo":{"dailycheckstatus":1,"doubledailycheckstatus":0}}"""
        open()
        // Ten slots: 0 to 4 in row one and 5 to 9 in row two, found by index mod 5.
        val slots = (0..9).map { (main.findViewById<ViewGroup>(if (it < 5) R.id.activityRowOne else R.id.activityRowTwo)).getChildAt(it % 5) }
        slots[0].performClick()
        assertEquals(listOf("恭喜获得", "+20 金币", "知道了", "看视频翻倍"), dialog())
        press(ensure = false)
        routes["/task/checkIn"] = """{"coins":20,"isdouble":0,"userinfo":{"dailycheckstatus":1,"doubledailycheckstatus":1}}"""
        slots[0].performClick()
        // The check-in body is a plain form, not signed.
        assertEquals("isdouble=1", sent("/task/checkIn", 2)[1].body.readUtf8())
        waitFor { dialog().first() == "翻倍成功" }
        slots[0].performClick()
        // Both check-in and doubling are done, so a third tap only shows a toast.
        assertEquals("今天已经签到过啦", ShadowToast.getTextOfLatestToast())
        val screens = (1..7).map { slots[it].performClick(); opened() }
        assertEquals(listOf(".common.LuckyActivity", ".modules.tigermachine.TigerMachineActivity", ".modules.morningevening.MorningEveningActivity",
            ".modules.hundredmatch.HundredmatchActivity", ".modules.goal.ReachGoalActivity", ".common.HeshuiActivity", ".common.IdiomActivity"), screens)
        slots[9].performClick()
        assertEquals("meimeixiaoxiaole", CmGameSdk.runningGame)
    }

    @Test
    fun stepCoinsPayTheNewStepsOnceEvenOnANewScreenAndTheRedCheckInCountsItsVideosThenUploads() {
        routes["/redcheck/info"] = """{"showstatus":1,"todayfinishstatus":0,"checkdays":2}"""
        routes["/step/coins"] = """{"coins":12,"isdouble":0}"""
        // Today's video count is 3, and the last-video time is now, so opening the screen does not
        // reset it.
        MMKV.defaultMMKV().putInt("MMKV_TODAY_REWARDVIDEO_COUNT", 3).putLong("MMKV_LAST_REWARDVIDEO_TIME", System.currentTimeMillis())
        open()
        val info = main.findViewById<TextView>(R.id.redWithdrawInfo)
        waitFor { info.text.isNotEmpty() }
        assertEquals("红包签到: 看视频 3/10", info.text.toString())
        // 100 is the baseline, so 1300 pays 1200 steps.
        steps(100, 1300)
        main.findViewById<View>(R.id.stepCoinButton).performClick()
        assertTrue(sign(sent("/step/coins")[0]).startsWith("steps=1200&"))
        press(ensure = false)
        shadowOf(Looper.getMainLooper()).idle()
        main.findViewById<View>(R.id.stepCoinButton).performClick()
        assertEquals("暂无可兑换的步数", ShadowToast.getTextOfLatestToast())
        // The already-paid total carries over to a new screen, so 1500 pays only 1500 minus 1300,
        // which is 200.
        steps(1500)
        Robolectric.buildActivity(MainActivity::class.java).setup().get().findViewById<View>(R.id.stepCoinButton).performClick()
        assertTrue("a new screen pays only the new steps", sign(sent("/step/coins", 2)[1]).startsWith("steps=200&"))
        // The tap raises the stored count from 9 to 10 and uploads that value.
        MMKV.defaultMMKV().putInt("MMKV_TODAY_REWARDVIDEO_COUNT", 9)
        main.findViewById<View>(R.id.redCheckLayout).performClick()
        assertEquals("count=10", sent("/redcheck/upload")[0].body.readUtf8())
    }
}
