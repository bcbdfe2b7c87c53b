/*
 * Blocks the calling thread until at least duration milliseconds have passed since startTime; the
 * result itself is neither read nor changed.
 */
package com.aldevio.taobaoke.base

import com.raltevex.network.entity.BaseResult
import io.reactivex.functions.Consumer

class DelayConsumer(private val startTime: Long, private val duration: Long) : Consumer<BaseResult<*>> {
    override fun accept(result: BaseResult<*>) {
        // 保证从startTime起至少经过duration毫秒
        val elapsed = System.currentTimeMillis() - startTime
        // Example: startTime 1000, duration 500 and now 1200 give elapsed 200, so the thread
        // sleeps 300 ms; when elapsed is 500 or more there is no sleep.
        if (elapsed < duration) {
            Thread.sleep(duration - elapsed)
        }
    }
}
