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
