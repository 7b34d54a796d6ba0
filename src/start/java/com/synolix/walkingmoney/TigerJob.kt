package com.synolix.walkingmoney

import android.app.Activity
import android.app.Dialog
import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView
import androidx.core.widget.NestedScrollView
import com.synolix.walkingmoney.common.UserManager
import com.synolix.walkingmoney.common.view.VerticalScrollTextView
import com.synolix.walkingmoney.modules.tigermachine.TigerMachineActivity
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import java.time.Duration

/**
 * The launcher's "tiger" job: the slot machine from its first visit until the day's chances and
 * videos are used up, its boxes, the winners ticker, its express ad and the scroll-down tip.
 */
class TigerJob(private val main: Activity) {
    private lateinit var screen: Activity
    private var lastDialog: Dialog? = null

    private fun view(id: Int): View = screen.findViewById(id)

    /** Waits for a new alert, prints it and presses its ensure or its cancel button. */
    private fun alert(ensure: Boolean = false) {
        waitFor { ShadowDialog.getLatestDialog().let { it != null && it !== lastDialog && it.isShowing } }
        val dialog = ShadowDialog.getLatestDialog()
        lastDialog = dialog
        println("   alert: ${texts(dialog.window!!.decorView)}")
        dialog.findViewById<Button>(if (ensure) R.id.ensureButton else R.id.cancelButton).performClick()
    }

    fun run() {
        main.findViewById<ViewGroup>(R.id.activityRowOne).getChildAt(2).performClick()
        println("slot 2 tapped:")
        screen = Robolectric.buildActivity(TigerMachineActivity::class.java, shadowOf(main).nextStartedActivity).setup().get()
        waitFor { (view(R.id.textViewCountLeft) as TextView).text.isNotEmpty() }
        show(screen, "tiger")
        println("first visit:")
        alert()
        var draws = 0
        while (true) {
            val countdown = view(R.id.drawCountLayout).visibility == View.VISIBLE
            val label = (view(R.id.videoRewardText) as TextView).text.toString()
            if (countdown && label != screen.getString(R.string.watch_add_chance)) break
            val coins = UserManager.coins
            val left = (view(R.id.textViewCountLeft) as TextView).text.toString()
            view(R.id.drawBtn).performClick()
            if (countdown) {
                println("no chance left: a video for another")
                waitFor { view(R.id.drawCountLayout).visibility != View.VISIBLE || (view(R.id.videoRewardText) as TextView).text.toString() != label }
                continue
            }
            draws++
            println("draw $draws:")
            alert(ensure = draws == 1)
            if (draws == 1) alert()
            waitFor { view(R.id.drawBtn).isEnabled && (view(R.id.textViewCountLeft) as TextView).text.toString() != left }
            println("   coins ${UserManager.coins - coins}, ${(view(R.id.textViewCountLeft) as TextView).text}")
            if (draws == 5) boxes()
            if (draws == 6) {
                ShadowToast.reset()
                view(R.id.box1).performClick()
                println("box 1 tapped again: toast ${ShadowToast.getTextOfLatestToast()}")
            }
        }
        show(screen, "tiger-countdown")
        val ticker = view(R.id.textSwicher) as VerticalScrollTextView
        val before = (ticker.currentView as TextView).text
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3500))
        println("winners ticker: \"$before\" then \"${(ticker.currentView as TextView).text}\"")
        println("express ad: ${texts(view(R.id.adContainer))}")
        view(R.id.scrollDownTip).performClick()
        val root = screen.window.decorView
        val frame = Canvas(Bitmap.createBitmap(root.width, root.height, Bitmap.Config.ARGB_8888))
        repeat(40) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20))
            root.draw(frame)
        }
        println("scroll-down tip tapped: scrolled down to ${(view(R.id.slotscrollView) as NestedScrollView).scrollY}")
        show(screen, "tiger-boxes")
        println("coins in all: ${UserManager.coins}")
    }

    private fun boxes() {
        println("box 1 ready, tapped:")
        view(R.id.box1).performClick()
        alert()
        view(R.id.box2).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        println("box 2 not ready, tapped: ${if (ShadowDialog.getLatestDialog() === lastDialog) "nothing" else "an alert"}")
    }
}
