// Stand-in for smart_start (com.briralin.android.lib.smart_start.obj), the start-up task library: a task holds its key
// and an Executor, and running the task runs the executor.
package com.briralin.android.lib.smart_start.obj

abstract class AbsTask(val key: String) {

    interface Executor {
        fun execute()
    }

    private var executor: Executor? = null

    fun setExecutor(executor: Executor) {
        this.executor = executor
    }

    open fun run() {
        executor?.execute()
    }
}

/** A task for the application's start, run where it is started. */
abstract class ApplicationCPUTask(key: String) : AbsTask(key)

/** A task whose I/O may wait: run on its own thread. */
abstract class DelayIOTask(key: String) : AbsTask(key) {
    override fun run() {
        Thread({ super.run() }, key).start()
    }
}
