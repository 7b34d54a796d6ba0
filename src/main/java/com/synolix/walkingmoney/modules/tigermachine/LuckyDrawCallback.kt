package com.synolix.walkingmoney.modules.tigermachine

import android.widget.Toast
import com.synolix.walkingmoney.network.CustomCallback
import org.json.JSONObject

/** The draw's answer: the prize drawn, its coins and whether doubling is offered, which are then claimed. */
class LuckyDrawCallback(private val fragment: TigerMachineFragment, tag: String) : CustomCallback(tag) {
    override fun onResponseSucceed(data: Any) {
        val prize = data as? JSONObject ?: return
        fragment.fetchcoins(prize.optInt("lotteryitemid"), prize.optInt("endouble"), 0, prize.optInt("coins"))
    }

    override fun onErrorMsg(msg: String, code: Int) {
        super.onErrorMsg(msg, code)
        Toast.makeText(fragment.context, msg, Toast.LENGTH_SHORT).show()
        fragment.requestTigerInfo()
    }
}
