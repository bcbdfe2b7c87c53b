/*
 * Fetches a takeout coupon link and runs a daily task request, and hands each outcome to the view
 * on the main thread. Both chains run the request on an IO thread and pad it to at least 300 ms
 * with holdUntil. They register the subscription through addSubscription and swap any failure for
 * a BaseResult built by errorResult, so the view gets success and failure through the same
 * callback.
 */
package com.aldevio.taobaoke.presenter.index

import android.net.ParseException
import com.aldevio.taobaoke.base.BasePresenter
import com.aldevio.taobaoke.contract.IndexContract
import com.aldevio.taobaoke.http.BaseObserver
import com.aldevio.taobaoke.http.HttpRequest
import com.aldevio.taobaoke.model.IndexModel
import com.aldevio.taobaoke.model.LifeModel
import com.raltevex.network.NetworkContextWrapper
import com.raltevex.network.entity.BaseResult
import com.raltevex.network.utils.NetworkUtil
import com.google.gson.JsonParseException
import com.google.gson.stream.MalformedJsonException
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import java.net.ConnectException
import java.net.SocketTimeoutException
import javax.net.ssl.SSLHandshakeException
import org.apache.http.conn.ConnectTimeoutException
import org.json.JSONException
import retrofit2.HttpException

class MeiTuanPresenter(v: IndexContract.IMeiTuanView) : BasePresenter<IndexContract.IMeiTuanView, IndexModel>(v),IndexContract.IMeiTuanPresenter {
    /**
     * A second model used only by doTask; the coupon request goes through the model set by
     * createModel.
     */
    private val lifeModel: LifeModel = LifeModel()
    override fun createModel() {
        model = IndexModel()
    }
    override fun getTakeOutCouponUrl() {
        val start = System.currentTimeMillis()
        // model must already be set by createModel, or the !! throws.
        model!!.getMeiTuanTakeOutCouponUrl()
                .subscribeOn(Schedulers.io())
                .unsubscribeOn(Schedulers.io())
                .doOnNext { holdUntil(start, 300L) }
                .doOnError { holdUntil(start, 300L) }
                .observeOn(AndroidSchedulers.mainThread())
                .doOnSubscribe { addSubscription(it) }
                .onErrorReturn { errorResult<String>(it) }
                .subscribe(object : BaseObserver<BaseResult<String>, String?>() {
                    // Failures were turned into results upstream, so this also runs for errors,
                    // which carry the code and message from errorResult.
                    override fun onNext(t: BaseResult<String>) {
                        super.onNext(t)
                        // Nothing is delivered if the view is gone.
                        view?.onGetTakeOutCouponUrl(t)
                    }
                })
    }

    override fun doTask(request: HttpRequest) {
        val start = System.currentTimeMillis()
        // Same pipeline as the coupon request, with the result typed as Any.
        lifeModel.doEverydayTask(request)
                .subscribeOn(Schedulers.io())
                .unsubscribeOn(Schedulers.io())
                .doOnNext { holdUntil(start, 300L) }
                .doOnError { holdUntil(start, 300L) }
                .observeOn(AndroidSchedulers.mainThread())
                .doOnSubscribe { addSubscription(it) }
                .onErrorReturn { errorResult<Any>(it) }
                .subscribe(object : BaseObserver<BaseResult<Any>, Any?>() {
                    override fun onNext(t: BaseResult<Any>) {
                        super.onNext(t)
                        view?.onDoTask(t)
                    }
                })
    }

    // Keeps a request from finishing before minMillis have passed since start
    private fun holdUntil(start: Long, minMillis: Long) {
        // Example: a response after 120 ms gives rest 180, so the thread sleeps 180 ms; after 350
        // ms rest is negative and nothing waits. The hooks sit before observeOn, so the sleep
        // blocks the IO thread, not the main thread.
        val rest = minMillis - (System.currentTimeMillis() - start)
        if (rest > 0) {
            Thread.sleep(rest)
        }
    }

    // Turns a failure into a result carrying an error code and a message for the user
    private fun <T> errorResult(it: Throwable): BaseResult<T> {
        // The trace is printed here because the returned result keeps only a code and a message.
        it.printStackTrace()
        val result = BaseResult<T>()
        // Checked first, so while offline every exception type maps to NETWORK_ERROR_CODE.
        if (!NetworkUtil.isNetworkAvailable(NetworkContextWrapper.context)) {
            result.code = BaseResult.NETWORK_ERROR_CODE
            result.msg = "网络异常，请检查网络设置`"
        } else if (it is HttpException) {
            // HTTP codes not listed are reported as a server error too.
            when (it.code()) {
                401, 403, 404, 408, 500, 502, 503, 504 -> {
                    result.code = BaseResult.SERVER_ERROR_CODE
                    result.msg = "服务器开小差啦~"
                }
                else -> {
                    result.code = BaseResult.SERVER_ERROR_CODE
                    result.msg = "服务器开小差啦~"
                }
            }
        } else if (it is JsonParseException || it is JSONException
                || it is ParseException || it is MalformedJsonException) {
            // Parse failures count as local errors, not server errors.
            result.code = BaseResult.LOCAL_ERROR_CODE
            result.msg = "数据解析失败~"
        } else if (it is ConnectException) {
            result.code = BaseResult.SERVER_ERROR_CODE
            result.msg = "连接失败~"
        } else if (it is SSLHandshakeException) {
            result.code = BaseResult.SERVER_ERROR_CODE
            result.msg = "证书验证失败~"
        } else if (it is ConnectTimeoutException) {
            result.code = BaseResult.SERVER_ERROR_CODE
            result.msg = "连接超时~"
        } else if (it is SocketTimeoutException) {
            // Both timeout types get the same code and message.
            result.code = BaseResult.SERVER_ERROR_CODE
            result.msg = "连接超时~"
        } else {
            // Any other throwable falls back to a local error.
            result.code = BaseResult.LOCAL_ERROR_CODE
            result.msg = "未知错误~"
        }
        return result
    }
}
