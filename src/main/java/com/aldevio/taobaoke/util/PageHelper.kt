/*
 * Tracks the page number for one list: currentPage starts one below startPage, and only nextPage
 * and refresh change it.
 */
package com.aldevio.taobaoke.util

/**
 * description: 分页。每读一次nextPage就翻到下一页，refresh()回到起始页之前，
 * 所以请求的结果里currentPage == startPage就是第一页
 */
class PageHelper<T> private constructor() {

    val startPage = 1

    var currentPage = startPage - 1
        private set

    var pageSize = 20
        private set

    val nextPage: Int
        get() = ++currentPage

    fun refresh() {
        currentPage = startPage - 1
    }

    fun setPageSize(pageSize: Int) {
        this.pageSize = pageSize
    }

    companion object {
        /**
         * 每个列表一个新的PageHelper
         */
        fun <T> getInstance() = PageHelper<T>()
    }
}
