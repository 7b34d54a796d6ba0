/*
 * Tests PhoneNumOperationActivity in its login and bind modes, plus its error and validation
 * paths. `submit` starts the screen with a given intent, types a number and presses confirm.
 * `loginIntent` takes the intent that ToLoginManager starts from `main`. `main` is built when the
 * test instance is created, so its startup requests happen before the test's server exists. Each
 * test shuts its own server at the end.
 */
package com.synolix.walkingmoney.modules.login

import android.content.Intent
import android.widget.Button
import android.widget.EditText
import com.synolix.walkingmoney.MainActivity
import com.synolix.walkingmoney.R
import com.synolix.walkingmoney.answeringServer
import com.synolix.walkingmoney.common.ToLoginManager
import com.synolix.walkingmoney.common.UserManager
import com.synolix.walkingmoney.waitFor
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class PhoneNumOperationActivityTest {

    /**
     * Returns the screen so callers can wait for it to finish or check that it stays open.
     */
    private fun submit(intent: Intent, phone: String): PhoneNumOperationActivity {
        val activity = Robolectric.buildActivity(PhoneNumOperationActivity::class.java, intent).setup().get()
        activity.findViewById<EditText>(R.id.phoneEditText).setText(phone)
        activity.findViewById<Button>(R.id.confirmButton).performClick()
        return activity
    }

    /** The main screen, opened before the test's server answers, so that its own requests don't take them. */
    private val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()

    private fun loginIntent(): Intent {
        ToLoginManager.startLoginActivity(main)
        // Uses the intent the app itself starts, rather than building one by hand.
        return shadowOf(main).nextStartedActivity
    }

    @Test
    fun loginByPhoneNumberSignsIn() {
        // A single successful login answer carrying a token, a phone number and 120 coins.
        val server = answeringServer("""{"code":0,"msg":"success","data":{"authorization":"token-1","phone":"13800000001","coins":120}}""")
        val activity = submit(loginIntent(), "13800000001")
        waitFor { activity.isFinishing }
        val request = server.takeRequest()
        assertEquals("/user/login", request.path)
        // The login body is a plain form holding only the typed number.
        assertEquals("phone=13800000001", request.body.readUtf8())
        assertTrue(UserManager.isLogin)
        assertEquals("token-1", UserManager.authorization)
        assertEquals(120, UserManager.coins)
        assertEquals("登录成功", ShadowToast.getTextOfLatestToast())
        server.shutdown()
    }

    @Test
    fun bindModeBindsTheNumberForTheSignedInUser() {
        // Two answers: the login first, then the bind.
        val server = answeringServer(
            """{"code":0,"data":{"authorization":"token-1","phone":"13800000001","coins":0}}""",
            """{"code":0,"data":{"authorization":"token-1","phone":"13800000002","coins":0}}""")
        val login = submit(loginIntent(), "13800000001")
        waitFor { login.isFinishing }
        // Takes the login request, so the next take is the bind request.
        server.takeRequest()
        // Copies the login intent and adds the bind flag, which switches the same screen to
        // binding.
        val bind = Intent(loginIntent()).putExtra(PhoneNumOperationActivity.EXTRA_BIND_PHONE_NUM, true)
        val activity = submit(bind, "13800000002")
        waitFor { activity.isFinishing }
        val request = server.takeRequest()
        assertEquals("/user/bindPhone", request.path)
        // The bind request carries the token received from the login.
        assertEquals("token-1", request.getHeader("Authorization"))
        assertEquals("phone=13800000002", request.body.readUtf8())
        assertEquals("绑定成功", ShadowToast.getTextOfLatestToast())
        server.shutdown()
    }

    @Test
    fun serverErrorIsShownAndTheScreenStays() {
        // A nonzero code with a message: the screen shows the message and stays open.
        val server = answeringServer("""{"code":1001,"msg":"该手机号已绑定其他账号"}""")
        val activity = submit(loginIntent(), "13800000001")
        // The reply arrives asynchronously, so the test waits for the toast.
        waitFor { ShadowToast.getLatestToast() != null }
        assertEquals("该手机号已绑定其他账号", ShadowToast.getTextOfLatestToast())
        assertFalse(activity.isFinishing)
        assertFalse(UserManager.isLogin)
        server.shutdown()
    }

    @Test
    fun malformedNumberSendsNothing() {
        val server = answeringServer()
        // Seven digits are rejected on the device before any request is sent.
        val activity = submit(loginIntent(), "1380000")
        assertEquals("请输入正确的手机号", ShadowToast.getTextOfLatestToast())
        assertEquals(0, server.requestCount)
        assertFalse(activity.isFinishing)
        server.shutdown()
    }
}
