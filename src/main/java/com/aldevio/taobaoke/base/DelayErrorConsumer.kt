/*
 * Makes an error wait on the calling thread until duration milliseconds have passed since
 * startTime; the throwable is ignored and passes through unchanged.
 */
package com.aldevio.taobaoke.base

import io.reactivex.functions.Consumer

class DelayErrorConsumer(private val startTime: Long, private val duration: Long) : Consumer<Throwable> {
    override fun accept(throwable: Throwable) {
        // 保证从startTime起至少经过duration毫秒
        val elapsed = System.currentTimeMillis() - startTime
        if (elapsed < duration) {
            Thread.sleep(duration - elapsed)
        }
    }
}
