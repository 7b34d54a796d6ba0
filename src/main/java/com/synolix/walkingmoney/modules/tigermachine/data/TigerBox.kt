package com.synolix.walkingmoney.modules.tigermachine.data

/** A box that opens after [number] draws a day and holds as many coins; status 1 ready, 2 opened, 3 not yet. */
data class TigerBox(val lotteryId: Int, val number: Int, val status: Int)
