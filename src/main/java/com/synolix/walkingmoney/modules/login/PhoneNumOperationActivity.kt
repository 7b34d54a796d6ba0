/*
 * One screen serves two flows chosen by the EXTRA_BIND_PHONE_NUM extra, and the title, button
 * text, request and result handling all follow that flag. The confirm button checks the number
 * locally, then sends either login(phone) or bindPhone with the stored authorization. Only a
 * sign-in stores anything, through UserManager.login. Both flows close the screen on success and
 * show the server message on error.
 */
package com.synolix.walkingmoney.modules.login

import android.os.Bundle
import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import android.widget.Toast
import com.synolix.walkingmoney.BaseActivity
import com.synolix.walkingmoney.R
import com.synolix.walkingmoney.common.UserManager
import com.synolix.walkingmoney.network.CustomCallback
import com.synolix.walkingmoney.network.NetworkManager
import com.synolix.walkingmoney.network.UserRequest
import org.json.JSONObject

/**
 * Signs in with a phone number; with EXTRA_BIND_PHONE_NUM true it binds the number to the
 * signed-in user instead.
 */
class PhoneNumOperationActivity : BaseActivity() {

    companion object {
        const val EXTRA_BIND_PHONE_NUM = "EXTRA_BIND_PHONE_NUM"
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_phone_num_operation)
        // A missing extra means sign-in.
        val bindMode = intent.getBooleanExtra(EXTRA_BIND_PHONE_NUM, false)
        findViewById<TextView>(R.id.titleTextView).setText(if (bindMode) R.string.bind_phone_title else R.string.login_title)
        val confirmButton = findViewById<Button>(R.id.confirmButton)
        confirmButton.setText(if (bindMode) R.string.bind else R.string.login)
        confirmButton.setOnClickListener {
            val phone = findViewById<EditText>(R.id.phoneEditText).text.toString().trim()
            // Accepts exactly 11 digits after trimming: an 11-digit number with spaces around it
            // passes, while a 10-digit number or one with a leading plus sign does not.
            if (phone.length != 11 || !phone.all { it.isDigit() }) {
                Toast.makeText(this, R.string.phone_invalid, Toast.LENGTH_SHORT).show()
                return@setOnClickListener
            }
            val request = NetworkManager.retrofit.create(UserRequest::class.java)
            // Binding needs the signed-in user's authorization; sign-in sends the phone number
            // alone.
            val call = if (bindMode) request.bindPhone(UserManager.authorization, phone) else request.login(phone)
            call.enqueue(object : CustomCallback(if (bindMode) "bindPhone" else "login") {
                override fun onResponseSucceed(data: Any) {
                    if (bindMode) {
                        Toast.makeText(this@PhoneNumOperationActivity, R.string.bind_success, Toast.LENGTH_SHORT).show()
                    } else {
                        // The login response must be a JSONObject, or this cast throws.
                        UserManager.login(data as JSONObject)
                        Toast.makeText(this@PhoneNumOperationActivity, R.string.login_success, Toast.LENGTH_SHORT).show()
                    }
                    // Closes the screen in both modes once the server accepts.
                    finish()
                }

                override fun onErrorMsg(msg: String, code: Int) {
                    super.onErrorMsg(msg, code)
                    Toast.makeText(this@PhoneNumOperationActivity, msg, Toast.LENGTH_SHORT).show()
                }
            })
        }
    }
}
