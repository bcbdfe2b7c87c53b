/*
 * Parameter map for requests. put and remove return the same HttpRequest, so parameters can be
 * chained, and the secondary constructor fills the paging keys for list adapters.
 */
package com.aldevio.taobaoke.http

import com.aldevio.taobaoke.util.PageHelper
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.module.LoadMoreModule

class HttpRequest() : HashMap<String, Any?>() {
    companion object {
        const val PAGE_KEY = "page"
        const val PAGE_SIZE_KEY = "page_size"
    }

    constructor(adapter: BaseQuickAdapter<*, *>, pageHelper: PageHelper<*>?) : this() {
        // Paging keys are added only for adapters with load-more support. Without a PageHelper,
        // page and page_size both default to 1, and "limit" copies the page_size value.
        if (adapter is LoadMoreModule) {
            put(PAGE_KEY, pageHelper?.nextPage ?: 1)
            put(PAGE_SIZE_KEY, pageHelper?.pageSize ?: 1)
            put("limit",get(PAGE_SIZE_KEY))
        }
    }

    // returns this request so calls can be chained
    override fun put(key: String, value: Any?): HttpRequest {
        super.put(key, value)
        return this
    }

    // returns this request so calls can be chained
    override fun remove(key: String): HttpRequest {
        super.remove(key)
        return this
    }
}
