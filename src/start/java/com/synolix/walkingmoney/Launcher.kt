package com.synolix.walkingmoney

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import com.synolix.walkingmoney.common.ToLoginManager
import com.synolix.walkingmoney.common.UserManager
import com.synolix.walkingmoney.common.view.HorizonalTwoTabBar
import com.synolix.walkingmoney.modules.goal.ReachGoalActivity
import com.synolix.walkingmoney.modules.home.HomeFragment
import com.synolix.walkingmoney.modules.login.PhoneNumOperationActivity
import com.synolix.walkingmoney.modules.withdraw.WithdrawRecordActivity
import com.synolix.walkingmoney.network.NetworkManager
import org.junit.Test
import org.junit.runner.JUnitCore
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowToast
import stubserver.WalkingServer
import java.io.File
import java.net.HttpURLConnection
import java.net.URL
import java.time.Duration
import kotlin.system.exitProcess

/**
 * Starts the app: the server stand-in on a free loopback port, the app's server setting pointed
 * at it, then, under Robolectric, the app from SplashActivity into MainActivity. Each argument
 * names a further job to play: home, ads, login, bind, withdraw, goal, tiger. Every screen shown is printed and written
 * to target/screens/NAME.png.
 */
object Launcher {
    const val JOBS_PROPERTY = "walkingmoney.jobs"

    @JvmStatic
    fun main(args: Array<String>) {
        val server = WalkingServer().start()
        System.setProperty(NetworkManager.SERVER_URL_PROPERTY, server.url)
        System.setProperty(JOBS_PROPERTY, args.joinToString(","))
        println("server stand-in at ${server.url}")
        val result = JUnitCore.runClasses(LauncherRun::class.java)
        result.failures.forEach { println(it.trace) }
        server.stop()
        exitProcess(if (result.wasSuccessful()) 0 else 1)
    }
}

/** Idles the main looper until [done] holds, while the network answers on other threads. */
fun waitFor(done: () -> Boolean) {
    val end = System.currentTimeMillis() + 10_000
    while (!done()) {
        check(System.currentTimeMillis() < end) { "timed out" }
        shadowOf(Looper.getMainLooper()).idle()
        Thread.sleep(10)
    }
}

/** The texts of the visible TextViews under [view], in screen order. */
fun texts(view: View): List<String> = when {
    view.visibility != View.VISIBLE -> emptyList()
    view is TextView -> listOf(view.text.toString()).filter { it.isNotEmpty() }
    view is ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
    else -> emptyList()
}

