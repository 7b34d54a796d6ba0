/*
 * Retry click that repeats the GetTaskCoinsClick claim, also passing 0 rather than 1.
 */
package com.synolix.walkingmoney.modules.home

internal class GetTaskCoinsRetryClick(private val outer: ViewCreatedClickListener, private val task: Task) : () -> Unit{
    override fun invoke() {
        outer.homeFragment.getTaskCoins(task, 0)
    }
}
