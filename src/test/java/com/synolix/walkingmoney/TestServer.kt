package com.synolix.walkingmoney

import android.os.Looper
import com.synolix.walkingmoney.network.NetworkManager
import okhttp3.OkHttpClient
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import org.robolectric.Shadows.shadowOf

/** A local HTTP server that gives the app [answers] in turn, set as the app's server. */
fun answeringServer(vararg answers: String): MockWebServer {
    val server = MockWebServer()
    answers.forEach { server.enqueue(MockResponse().setBody(it)) }
    server.start()
    System.setProperty(NetworkManager.SERVER_URL_PROPERTY, server.url("/").toString())
    return server
}

/** A local HTTP server that answers each path from [routes] (data only, in the envelope), and records every request. */
fun routingServer(routes: MutableMap<String, String>): MockWebServer {
    val server = MockWebServer()
    server.dispatcher = object : okhttp3.mockwebserver.Dispatcher() {
        override fun dispatch(request: okhttp3.mockwebserver.RecordedRequest) =
            MockResponse().setBody("""{"code":0,"data":${routes[request.path!!.substringBefore('?')] ?: "{}"}}""")
    }
    server.start()
    System.setProperty(NetworkManager.SERVER_URL_PROPERTY, server.url("/").toString())
    return server
}

/** Waits until the server has answered every call made so far, then runs the answers' callbacks. */
fun answerAll() {
    val calls = (NetworkManager.retrofit.callFactory() as OkHttpClient).dispatcher()
    waitFor { calls.runningCallsCount() == 0 }
    shadowOf(Looper.getMainLooper()).idle()
}
