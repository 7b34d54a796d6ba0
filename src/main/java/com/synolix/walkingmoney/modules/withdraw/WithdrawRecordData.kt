/*
 * One row of the withdrawal history, every field kept as text.
 */
package com.synolix.walkingmoney.modules.withdraw

data class WithdrawRecordData(val title: String, val date: String, val money: String, val operation: String)
