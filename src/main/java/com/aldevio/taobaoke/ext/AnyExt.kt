/*
 * General extension helpers: safe casting, toasts, log tags, Gson copying and parsing, fragment
 * creation, and paging glue between a SmartRefreshLayout, a BaseQuickAdapter and a LoadingService.
 * The paging helpers form a cycle. setRequestBlock ties refresh and load-more to one request, and
 * each gesture disables the other. When the response arrives, notifyDataSetChanged fills the
 * adapter, and handleResult ends the refresh, re-enables both gestures and picks a page state or a
 * toast from the result code.
 */
package com.aldevio.taobaoke.ext

import android.content.Context
import android.os.Bundle

import androidx.fragment.app.Fragment

import com.aldevio.taobaoke.loading.LoadingService
import com.aldevio.taobaoke.loading.callback.EmptyCallback
import com.aldevio.taobaoke.loading.callback.FailureCallback
import com.aldevio.taobaoke.loading.callback.LocalErrorCallback
import com.aldevio.taobaoke.loading.callback.NetworkErrorCallback
import com.aldevio.taobaoke.loading.callback.ServerErrorCallback
import com.aldevio.taobaoke.recycler.RecyclerViewHolder
import com.aldevio.taobaoke.util.PageHelper
import com.aldevio.taobaoke.util.ToastUtils
import com.raltevex.network.entity.BaseResult
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.module.LoadMoreModule
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.scwang.smart.refresh.layout.SmartRefreshLayout

import kotlin.reflect.full.isSubclassOf

/**
 * Uses the runtime class, so a subclass instance reports the subclass's name.
 */
val Any.TAG: String
    get() = this::class.java.simpleName

/**
 * Returns the receiver as T when its runtime class is T or a subclass of it, and null for a null
 * receiver or any other type, instead of throwing as a plain cast would.
 */
inline fun <reified T : Any> Any?.castOrNull(): T? {
    if (this != null && this::class.isSubclassOf(T::class)) {
        return this as T?
    }
    return null
}

fun Any?.toast(message: String) {
    ToastUtils.shortToast(message)
}

/**
 * The context is not read. The JvmName is needed because the extension above also compiles to
 * toast(Object, String).
 */
@JvmName("toastWith")
fun toast(context: Any?, message: String) {
    ToastUtils.shortToast(message)
}

fun Any?.longToast(message: String) {
    ToastUtils.longToast(message)
}

fun Any?.log(any: Any?) {
    // A null receiver has no class, so the package name serves as the tag.
    val tag = this?.TAG ?: "com.aldevio.taobaoke"
    this.log(tag, any)
}

fun Any?.isNull(): Boolean {
    return this == null
}

/**
 * Renamed on the JVM because this getter, the extension function and the top-level function would
 * all compile to isNull(Object).
 */
@get:JvmName("isNullProperty")
val Any?.isNull: Boolean
    get() = this == null

@JvmName("isNullValue")
fun isNull(any: Any?): Boolean {
    return any == null
}

@JvmName("logOf")
fun log(any: Any?, message: Any?) = any.log(message)

fun Any?.log(tag: String, any: Any?) {
}

/**
 * Round-trips through JSON with the receiver's runtime class, so the copy shares no references
 * with the original; only what Gson serializes survives.
 */
fun <T : Any> T.deepCopy(): T {
    val gson = Gson()
    return gson.fromJson(gson.toJson(this), this::class.java)
}

/**
 * newInstance needs a public no-argument constructor and throws otherwise; the Context receiver is
 * not read, and a null bundle leaves arguments null.
 */
inline fun <reified T : Fragment> Context.newFragment(bundle: Bundle? = null): T {
    val fragmentClass = T::class.java
    val fragment = fragmentClass.newInstance()
    fragment.arguments = bundle
    return fragment as T
}

inline fun <reified T : Fragment> Fragment.newFragment(bundle: Bundle? = null): T {
    val fragmentClass = T::class.java
    val fragment = fragmentClass.newInstance()
    fragment.arguments = bundle
    return fragment as T
}

inline fun <reified T> jsonToT(json: String): T {
    // The anonymous TypeToken subclass captures the reified T, so a generic target such as
    // List<Foo> keeps its element type.
    return Gson().fromJson<T>(json, object : TypeToken<T>() {}.type)
}

inline fun <T> BaseQuickAdapter<T, RecyclerViewHolder>.setRequestBlock(
    srl: SmartRefreshLayout,
    pageHelper: PageHelper<T>?,
    crossinline requestBlock: () -> Unit
) {
    // A refresh turns load-more off and refreshes the pageHelper before the request, so a pending
    // load-more cannot append to a list being replaced.
    srl.setOnRefreshListener {
        if (this@setRequestBlock is LoadMoreModule) {
            this@setRequestBlock.loadMoreModule?.isEnableLoadMore = false
        }
        pageHelper?.refresh()
        requestBlock()
    }
    if (this is LoadMoreModule) {
        // Load-more likewise locks pull-to-refresh until handleResult re-enables it.
        this.loadMoreModule.setOnLoadMoreListener {
            srl.setEnableRefresh(false)
            requestBlock()
        }
    }
}

