package com.aldevio.taobaoke

import com.aldevio.taobaoke.backend.BackendServer
import org.junit.runners.model.FrameworkMethod
import org.robolectric.RobolectricTestRunner
import org.robolectric.internal.AndroidSandbox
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
        // as a phone does, the manifest's content providers are created with the app (utilcode's hands it the app)
        (sandbox as AndroidSandbox).testEnvironment.let {
            it.javaClass.getMethod("setInstallContentProviders", Boolean::class.javaPrimitiveType).invoke(it, true)
        }
        // and each test's app is a new process to BasePopup, which otherwise keeps the first app it was handed
        sandbox.bootstrappedClass<Any>(Class.forName("razerdp.basepopup.BasePopupSDK"))
            .getDeclaredField("mApplicationContext").apply { isAccessible = true }.set(null, null)
        super.beforeTest(sandbox, method, bootstrappedMethod)
    }
}
