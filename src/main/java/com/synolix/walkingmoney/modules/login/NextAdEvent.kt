package com.synolix.walkingmoney.modules.login

/** Posted on the EventBus with the adid chosen next: type 1 reward video, 0 full-screen video. */
data class NextAdEvent(val type: Int, val adid: String)