inline fun <T> BaseQuickAdapter<T, RecyclerViewHolder>.notifyDataSetChanged(
    data: List<T>?,
    pageHelper: PageHelper<*>?
) {
    // Without load-more support or a pageHelper, every call replaces the whole list.
    if (this is LoadMoreModule && pageHelper != null) {
        // The first page replaces the list and scrolls to the top; later pages append, and a null
        // page appends nothing.
        if (pageHelper.currentPage == pageHelper.startPage) {
            this.setList(data)
            this.recyclerView?.scrollToPosition(0)
        } else {
            if (data != null) {
                addData(data)
            } else {
                addData(emptyList<T>())
            }
        }
        when {
            // An empty page ends paging, and so does a short one: with pageSize 20, 12 items call
            // loadMoreEnd, while 20 items call loadMoreComplete and allow another load.
            data.isNullOrEmpty() -> {
                loadMoreModule.loadMoreEnd()
            }
            data.size < pageHelper.pageSize -> {
                //如果不够一页,显示没有更多数据布局
                loadMoreModule.loadMoreEnd()
            }
            else -> {
                loadMoreModule.loadMoreComplete()
            }
        }
    } else {
        this.setList(data)
        this.recyclerView?.scrollToPosition(0)
    }
}

/**
 * 对请求的类型做分类处理
 */
fun LoadingService.handleResult(
    result: BaseResult<*>, srl: SmartRefreshLayout?,
    adapter: BaseQuickAdapter<*, *>?,
    isEmpty: Boolean,
    successBlock: () -> Boolean
) {
    // Refresh is finished with the success flag and re-enabled for every code, undoing the lock
    // set by the load-more listener.
    srl?.finishRefresh(result.isSuccess)
    srl?.setEnableRefresh(true)
    if (adapter == null || adapter is LoadMoreModule) {
        adapter?.loadMoreModule?.isEnableLoadMore = true
    }
    when {
        result.code == BaseResult.SUCCESS_CODE -> {
            showSuccess()
            // successBlock consumes the data and returns whether there is nothing to show; true
            // swaps in the empty view.
            if (successBlock()) {
                showCallback(EmptyCallback::class.java)
            }
        }
        result.code == BaseResult.FAILURE_CODE -> {
            // With nothing on screen the page-wide failure view is shown; otherwise a toast leaves
            // the existing items visible.
            if (isEmpty) {
                setFailureViewData(result.msg)
                showCallback(FailureCallback::class.java)
            } else {
                //弹出错误提示
                toast(result.msg)
            }
            // After an error, load-more is finished and then disabled until the next refresh turns
            // it back on.
            if (adapter == null || adapter is LoadMoreModule) {
                //做上啦加载的状态恢复
                adapter?.loadMoreModule?.loadMoreComplete()
                adapter?.loadMoreModule?.isEnableLoadMore = false
            }
        }
        result.code == BaseResult.NETWORK_ERROR_CODE -> {
            if (isEmpty) {
                setNetworkErrorViewData(result.msg)
                showCallback(NetworkErrorCallback::class.java)
            } else {
                //弹出错误提示
                toast(result.msg)
            }
            if (adapter == null || adapter is LoadMoreModule) {
                //做上啦加载的状态恢复
                adapter?.loadMoreModule?.loadMoreComplete()
                adapter?.loadMoreModule?.isEnableLoadMore = false
            }
        }
        result.code == BaseResult.SERVER_ERROR_CODE -> {
            if (isEmpty) {
                setServeErrorViewData(result.msg)
                showCallback(ServerErrorCallback::class.java)
            } else {
                //弹出错误提示
                toast(result.msg)
            }
            if (adapter == null || adapter is LoadMoreModule) {
                //做上啦加载的状态恢复
                adapter?.loadMoreModule?.loadMoreComplete()
                adapter?.loadMoreModule?.isEnableLoadMore = false
            }
        }
        result.code == BaseResult.LOCAL_ERROR_CODE -> {
            if (isEmpty) {
                setLocalErrorViewData(result.msg)
                showCallback(LocalErrorCallback::class.java)
            } else {
                //弹出错误提示
                toast(result.msg)
            }
            if (adapter == null || adapter is LoadMoreModule) {
                //做上啦加载的状态恢复
                adapter?.loadMoreModule?.loadMoreComplete()
                adapter?.loadMoreModule?.isEnableLoadMore = false
            }
        }
        // The view state is left as it is; only a pending load-more is ended here.
        result.code == BaseResult.NEED_LOGIN_CODE -> {
            if (adapter == null || adapter is LoadMoreModule) {
                //做上啦加载的状态恢复
                adapter?.loadMoreModule?.loadMoreComplete()
                adapter?.loadMoreModule?.isEnableLoadMore = false
            }
        }
        else -> {
            // Any unmatched code is treated like FAILURE_CODE.
            if (isEmpty) {
                setFailureViewData(result.msg)
                showCallback(FailureCallback::class.java)
            } else {
                //弹出错误提示
                toast(result.msg)
            }
            if (adapter == null || adapter is LoadMoreModule) {
                //做上啦加载的状态恢复
                adapter?.loadMoreModule?.loadMoreComplete()
                adapter?.loadMoreModule?.isEnableLoadMore = false
            }
        }
    }
}
