// Stand-in for the novel reader SDK: a plain stand-in with only the member the app calls. It
// counts the times the reader was opened.
package com.iBookStar.views

import android.util.Log

object YmConfig {
    var readerOpened = 0
        private set

    fun openReader() {
        readerOpened++
        Log.i("YmConfig", "reader opened")
    }
}
