package com.aldevio.taobaoke.util

import com.aldevio.taobaoke.http.HttpRequest
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.module.LoadMoreModule
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import com.aldevio.taobaoke.AppTestRunner
import org.robolectric.annotation.Config

/**
 * The page a list asks for, as HttpRequest builds it from the adapter's PageHelper.
 */
@RunWith(AppTestRunner::class)
@Config(application = android.app.Application::class)
class PagingTest {

    private class ListAdapter : BaseQuickAdapter<String, BaseViewHolder>(0), LoadMoreModule {
        val pageHelper = PageHelper.getInstance<String>()
        override fun convert(holder: BaseViewHolder, item: String) {}
    }

    @Test
    fun refreshStartsAgainAndLoadMoreAsksForTheNextPage() {
        val adapter = ListAdapter()
        val first = HttpRequest(adapter, adapter.pageHelper)
        assertEquals(adapter.pageHelper.startPage, first[HttpRequest.PAGE_KEY])
        assertEquals(adapter.pageHelper.startPage, adapter.pageHelper.currentPage)
        assertEquals(2, HttpRequest(adapter, adapter.pageHelper)[HttpRequest.PAGE_KEY])
        assertEquals(3, HttpRequest(adapter, adapter.pageHelper)[HttpRequest.PAGE_KEY])

        adapter.pageHelper.refresh()
        val refreshed = HttpRequest(adapter, adapter.pageHelper)
        assertEquals(1, refreshed[HttpRequest.PAGE_KEY])
        assertEquals(adapter.pageHelper.pageSize, refreshed[HttpRequest.PAGE_SIZE_KEY])
        assertEquals(adapter.pageHelper.startPage, adapter.pageHelper.currentPage)
    }
}
