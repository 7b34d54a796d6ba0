/*
 * Shows the invite-code screen and sends the typed code to the server. On success a toast confirms
 * it and the screen closes. On error the screen stays open and shows the message, so the code can
 * be edited and sent again.
 */
package com.synolix.walkingmoney.modules.me

import android.os.Bundle
import android.widget.EditText
import android.widget.Toast
import com.synolix.walkingmoney.BaseActivity
import com.synolix.walkingmoney.R
import com.synolix.walkingmoney.common.UserManager
import com.synolix.walkingmoney.network.CustomCallback
import com.synolix.walkingmoney.network.NetworkManager
import com.synolix.walkingmoney.network.UserRequest

/** Takes a friend's invite code and sends it; the invite-code task can then be claimed. */
class InviteCodeActivity : BaseActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_invite_code)
        setToolbar(getString(R.string.task_list_input_num))
        // The code is read and trimmed only when the button is tapped, so surrounding spaces never
        // reach the server. An empty field is still sent, as an empty code.
        findViewById<android.view.View>(R.id.submitButton).setOnClickListener {
            val code = findViewById<EditText>(R.id.inviteCodeEditText).text.toString().trim()
            NetworkManager.retrofit.create(UserRequest::class.java).submitInviteCode(UserManager.authorization, code)
                .enqueue(object : CustomCallback("inviteCode") {
                    override fun onResponseSucceed(data: Any) {
                        Toast.makeText(this@InviteCodeActivity, R.string.invite_code_sent, Toast.LENGTH_SHORT).show()
                        finish()
                    }

                    // super logs the code and message first. msg is the server's own msg, or the
                    // HTTP status text when the answer was not readable JSON.
                    override fun onErrorMsg(msg: String, code: Int) {
                        super.onErrorMsg(msg, code)
                        Toast.makeText(this@InviteCodeActivity, msg, Toast.LENGTH_SHORT).show()
                    }
                })
        }
    }
}
