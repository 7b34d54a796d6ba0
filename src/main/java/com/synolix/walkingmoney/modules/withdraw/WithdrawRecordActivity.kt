/*
 * Shows the user's withdrawal history as a list, with an empty-state image and text when there are
 * no entries. onCreate sets up the toolbar and binds the RecyclerView to a WithdrawRecordAdapter
 * over the same withdrawData list this class owns. It then enqueues the history request with
 * UserManager.authorization. On success, each JSON entry is turned into a WithdrawRecordData and
 * appended to that shared list. Visibility then switches between the empty-state views and the
 * list, and the adapter is notified, since appends alone do not redraw rows.
 */
package com.synolix.walkingmoney.modules.withdraw

import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.synolix.walkingmoney.BaseActivity
import com.synolix.walkingmoney.R
import com.synolix.walkingmoney.common.UserManager
import com.synolix.walkingmoney.network.CustomCallback
import com.synolix.walkingmoney.network.NetworkManager
import com.synolix.walkingmoney.network.WithdrawRequest
import org.json.JSONArray

class WithdrawRecordActivity : BaseActivity() {
    /**
     * Passed by reference to the adapter, so rows appear only after the success callback appends
     * to it and calls notifyDataSetChanged.
     */
    private val withdrawData = mutableListOf<WithdrawRecordData>()
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_withdraw_record)
        setSupportActionBar(findViewById(R.id.toolbar))
        supportActionBar?.setDisplayShowTitleEnabled(false)
        findViewById<Toolbar>(R.id.toolbar).setNavigationOnClickListener {
            finish()
        }
        findViewById<TextView>(R.id.toolbarTitle).run {
            text = resources.getString(R.string.withdraw_history)
        }

        findViewById<RecyclerView>(R.id.recyclerView).run {
            layoutManager = LinearLayoutManager(this@WithdrawRecordActivity)
            adapter = WithdrawRecordAdapter(withdrawData)
        }
        // The request runs asynchronously; results arrive only through onResponseSucceed, so the
        // list starts empty.
        NetworkManager.retrofit.create(WithdrawRequest::class.java)
                .getWithdrawHistory(UserManager.authorization).enqueue(object : CustomCallback("withdrawHistory") {
                    override fun onResponseSucceed(data: Any) {
                        // Any payload that is not a JSONArray is ignored, leaving the list and
                        // views exactly as the layout defines them.
                        val jsonArray = data as? JSONArray
                        if (jsonArray != null) {
                            val length = jsonArray.length()
                            for (i in 0 until length) {
                                val time = jsonArray.getJSONObject(i).optString("createdatetime")
                                val money = jsonArray.getJSONObject(i).optString("cash")
                                val status = jsonArray.getJSONObject(i).optString("status")
                                // Only "pass" and "init" get their own labels; any other status,
                                // including a missing one, gets the fallback label.
                                val statusString = when (status) {
                                    "pass" -> "提现成功"
                                    "init" -> "审核中"
                                    else -> "未知"
                                }
                                // Money gets a "+" prefix, e.g. cash "10" becomes "+10", which the
                                // adapter appends directly after the title.
                                withdrawData.add(WithdrawRecordData("微信提现", time, "+" + money, statusString))
                            }
                            // The empty state is decided from the whole list after appending, so
                            // an empty array shows the image and text and hides the list.
                            if (withdrawData.size > 0) {
                                findViewById<ImageView>(R.id.noRecordImageView).visibility = View.GONE
                                findViewById<TextView>(R.id.noRecordTextView).visibility = View.GONE
                                findViewById<RecyclerView>(R.id.recyclerView).visibility = View.VISIBLE
                            } else {
                                findViewById<ImageView>(R.id.noRecordImageView).visibility = View.VISIBLE
                                findViewById<TextView>(R.id.noRecordTextView).visibility = View.VISIBLE
                                findViewById<RecyclerView>(R.id.recyclerView).visibility = View.GONE
                            }
                            (findViewById<RecyclerView>(R.id.recyclerView).adapter as WithdrawRecordAdapter).notifyDataSetChanged()
                        }
                    }
                })

    }
}
