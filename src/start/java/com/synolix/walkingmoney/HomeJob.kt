package com.synolix.walkingmoney

import android.app.Activity
import android.app.Dialog
import android.content.Intent
import android.hardware.Sensor
import android.os.Looper
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.cmcm.cmgame.CmGameSdk
import com.iBookStar.views.YmConfig
import com.synolix.walkingmoney.common.UserManager
import com.synolix.walkingmoney.modules.home.HomeFragment
import com.synolix.walkingmoney.walk.WalkManager
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.SensorEventBuilder
import org.robolectric.shadows.ShadowSensor
import org.robolectric.shadows.ShadowToast
import java.time.Duration

/** The launcher's "home" job: every task, slot and entry of the home screen, tapped as a user would. */
class HomeJob(private val controller: ActivityController<MainActivity>) {
    private val main = controller.get()
    private var lastDialog: Dialog? = null

    /** Lets the answers come in, then tells what the tap brought: toast, alert, screen, coins. */
    private fun settle(label: String): Intent? {
        repeat(40) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(10)
        }
        val said = mutableListOf<String>()
        ShadowToast.getTextOfLatestToast()?.let { said += "toast \"$it\"" }
        ShadowToast.reset()
        val dialog = ShadowDialog.getLatestDialog()
        if (dialog != null && dialog !== lastDialog && dialog.isShowing) {
            lastDialog = dialog
            said += "alert ${texts(dialog.window!!.decorView)}"
        }
        val started = shadowOf(main).nextStartedActivity
        started?.let { said += "opens ${it.component?.shortClassName}" }
        println("$label: ${said.joinToString(", ")}; coins ${UserManager.coins}")
        return started
    }

    private fun press(ensure: Boolean) {
        lastDialog!!.findViewById<Button>(if (ensure) R.id.ensureButton else R.id.cancelButton).performClick()
        shadowOf(Looper.getMainLooper()).idle()
    }

    private fun tap(code: String, label: String = code): Intent? {
        val recycler = main.findViewById<RecyclerView>(R.id.taskRecyclerView)
        val position = HomeFragment.taskList.indexOfFirst { it.code == code }
        recycler.scrollToPosition(position)
        shadowOf(Looper.getMainLooper()).idle()
        recycler.findViewHolderForAdapterPosition(position)!!.itemView.performClick()
        return settle(label)
    }

    private fun slot(slot: Int) = main.findViewById<View>(R.id.activityRowOne).let {
        (if (slot < 5) it else main.findViewById(R.id.activityRowTwo)) as android.view.ViewGroup
    }.getChildAt(slot % 5).performClick()

    /** Back on the home screen: it fetches its tasks again. */
    private fun back() {
        controller.pause().resume()
        settle("back home")
    }

    private fun steps(total: Int) {
        WalkManager.onSensorChanged(SensorEventBuilder.newBuilder(ShadowSensor.newInstance(Sensor.TYPE_STEP_COUNTER), floatArrayOf(total.toFloat())).build())
    }

    /** Opens [intent]'s screen, lets [fill] use it, and comes back. */
    private fun <T : Activity> screen(intent: Intent, type: Class<T>, fill: (T) -> Unit) {
        fill(Robolectric.buildActivity(type, intent).setup().get())
        settle("   sent")
        back()
    }

    private fun phone(intent: Intent, number: String) = screen(intent, com.synolix.walkingmoney.modules.login.PhoneNumOperationActivity::class.java) {
        it.findViewById<EditText>(R.id.phoneEditText).setText(number)
        it.findViewById<View>(R.id.confirmButton).performClick()
    }

    fun run() {
        settle("home")
        phone(tap("BDSJH", "bind phone while signed out (needlogin)")!!, "13800000011")
        steps(10000)
        steps(11999)
        tap("ZLDD2000B", "2000 steps with 1999")
        steps(12000)
        tap("ZLDD2000B", "2000 steps with 2000")
        press(ensure = true)
        settle("   doubled through a reward video")
        tap("KSPZJB", "watch video, first time (tt)")
        press(ensure = false)
        Thread.sleep(30_500)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(31))
        back()
        println("   videos today: ${main.findViewById<TextView>(R.id.redWithdrawInfo).text}")
        tap("KSPZJB", "watch video, second time (manager)")
        press(ensure = false)
        tap("XRHB", "new-user red packet")
        press(ensure = false)
        phone(tap("BDSJH", "bind phone")!!, "13800000012")
        tap("BDSJH", "bind phone, bound")
        press(ensure = false)
        tap("BDWXH", "bind WeChat")
        tap("BDWXH", "bind WeChat, bound")
        press(ensure = false)
        screen(tap("SRHYYQM", "friend's invite code")!!, com.synolix.walkingmoney.modules.me.InviteCodeActivity::class.java) {
            it.findViewById<EditText>(R.id.inviteCodeEditText).setText("654321")
            it.findViewById<View>(R.id.submitButton).performClick()
        }
        tap("SRHYYQM", "friend's invite code, sent")
        press(ensure = false)
        tap("FXHYZJB", "share")
        press(ensure = true)
        settle("   shared")
        press(ensure = false)
        tap("YQHY", "invite")
        press(ensure = true)
        settle("   invited")
        tap("XZZLLQ", "download")
        press(ensure = true)
        settle("   claimed")
        press(ensure = false)
        tap("KXSZJB", "novel")
        println("   reader opened ${YmConfig.readerOpened} time(s)")
        for (code in listOf("WYXZJB", "XYDCJ", "LHJ", "BYDJS", "DBSJL")) tap(code)
        for (label in listOf("slot 0, check-in", "slot 0 again, doubled through a reward video", "slot 0 a third time")) {
            slot(0)
            settle(label)
            if (lastDialog?.isShowing == true) press(ensure = false)
        }
        for (i in 1..7) {
            slot(i)
            settle("slot $i")
        }
        for (i in 8..9) {
            slot(i)
            println("slot $i: H5 game started: ${CmGameSdk.runningGame}")
        }
        main.findViewById<View>(R.id.stepCoinButton).performClick()
        settle("step coins")
        press(ensure = false)
        main.findViewById<View>(R.id.stepCoinButton).performClick()
        settle("step coins again")
        val redCheck = main.findViewById<View>(R.id.redCheckLayout)
        val redInfo = main.findViewById<TextView>(R.id.redWithdrawInfo)
        while (redInfo.text.toString() != main.getString(R.string.check_today_finish)) {
            redCheck.performClick()
            settle("red check-in tapped")
            println("   ${redInfo.text}")
        }
        show(main, "home-end")
    }
}
