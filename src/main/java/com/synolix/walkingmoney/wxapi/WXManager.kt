/*
 * Binds the account to WeChat and shares the invite through it. Binding gets an auth code from
 * WeChat and sends it to the server. On success it tells the user and asks each HomeFragment among
 * the activity's top-level fragments to fetch its tasks again.
 */
package com.synolix.walkingmoney.wxapi

import android.app.Activity
import android.widget.Toast
import androidx.fragment.app.FragmentActivity
import com.synolix.walkingmoney.R
import com.synolix.walkingmoney.common.UserManager
import com.synolix.walkingmoney.modules.home.HomeFragment
import com.synolix.walkingmoney.network.CustomCallback
import com.synolix.walkingmoney.network.NetworkManager
import com.synolix.walkingmoney.network.UserRequest
import com.tencent.mm.opensdk.WXApi

object WXManager {
    private const val APP_ID = "YOUR_WX_APP_ID"

    /** Has WeChat authorise the app and binds the account; the home tasks are then fetched again. */
    fun tryToBind(activity: Activity) {
        WXApi(activity, APP_ID).sendAuthReq { code ->
            NetworkManager.retrofit.create(UserRequest::class.java).bindWx(UserManager.authorization, code)
                .enqueue(object : CustomCallback("bindWx") {
                    override fun onResponseSucceed(data: Any) {
                        // Only a FragmentActivity is searched, and only its top-level fragments.
                        // For any other activity, or when no HomeFragment is attached, the toast
                        // is the only effect.
                        Toast.makeText(activity, R.string.bind_success, Toast.LENGTH_SHORT).show()
                        (activity as? FragmentActivity)?.supportFragmentManager?.fragments
                            ?.filterIsInstance<HomeFragment>()?.forEach { it.requestTaskInfo() }
                    }

                    // Shows the server's msg, or the HTTP status text when the answer was not
                    // readable JSON.
                    override fun onErrorMsg(msg: String, code: Int) {
                        super.onErrorMsg(msg, code)
                        Toast.makeText(activity, msg, Toast.LENGTH_SHORT).show()
                    }
                })
        }
    }

    /** Sends the invite to a WeChat chat; true once it was sent. */
    fun invite(activity: Activity): Boolean = WXApi(activity, APP_ID).shareText(activity.getString(R.string.invite_message))
}
