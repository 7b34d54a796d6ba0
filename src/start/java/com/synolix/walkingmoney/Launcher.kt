package com.synolix.walkingmoney

import android.app.Activity
import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.synolix.walkingmoney.modules.home.HomeFragment
import com.synolix.walkingmoney.network.NetworkManager
import org.junit.Test
import org.junit.runner.JUnitCore
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import stubserver.WalkingServer
import java.io.File
import kotlin.system.exitProcess

/**
 * Starts the app: the server stand-in on a free loopback port, the app's server setting pointed
 * at it, then, under Robolectric, the app from SplashActivity into MainActivity. Both screens
 * are printed and written to target/screens/NAME.png.
 */
object Launcher {
    @JvmStatic
    fun main(args: Array<String>) {
        val server = WalkingServer().start()
        System.setProperty(NetworkManager.SERVER_URL_PROPERTY, server.url)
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
        val splash = Robolectric.buildActivity(SplashActivity::class.java).setup().get()
        waitFor { shadowOf(splash).peekNextStartedActivity() != null }
        show(splash, "splash")
        val main = Robolectric.buildActivity(MainActivity::class.java, shadowOf(splash).nextStartedActivity).setup().get()
        waitFor { HomeFragment.taskList.isNotEmpty() }
        show(main, "main")
    }
}
