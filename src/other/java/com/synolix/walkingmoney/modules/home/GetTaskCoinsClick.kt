/*
 * Click action that claims the task's coins, passing 0 where the double button passes 1.
 */
package com.synolix.walkingmoney.modules.home

internal class GetTaskCoinsClick(private val outer: ViewCreatedClickListener, private val task: Task) : () -> Unit{
    override fun invoke() {
        outer.homeFragment.getTaskCoins(task, 0)
    }
}
