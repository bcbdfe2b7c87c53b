package com.aldevio.taobaoke

import com.aldevio.taobaoke.backend.BackendServer
import org.junit.runners.model.FrameworkMethod
import org.robolectric.RobolectricTestRunner
import org.robolectric.internal.bytecode.Sandbox
import java.lang.reflect.Method

/**
 * Robolectric with the backend stand-in: in each sandbox the server starts before the app is created, and the app's
 * base URL setting points at it.
 */
class AppTestRunner(testClass: Class<*>) : RobolectricTestRunner(testClass) {

    override fun beforeTest(sandbox: Sandbox, method: FrameworkMethod, bootstrappedMethod: Method) {
        val server = sandbox.bootstrappedClass<Any>(BackendServer::class.java)
        System.setProperty("taobaoke.baseUrl", server.getMethod("start").invoke(server.getField("INSTANCE").get(null)) as String)
        super.beforeTest(sandbox, method, bootstrappedMethod)
    }
}
