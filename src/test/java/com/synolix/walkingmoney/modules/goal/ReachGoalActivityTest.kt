/*
 * Drives ReachGoalActivity against a MockWebServer whose answers are listed in the order the
 * screen is expected to request them. `match` builds one match payload and `open` wraps each
 * answer in a code-0 envelope, then starts the screen. The tests follow the sign-up flow for both
 * match types, the countdown timer on the main looper, prize formatting with colored spans, and a
 * Parcel round trip of ReachResultInfo. Tests assert on the recorded request paths and bodies, so
 * the order of answers and takes matters.
 */
package com.synolix.walkingmoney.modules.goal

import android.os.Looper
import android.os.Parcel
import android.text.Spanned
import android.text.style.ForegroundColorSpan
import android.view.View
import android.widget.TextView
import com.priroto.walkerpal.modules.goal.data.ReachResultInfo
import com.synolix.walkingmoney.R
import com.synolix.walkingmoney.answeringServer
import com.synolix.walkingmoney.common.view.HorizonalTwoTabBar
import com.synolix.walkingmoney.waitFor
import okhttp3.mockwebserver.MockWebServer
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class ReachGoalActivityTest {
    private lateinit var server: MockWebServer
    /**
     * Seconds. The match starts one hour ahead and ends two hours ahead, which sets the expected
     * countdown.
     */
    private val now = System.currentTimeMillis() / 1000

    /**
     * `reachsteps` is 3000 and `signupnum` is 3. `issignup` 0 or 1 selects between the open and
     * signed-up states.
     */
    private fun match(type: Int, signedUp: Int, prize: Int = 3000, reached: Int = 12) =
        """{"day":"12月18日","type":$type,"expectcoin":250,"starttime":${now + 3600},"endtime":${now + 7200},""" +
                """"totalprize":$prize,"reachnum":$reached,"reachsteps":3000,"signupnum":3,"issignup":$signedUp}"""

    private fun open(vararg answers: String): ReachGoalActivity {
        // Every answer is wrapped as a success with code 0.
        server = answeringServer(*answers.map { """{"code":0,"data":$it}""" }.toTypedArray())
        return Robolectric.buildActivity(ReachGoalActivity::class.java).setup().get()
    }

    private fun ReachGoalActivity.text(id: Int) = findViewById<TextView>(id).text.toString()
    private fun ReachGoalActivity.shown(id: Int) = findViewById<View>(id).visibility == View.VISIBLE

    @After
    fun stop() {
        // The parcel test never starts a server, so the lateinit is checked before shutting it
        // down.
        if (::server.isInitialized) server.shutdown()
    }

    @Test
    fun signingUpForTypeOneShowsTheSignedUpState() {
        // The three answers are: first info (type 1, not signed up), an empty sign-up reply, and
        // refreshed info (now signed up).
        val screen = open("""{"tomorrow":${match(1, 0)}}""", "{}", """{"tomorrow":${match(1, 1)}}""")
        waitFor { screen.shown(R.id.signUpBtnOne) }
        assertEquals("达标赛(12月18日)期", screen.text(R.id.toolbarTitle))
        screen.findViewById<View>(R.id.signUpBtnOne).performClick()
        waitFor { screen.shown(R.id.activityTodayJoin) }
        assertEquals("已报名", screen.text(R.id.activityTodayType))
        // Shows progress toward the 3000-step target from the payload, starting at 0.
        assertEquals("0/3000步", screen.text(R.id.activityTodayJoinTv))
        assertEquals(false, screen.shown(R.id.signUpBtnLayout))
        listOf("/goal/info?type=1", "/goal/signUp", "/goal/info?type=1").forEach { assertEquals(it, server.takeRequest().path) }
    }

    @Test
    fun theRightTabSignsUpForTypeTwo() {
        // The four answers are: type-1 info at open, type-2 info after the tab switch, the sign-up
        // reply, and refreshed type-2 info.
        val screen = open("""{"tomorrow":${match(1, 0)}}""", """{"tomorrow":${match(2, 0)}}""", "{}", """{"tomorrow":${match(2, 1)}}""")
        waitFor { screen.shown(R.id.signUpBtnOne) }
        // Index 1 is the right tab, which switches the screen to type 2.
        screen.findViewById<HorizonalTwoTabBar>(R.id.reachTab).select(1)
        waitFor { screen.shown(R.id.signUpBtnTwo) }
        assertEquals(2, screen.mCurrentGoalType)
        screen.findViewById<View>(R.id.signUpBtnTwo).performClick()
        waitFor { screen.shown(R.id.activityTodayJoin) }
        // The type-2 progress target is 8000 steps, even though the payload's `reachsteps` is
        // 3000.
        assertEquals("0/8000步", screen.text(R.id.activityTodayJoinTv))
        // Skips the type-1 info request, so the next two takes are the type-2 info and the
        // sign-up.
        server.takeRequest()
        assertEquals("/goal/info?type=2", server.takeRequest().path)
        assertEquals("type=2", server.takeRequest().body.readUtf8())
    }

    @Test
    fun aRunningMatchCountsDownToItsEndAndStopsWhenTheScreenCloses() {
        // A single answer holds both today's running match (signed up) and tomorrow's open one.
        server = answeringServer("""{"code":0,"data":{"today":${match(1, 1)},"tomorrow":${match(1, 0)}}}""")
        val controller = Robolectric.buildActivity(ReachGoalActivity::class.java).setup()
        val screen = controller.get()
        waitFor { screen.shown(R.id.tv_reach_total) }
        // 100 ms of looper time lets the first countdown tick run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
        assertEquals("250", screen.text(R.id.activityCoinsCountTv))
        assertEquals("进行中", screen.text(R.id.activityTodayType))
        val countdown = screen.text(R.id.activityTodayTimeOverTv)
        // The end is 7200 seconds after `now`, so the remaining time reads 01:59 plus some
        // seconds.
        assertTrue(countdown, countdown.startsWith("离比赛结束还有: 01:59:"))
        assertEquals("达标人数: 12    总奖金: 3000", screen.text(R.id.tv_reach_total))
        assertEquals("下一期 (12月18日) 3000步达标赛报名中", screen.text(R.id.nextActivitySignTv))
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2))
        val ticked = screen.text(R.id.activityTodayTimeOverTv)
        assertNotEquals(countdown, ticked)
        // After the screen is destroyed, five more seconds of looper time leave the text
        // unchanged, so the ticker stops with the screen.
        controller.pause().stop().destroy()
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5))
        assertEquals(ticked, screen.text(R.id.activityTodayTimeOverTv))
    }

    @Test
    fun prizesPastAMillionShowIn10ThousandsAndBothFiguresAreMarked() {
        // 1,000,000 is shown in full. 2,000,000 passes the threshold and is divided by 10,000,
        // giving 200 followed by the ten-thousand unit.
        for ((prize, shown) in listOf(1_000_000 to "1000000", 2_000_000 to "200万")) {
            // Both days are signed up, so the sign-up buttons stay hidden, as checked below.
            server = answeringServer("""{"code":0,"data":{"today":${match(1, 1, prize, 7)},"tomorrow":${match(1, 1)}}}""")
            val screen = Robolectric.buildActivity(ReachGoalActivity::class.java).setup().get()
            waitFor { screen.shown(R.id.tv_reach_total) }
            val total = screen.findViewById<TextView>(R.id.tv_reach_total).text as Spanned
            assertEquals("达标人数: 7    总奖金: $shown", total.toString())
            // Collects the text under each ForegroundColorSpan: the reached count 7 and the prize
            // figure.
            val marked = total.getSpans(0, total.length, ForegroundColorSpan::class.java).map { total.substring(total.getSpanStart(it), total.getSpanEnd(it)) }
            assertEquals(listOf("7", shown), marked)
            assertNotEquals(View.VISIBLE, screen.findViewById<View>(R.id.signUpBtnLayout).visibility)
            // Each round shuts its own server; the last one is shut again by `stop`.
            server.shutdown()
        }
    }

    @Test
    fun reachResultInfoSurvivesAParcel() {
        val info = ReachResultInfo(4, "12月18日", 2, 1, 30, 90000, 3000, 1)
        val parcel = Parcel.obtain()
        info.writeToParcel(parcel, 0)
        // Rewinds the parcel before reading, otherwise `createFromParcel` would start at the end
        // of the written data.
        parcel.setDataPosition(0)
        assertEquals(info, ReachResultInfo.CREATOR.createFromParcel(parcel))
    }
}
