package com.aldevio.taobaoke

import android.os.Looper
import com.aldevio.taobaoke.backend.BackendServer
import com.bumptech.glide.Glide
import io.reactivex.plugins.RxJavaPlugins
import io.reactivex.schedulers.Schedulers
import org.junit.runners.model.FrameworkMethod
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.internal.AndroidSandbox
import org.robolectric.internal.bytecode.Sandbox
import java.lang.reflect.Method
import java.util.concurrent.Executors
import java.util.concurrent.atomic.AtomicInteger

/**
 * Robolectric with the backend stand-in: in each sandbox the server starts before the app is created, and the app's
 * base URL setting points at it. A test ends only once the app's background work is over (see [BackgroundWork]), so
 * none of it reaches the main thread after Robolectric has torn that test's app down.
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
        sandbox.bootstrappedClass<Any>(BackgroundWork::class.java).getMethod("count").invoke(null)
        super.beforeTest(sandbox, method, bootstrappedMethod)
    }

    override fun afterTest(method: FrameworkMethod, bootstrappedMethod: Method) {
        bootstrappedMethod.declaringClass.classLoader.loadClass(BackgroundWork::class.java.name).getMethod("await").invoke(null)
        super.afterTest(method, bootstrappedMethod)
    }
}

/**
 * The work the app hands to other threads, whose answers come back on the main thread: its requests on RxJava's io
 * scheduler (some hold their answer for a while), its timers on the computation scheduler (the SMS countdowns tick
 * for 60 s, until their screen is destroyed) and Glide's image loads. Loaded in each sandbox.
 */
object BackgroundWork {
    private val running = AtomicInteger()
    private val threads = Executors.newCachedThreadPool { Thread(it, "io").apply { isDaemon = true } }
    // Schedulers.io() as RxJava's own, but on a pool that counts the work handed to it until that work is done
    private val io = Schedulers.from({ work ->
        running.incrementAndGet()
        threads.execute { try { work.run() } finally { running.decrementAndGet() } }
    }, true)

    @JvmStatic fun count() = RxJavaPlugins.setIoSchedulerHandler { io }

    /** Runs the main looper until every request has answered, then stops the timers and Glide's loads. */
    @JvmStatic fun await() {
        settle()
        Schedulers.computation().run { shutdown(); start() }
        Glide.tearDown()
        settle()
    }

    private fun settle() =
        Jobs.waitFor("the app's requests to end", 30_000) { running.get() == 0 && shadowOf(Looper.getMainLooper()).isIdle }
}
