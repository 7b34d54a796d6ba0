/*
 * Robolectric tests drive the slot-machine screen against a MockWebServer that gives canned JSON
 * answers, then check the views, dialogs, toasts, the user's coins and the requests the screen
 * sent. Most tests call open() with the answers in the order the screen should ask for them, act
 * on the views, and then read the requests back with takeRequest. Signed bodies are decoded
 * through sign(). info() builds the state each case needs: chances, videos and boxes. Each test
 * sets server and controller again, and the server is shut down after every test.
 */
package com.synolix.walkingmoney.modules.tigermachine

import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Looper
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import androidx.core.widget.NestedScrollView
import com.synolix.walkingmoney.MainActivity
import com.synolix.walkingmoney.R
import com.synolix.walkingmoney.ad.express.WPExpressAd
import com.synolix.walkingmoney.ad.express.WPExpressAdLoadListener
import com.synolix.walkingmoney.ad.express.WPExpressAdManager
import com.synolix.walkingmoney.answerAll
import com.synolix.walkingmoney.answeringServer
import com.synolix.walkingmoney.common.UserManager
import com.synolix.walkingmoney.common.view.VerticalScrollTextView
import com.synolix.walkingmoney.texts
import com.synolix.walkingmoney.waitFor
import okhttp3.mockwebserver.MockWebServer
import okhttp3.mockwebserver.RecordedRequest
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import org.xxtea.XXTEA
import java.net.URLDecoder
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class TigerMachineFragmentTest {
    /**
     * Every test assigns this, through open() or directly, because stop() shuts it down after each
     * one.
     */
    private lateinit var server: MockWebServer
    private lateinit var controller: ActivityController<TigerMachineActivity>
    /**
     * This is a getter, so it always reads the activity of the current test's controller.
     */
    private val screen get() = controller.get()

    /**
     * Builds a /tiger/info answer. left is the chances left, videos the video chances used out of
     * redeemtimes 5, and first = 1 marks a first visit. boxes gives one receive value per box, and
     * the stages come from 5 * i + 5. For example, "1,2,3" makes stage 5 receive 1, stage 10
     * receive 2 and stage 15 receive 3.
     */
    private fun info(left: Int, videos: Int = 0, first: Int = 0, boxes: String = "3,3,3") =
        """{"code":0,"data":[{"id":3,"residuetimes":$left,"redeemtimes":5,"dayredeemtimes":$videos,"video_chance_rate":2,""" +
                """"daytimes":0,"first":$first,"stagepagelist":[""" +
                boxes.split(',').mapIndexed { i, r -> """{"lotteryid":3,"stage":${5 * i + 5},"receive":$r}""" }.joinToString(",") + "]}]}"

    /** Opens the screen as the app does, from the main screen, which preloads the ads. */
    private fun open(vararg answers: String) {
        Robolectric.buildActivity(MainActivity::class.java).setup()
        // Each test lists its answers in the order the screen's requests are expected, as its
        // takeRequest checks show.
        server = answeringServer(*answers)
        controller = Robolectric.buildActivity(TigerMachineActivity::class.java).setup()
        // The answer is handled later, so this waits until the first one has reached the chances
        // text before a test reads the screen.
        waitFor { server.requestCount > 0 && screen.findViewById<TextView>(R.id.textViewCountLeft).text.isNotEmpty() }
    }

    private fun view(id: Int): View = screen.findViewById(id)
    /**
     * Returns the resource id the ImageView's drawable was created from, read through its
     * Robolectric shadow, so tests can compare it with R.drawable ids.
     */
    private fun image(id: Int) = shadowOf((view(id) as ImageView).drawable).createdFromResId

    /** The decrypted sign of a signed request. */
    private fun sign(request: RecordedRequest) =
        XXTEA.decryptBase64StringToString(URLDecoder.decode(request.body.readUtf8().removePrefix("sign="), "UTF-8"), "YOUR_XXTEA_KEY")

    /**
     * Waits for the newest dialog to show and returns the texts of its window. It is also polled
     * inside waitFor, to catch a later dialog replacing the first.
     */
    private fun dialogTexts(): List<String> {
        waitFor { ShadowDialog.getLatestDialog()?.isShowing == true }
        return texts(ShadowDialog.getLatestDialog().window!!.decorView)
    }

    @After
    fun stop() = server.shutdown()

    @Test
    fun aDrawAddsItsCoinsAndTheDoubleTakenThroughAVideoAddsThemAgain() {
        TigerMachineFragment().userVisibleHint = true // as a pager may, before the view is made
        // The answers in order: the info with first = 1, the draw of item 7 worth 30 and
        // doubleable, the claim, a refreshed info, the doubled claim and another info.
        open(info(5, first = 1), """{"code":0,"data":{"lotteryitemid":7,"coins":30,"endouble":1}}""", """{"code":0,"data":{"coins":30}}""",
            info(4), """{"code":0,"data":{"coins":30}}""", info(4))
        // first = 1 brings up the intro dialog, and residuetimes 5 sets the count shown in it.
        assertEquals(listOf("幸运老虎机", "今天有5次抽奖机会", "知道了"), dialogTexts())
        ShadowDialog.getLatestDialog().dismiss()
        view(R.id.drawBtn).performClick()
        // This is checked right after the click, before any answer is handled.
        assertTrue(!view(R.id.drawBtn).isEnabled)
        assertEquals(listOf("恭喜获得", "+30 金币", "知道了", "看视频翻倍"), dialogTexts())
        assertEquals(30, UserManager.coins)
        ShadowDialog.getLatestDialog().findViewById<Button>(R.id.ensureButton).performClick()
        waitFor { dialogTexts().first() == "翻倍成功" }
        assertEquals(60, UserManager.coins)
        // There are six requests, one per answer; the ones at index 3 and 5 are the info refreshes
        // and are not checked.
        val paths = List(6) { server.takeRequest() }
        assertEquals("/tiger/info?code=XLHJ", paths[0].path)
        assertEquals("lotteryid=3", paths[1].body.readUtf8())
        // The claim is signed, and its decrypted text holds the item id, isdouble 0 and a
        // timestamp.
        assertTrue(sign(paths[2]).matches(Regex("lotteryitemid=7&isdouble=0&timestamp=\\d+")))
        assertTrue(sign(paths[4]).matches(Regex("lotteryitemid=7&isdouble=1&timestamp=\\d+")))
    }

    @Test
    fun theDrawButtonDrawsThenOffersAVideoThenCountsDownToTheNextHourWhichEndsWithTheScreen() {
        // The answers: info with 1 chance; info with no chances and 4 of 5 videos used; the video
        // chance; info with all 5 videos used; and info(5), which is answered only after the
        // screen is gone.
        open(info(1), info(0, videos = 4), """{"code":0,"data":{"residuetimes":2}}""", info(0, videos = 5), info(5))
        // With one chance left, the plain draw image shows and the countdown stays hidden.
        assertEquals(R.drawable.ic_tiger_draw, image(R.id.drawBtn))
        assertEquals(View.INVISIBLE, view(R.id.drawCountLayout).visibility)
        (view(R.id.drawBtn) as ImageView).isEnabled = true
        // Refetching takes the second answer: no chances but a video left, so the button turns to
        // its countdown image and the text offers a video.
        screen.supportFragmentManager.fragments.filterIsInstance<TigerMachineFragment>().single().requestTigerInfo()
        waitFor { view(R.id.drawCountLayout).visibility == View.VISIBLE }
        assertEquals(R.drawable.ic_tiger_draw_countdown, image(R.id.drawBtn))
        assertEquals("看视频增加抽奖机会", (view(R.id.videoRewardText) as TextView).text)
        // With no chances, the click plays a video whose reward sends /tiger/videoChance. The info
        // that follows, with all videos used, brings up the countdown text.
        view(R.id.drawBtn).performClick()
        waitFor { (view(R.id.videoRewardText) as TextView).text.startsWith("下次机会: ") }
        server.takeRequest()
        server.takeRequest()
        assertEquals("/tiger/videoChance", server.takeRequest().path)
        // With no chances and no videos left, the click sends nothing, as the count of 4 shows.
        view(R.id.drawBtn).performClick()
        assertEquals(4, server.requestCount)
        // Asks for the info again, then destroys the screen before that answer is handled.
        screen.supportFragmentManager.fragments.filterIsInstance<TigerMachineFragment>().single().requestTigerInfo()
        controller.pause().stop().destroy()
        answerAll()
        // An hour of looper time reaches past the next full hour, so a countdown still running
        // would have had time to fire.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofHours(1))
        assertEquals("a late answer is dropped and the countdown ended with the screen", 5, server.requestCount)
    }

    @Test
    fun aReadyBoxOpensAnOpenedOneSaysSoAndOneNotReadyDoesNothing() {
        // The first box is ready, the second opened and the third not reached. The second answer
        // is the first box's 5 coins.
        open(info(0, videos = 5, boxes = "1,2,3"), """{"code":0,"data":{"coins":5}}""")
        assertEquals(listOf(R.drawable.tiger_box_unopen, R.drawable.tiger_box_open, R.drawable.tiger_box_unable), listOf(R.id.box1, R.id.box2, R.id.box3).map(::image))
        view(R.id.box1).performClick()
        assertEquals(listOf("恭喜获得", "+5 金币", "知道了"), dialogTexts())
        server.takeRequest()
        // After the info request, the box request is signed with the lottery id and the first
        // box's stage, 5.
        assertTrue(sign(server.takeRequest()).matches(Regex("lotteryid=3&stage=5&timestamp=\\d+")))
        view(R.id.box2).performClick()
        assertEquals("宝箱已经开过啦~", ShadowToast.getTextOfLatestToast())
        view(R.id.box3).performClick()
        // Runs pending main-looper work, so any request from the last two clicks would be counted
        // before the check.
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(2, server.requestCount)
    }

    @Test
    fun theTickerTurnsTheAdShowsAndTheTipScrollsDownToTheBoxes() {
        open(info(5))
        val ticker = view(R.id.textSwicher) as VerticalScrollTextView
        val first = (ticker.currentView as TextView).text
        // Gives 3.5 seconds of looper time, enough for the ticker to move to its next line.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3500))
        assertNotEquals(first, (ticker.currentView as TextView).text)
        waitFor { texts(view(R.id.adContainer)).isNotEmpty() }
        assertTrue(texts(view(R.id.adContainer)).single().startsWith("广告 "))
        view(R.id.scrollDownTip).performClick()
        // A smooth scroll of NestedScrollView advances as the view is drawn. So 40 frames of 20 ms
        // each, 0.8 s in all, are drawn onto an offscreen bitmap to carry it forward.
        val frame = Canvas(Bitmap.createBitmap(320, 470, Bitmap.Config.ARGB_8888))
        repeat(40) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20))
            screen.window.decorView.draw(frame)
        }
        assertTrue((view(R.id.slotscrollView) as NestedScrollView).scrollY > 0)
    }

    @Test
    fun theAdContainerHidesWhenNoAdComes() {
        // Preloads, then takes ads out of the pool until a load hands none back during the call
        // itself, so the screen finds the pool empty.
        WPExpressAdManager.preloadAd(null)
        var pooled: WPExpressAd?
        do {
            pooled = null
            WPExpressAdManager.loadAd(object : WPExpressAdLoadListener {
                override fun onSucceed(ad: WPExpressAd) { pooled = ad }
                override fun onFailed(adid: String, errorMessage: String?) {}
            })
        } while (pooled != null)
        // The screen is opened directly, without MainActivity, so nothing fills the pool again.
        server = answeringServer(info(5))
        controller = Robolectric.buildActivity(TigerMachineActivity::class.java).setup()
        assertEquals(View.GONE, view(R.id.container).visibility)
    }
}
