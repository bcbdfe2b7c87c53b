package com.aldevio.taobaoke.entity

/**
 * description :所示请求列表的封装plus
 */
class PageWrapperEntity<T> (
        var total: Int = 1,
        var per_page: Int = 1,
        var current_page: Int = 1,
        var last_page: Int = 1,
        var data: List<T>?
)