/** Prints the texts [activity] shows and writes its screen to target/screens/[name].png. */
fun show(activity: Activity, name: String) {
    shadowOf(Looper.getMainLooper()).idle()
    val root = activity.window.decorView
    println("== $name: ${activity.javaClass.simpleName}")
    texts(root).forEach { println("   $it") }
    val bitmap = Bitmap.createBitmap(root.width, root.height, Bitmap.Config.ARGB_8888)
    root.draw(Canvas(bitmap))
    val file = File("target/screens/$name.png").apply { parentFile.mkdirs() }
    file.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
    println("   screen written to $file")
}

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class LauncherRun {

    @Test
    fun run() {
        val jobs = System.getProperty(Launcher.JOBS_PROPERTY, "").split(',')
        if ("ads" in jobs) printAdConfiguration(RuntimeEnvironment.getApplication())
        val splash = Robolectric.buildActivity(SplashActivity::class.java).setup().get()
        waitFor { shadowOf(splash).peekNextStartedActivity() != null }
        show(splash, "splash")
        val mainController = Robolectric.buildActivity(MainActivity::class.java, shadowOf(splash).nextStartedActivity).setup()
        val main = mainController.get()
        waitFor { HomeFragment.taskList.isNotEmpty() }
        show(main, "main")
        if ("home" in jobs) HomeJob(mainController).run()
        if ("login" in jobs) login(main, "13800000001")
        if ("bind" in jobs) {
            if (!UserManager.isLogin) login(main, "13800000001")
            val bind = Intent(main, PhoneNumOperationActivity::class.java)
                .putExtra(PhoneNumOperationActivity.EXTRA_BIND_PHONE_NUM, true)
            submitPhone(Robolectric.buildActivity(PhoneNumOperationActivity::class.java, bind).setup().get(), "13800000002", "bind")
        }
        if ("ads" in jobs) AdsJob(main).run()
        if ("tiger" in jobs) TigerJob(main).run()
        if ("goal" in jobs) {
            login(main, "13800000005")
            goal(main)
        }
        if ("withdraw" in jobs) {
            login(main, "13800000003")
            admin("withdraw", "phone=13800000003&cash=10")
            admin("withdraw", "phone=13800000003&cash=20")
            admin("review", "phone=13800000003")
            withdrawHistory(main, "withdraw-two")
            login(main, "13800000004")
            withdrawHistory(main, "withdraw-none")
        }
    }

    private fun login(main: Activity, phone: String) {
        ToLoginManager.startLoginActivity(main)
        val intent = shadowOf(main).nextStartedActivity
        submitPhone(Robolectric.buildActivity(PhoneNumOperationActivity::class.java, intent).setup().get(), phone, "login")
        println("signed in: ${UserManager.isLogin}, coins: ${UserManager.coins}")
    }

    private fun submitPhone(activity: PhoneNumOperationActivity, phone: String, name: String) {
        activity.findViewById<EditText>(R.id.phoneEditText).setText(phone)
        show(activity, name)
        activity.findViewById<View>(R.id.confirmButton).performClick()
        waitFor { activity.isFinishing || ShadowToast.getLatestToast() != null }
        println("toast: ${ShadowToast.getTextOfLatestToast()}")
        ShadowToast.reset()
    }

    /** The step-goal match: sign up for both types, then a day later the match runs. */
    private fun goal(main: Activity) {
        main.findViewById<ViewGroup>(R.id.activityRowTwo).getChildAt(0).performClick()
        println("slot 5 tapped:")
        var controller = Robolectric.buildActivity(ReachGoalActivity::class.java, shadowOf(main).nextStartedActivity).setup()
        var screen = controller.get()
        val loaded = { waitFor { texts(screen.window.decorView).any { it.startsWith(screen.getString(R.string.reach_goal)) } } }
        val waitForInfo = { change: () -> Unit ->
            val before = texts(screen.window.decorView)
            change()
            waitFor { texts(screen.window.decorView).let { it != before && it.any { t -> t.startsWith(screen.getString(R.string.reach_goal)) } } }
        }
        loaded()
        show(screen, "goal-type1")
        waitForInfo { screen.findViewById<View>(R.id.signUpBtnOne).performClick() }
        show(screen, "goal-type1-signed-up")
        waitForInfo { screen.findViewById<HorizonalTwoTabBar>(R.id.reachTab).select(1) }
        show(screen, "goal-type2")
        waitForInfo { screen.findViewById<View>(R.id.signUpBtnTwo).performClick() }
        show(screen, "goal-type2-signed-up")
        controller.pause().stop().destroy()
        admin("nextDay", "")
        println("-- the server's day moved on")
        main.findViewById<ViewGroup>(R.id.activityRowTwo).getChildAt(0).performClick()
        controller = Robolectric.buildActivity(ReachGoalActivity::class.java, shadowOf(main).nextStartedActivity).setup()
        screen = controller.get()
        loaded()
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2))
        show(screen, "goal-today")
        val countdown = screen.findViewById<TextView>(R.id.activityTodayTimeOverTv)
        controller.pause().stop().destroy()
        val shown = countdown.text
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3))
        println("closed: countdown stopped at \"$shown\": ${countdown.text == shown}")
    }

    private fun withdrawHistory(main: Activity, name: String) {
        val activity = Robolectric.buildActivity(WithdrawRecordActivity::class.java, Intent(main, WithdrawRecordActivity::class.java)).setup().get()
        waitFor { texts(activity.window.decorView).size > 1 }
        show(activity, name)
    }

    private fun admin(path: String, form: String) {
        val connection = URL(System.getProperty(NetworkManager.SERVER_URL_PROPERTY) + "admin/" + path).openConnection() as HttpURLConnection
        connection.requestMethod = "POST"
        connection.doOutput = true
        connection.outputStream.use { it.write(form.toByteArray()) }
        connection.inputStream.use { it.readBytes() }
    }
}
