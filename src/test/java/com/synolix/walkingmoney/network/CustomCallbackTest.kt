/*
 * Checks how the two callback classes sort an answer into success, error or no data. Each test
 * serves canned bodies, sends one Retrofit call per body through fetch(), and compares the events
 * the callback recorded. CustomCallback passes an empty list on as data, while CustomNewCallback
 * sends empty or missing data to onNoData. In the cases tested, a non-zero code, a body that is
 * not JSON and a failed connection each reach onErrorMsg.
 */
package com.synolix.walkingmoney.network

import com.synolix.walkingmoney.answeringServer
import com.synolix.walkingmoney.waitFor
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class CustomCallbackTest {

    /** What a callback was told, in order. */
    private val events = mutableListOf<String>()

    /**
     * Notes the event count, sends the call and waits until the callback adds an event. This way
     * one fetch uses up one answer before the next starts.
     */
    private fun fetch(callback: CustomCallback) {
        val count = events.size
        // The withdraw history call only carries the callback; what is checked is how the served
        // body is sorted.
        NetworkManager.retrofit.create(WithdrawRequest::class.java).getWithdrawHistory("token").enqueue(callback)
        waitFor { events.size > count }
    }

    private fun custom() = object : CustomCallback("test") {
        override fun onResponseSucceed(data: Any) { events.add("succeed $data") }
        override fun onErrorMsg(msg: String, code: Int) { events.add("error $code $msg") }
    }

    /**
     * Adds onNoData, which CustomCallback lacks.
     */
    private fun customNew() = object : CustomNewCallback("test") {
        override fun onResponseSucceed(data: Any) { events.add("succeed $data") }
        override fun onErrorMsg(msg: String, code: Int) { events.add("error $code $msg") }
        override fun onNoData() { events.add("no data") }
    }

    @Test
    fun successHandsOnTheData() {
        val server = answeringServer("""{"code":0,"data":{"coins":5}}""", """{"code":0,"data":[]}""")
        fetch(custom())
        // The data prints as its JSON text, here {"coins":5}.
        assertEquals(listOf("succeed {\"coins\":5}"), events)
        events.clear()
        fetch(custom())
        assertEquals("an empty list is still data for CustomCallback", listOf("succeed []"), events)
        server.shutdown()
    }

    @Test
    fun errorCodeGoesToOnErrorMsg() {
        val server = answeringServer("""{"code":401,"msg":"请先登录"}""", "not json")
        fetch(customNew())
        assertEquals(listOf("error 401 请先登录"), events)
        events.clear()
        // A body that is not JSON reaches onErrorMsg with the HTTP status, 200, and its reason
        // phrase, OK.
        fetch(custom())
        assertEquals(listOf("error 200 OK"), events)
        server.shutdown()
    }

    @Test
    fun emptyDataGoesToOnNoData() {
        val server = answeringServer("""{"code":0,"data":[]}""", """{"code":0,"data":{}}""", """{"code":0}""", """{"code":0,"data":[1]}""")
        // [], {} and an answer with no data field each go to onNoData.
        repeat(3) { fetch(customNew()) }
        assertEquals(listOf("no data", "no data", "no data"), events)
        events.clear()
        fetch(customNew())
        assertEquals(listOf("succeed [1]"), events)
        server.shutdown()
    }

    @Test
    fun networkFailureGoesToOnErrorMsg() {
        val server = answeringServer()
        // The server is shut down before the call, so the connection fails and the error carries
        // NETWORK_ERROR.
        server.shutdown()
        fetch(custom())
        assertTrue(events.single(), events.single().startsWith("error ${CustomCallback.NETWORK_ERROR} "))
    }
}
