package com.synolix.walkingmoney.modules.home

/**
 * A home task, read with Gson. status: 0 to do, 1 ready to claim, 2 done; intervaltime: seconds
 * left before it can be done again.
 */
data class Task(
    val title: String,
    val desc: String,
    val coins: Int,
    val code: String,
    val typecode: String,
    val status: Int,
    val intervaltime: Int,
    val buttonText: String?,
    val imageUrl: String?,
    val needlogin: Int
)
