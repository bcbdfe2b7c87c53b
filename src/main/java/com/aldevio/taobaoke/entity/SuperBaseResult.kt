/*
 * Adds refresh bookkeeping to BaseResult.
 */
package com.aldevio.taobaoke.entity

import com.raltevex.network.entity.BaseResult

class SuperBaseResult<T> : BaseResult<T>() {
    var isRefresh: Boolean = false

    var lastRefresh = 0L

    // 30 days in milliseconds
    var refreshInterval = 30L * 24 * 60 * 60 * 1000

    /**
     * True once refreshInterval has passed since lastRefresh; with lastRefresh still 0 it is true
     * at once.
     */
    fun isNeedRefresh() = System.currentTimeMillis() - lastRefresh >= refreshInterval
}
