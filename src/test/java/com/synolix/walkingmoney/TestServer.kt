package com.synolix.walkingmoney

import com.synolix.walkingmoney.network.NetworkManager
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer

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
