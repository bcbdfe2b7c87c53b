/*
 * Runs the app's NetworkApi, configured with LifeNetworkRequestInfo, against a JDK HttpServer on a
 * free local port. The server answers every request with the status and body that the test set
 * just before the call, and it records the two request headers under test in arrival order. Each
 * request goes through SmsCodeErrorMapper via onErrorReturn, so both failures and successes come
 * back as a BaseResult whose code and message are asserted. setUp attaches the application context
 * and initialises MMKV before it builds the API, and tearDown stops the server.
 */
package com.aldevio.taobaoke.http

import android.content.Context
import android.net.ConnectivityManager
import com.aldevio.taobaoke.model.UsualApi
import com.aldevio.taobaoke.presenter.usual.SmsCodeErrorMapper
import com.aldevio.taobaoke.util.SavedData
import com.raltevex.network.NetworkApi
import com.raltevex.network.NetworkContextWrapper
import com.tencent.mmkv.MMKV
import com.raltevex.network.entity.BaseResult
import com.sun.net.httpserver.HttpServer
import io.reactivex.Observable
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import com.aldevio.taobaoke.AppTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import java.net.InetSocketAddress
import java.net.SocketTimeoutException

/**
 * The network layer against a local server: the app's NetworkApi with LifeNetworkRequestInfo, the
 * UsualApi service and the SMS screen's error mapper.
 */
@RunWith(AppTestRunner::class)
@Config(application = android.app.Application::class)
class NetworkTest {

    private lateinit var server: HttpServer
    private var status = 200
    /**
     * The handler reads status and body on the server's thread at the moment it replies, so the
     * test changes them between calls rather than per route.
     */
    private var body = ""
    /**
     * Each entry maps a header name to its first value, or to null when the request did not carry
     * that header.
     */
    private val headers = mutableListOf<Map<String, String?>>()

    private lateinit var api: UsualApi

    @Before
    fun setUp() {
        NetworkContextWrapper.attachContext(RuntimeEnvironment.getApplication())
        MMKV.initialize(RuntimeEnvironment.getApplication())
        // Port 0 lets the system pick a free port, and a backlog of 0 takes the system default.
        server = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0)
        // Headers are recorded before the reply is sent, so by the time blockingFirst returns, the
        // entry for that request is already in the list.
        server.createContext("/") { exchange ->
            headers += listOf("XX-Device-Type", "XX-Token").associateWith { exchange.requestHeaders.getFirst(it) }
            val bytes = body.toByteArray()
            exchange.sendResponseHeaders(status, bytes.size.toLong())
            exchange.responseBody.use { it.write(bytes) }
        }
        server.start()
        api = object : NetworkApi("http://127.0.0.1:${server.address.port}/") {
            // An empty body here means requests are not logged.
            override fun logHttpRequestContent(string: String) {}
        }.apply { setNetworkRequestInfo(LifeNetworkRequestInfo()) }.get(UsualApi::class.java)
    }

    @After
    fun tearDown() {
        server.stop(0)
    }

    /**
     * onErrorReturn turns any error into a result, so blockingFirst returns the mapped failure
     * instead of throwing.
     */
    private fun requestSmsCode(): BaseResult<String> =
        api.getSmsCodeData("13800000000").onErrorReturn(SmsCodeErrorMapper).blockingFirst()

    @Test
    fun failuresReachTheScreenAsResults() {
        status = 500
        body = "error"
        // Status 500 and status 400 both map to the same server error code and message.
        assertEquals(BaseResult.SERVER_ERROR_CODE to "服务器开小差啦~", requestSmsCode().let { it.code to it.msg })
        status = 400
        assertEquals(BaseResult.SERVER_ERROR_CODE to "服务器开小差啦~", requestSmsCode().let { it.code to it.msg })

        status = 200
        body = "<html>gateway</html>"
        // A 200 response with an HTML body fails JSON parsing and maps to the local error code.
        assertEquals(BaseResult.LOCAL_ERROR_CODE to "数据解析失败~", requestSmsCode().let { it.code to it.msg })

        // A timeout is fed to the mapper directly as an error, without going through the server.
        val timedOut = Observable.error<BaseResult<String>>(SocketTimeoutException())
            .onErrorReturn(SmsCodeErrorMapper).blockingFirst()
        assertEquals(BaseResult.SERVER_ERROR_CODE to "连接超时~", timedOut.code to timedOut.msg)

        val connectivity = RuntimeEnvironment.getApplication()
            .getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        // With no active network and the server stopped, the request fails and the mapper reports
        // the network error code.
        shadowOf(connectivity).setActiveNetworkInfo(null)
        server.stop(0)
        assertEquals(BaseResult.NETWORK_ERROR_CODE to "网络异常，请检查网络设置`", requestSmsCode().let { it.code to it.msg })
    }

    @Test
    fun headersCarryDeviceTypeAndTokenOnlyWhenLoggedIn() {
        body = "{\"code\":1,\"msg\":\"ok\",\"data\":\"sent\"}"
        // Three requests are made: without a token, with "token-1", and without a token again,
        // which gives entries 0, 1 and 2 of the headers list.
        SavedData.instance.token = ""
        requestSmsCode()
        SavedData.instance.token = "token-1"
        assertEquals(1, requestSmsCode().code)
        SavedData.instance.token = ""
        requestSmsCode()

        assertEquals("android", headers[0]["XX-Device-Type"])
        assertNull(headers[0]["XX-Token"])
        // Only the logged-in request carries the token, and it still sends the device type
        // alongside.
        assertEquals(mapOf("XX-Device-Type" to "android", "XX-Token" to "token-1"), headers[1])
        // Clearing the token stops the header again; an earlier token does not stick.
        assertNull(headers[2]["XX-Token"])
    }
}
