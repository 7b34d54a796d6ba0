// Stand-in for the H5 game SDK: a plain stand-in with only the members the app calls. It keeps
// the game it was asked to start.
package com.cmcm.cmgame

import android.util.Log

object CmGameSdk {
    var runningGame: String? = null
        private set

    fun initCmGameAccount() {}

    fun startH5Game(gameId: String) {
        runningGame = gameId
        Log.i("CmGameSdk", "H5 game started: $gameId")
    }
}
