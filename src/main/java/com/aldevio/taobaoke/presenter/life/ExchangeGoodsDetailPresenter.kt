/*
 * Requests the detail of one exchange good by its id from LifeModel and passes the result to the
 * detail view. The chain subscribes on the io scheduler and delays both the value and any error
 * until 300 ms have passed since the call. It then observes on the main thread. There
 * onErrorReturn turns every failure into a BaseResult that carries a code and a message. The view
 * therefore sees one BaseResult per call, whether the request worked or not.
 */
package com.aldevio.taobaoke.presenter.life

import android.net.ParseException
import com.aldevio.taobaoke.base.BasePresenter
import com.aldevio.taobaoke.contract.LifeContract
import com.aldevio.taobaoke.entity.ExchangeGoodsDetailEntity
import com.aldevio.taobaoke.http.BaseObserver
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

class ExchangeGoodsDetailPresenter(view: LifeContract.IExchangeGoodsDetailView) :
    BasePresenter<LifeContract.IExchangeGoodsDetailView, LifeModel>(view), LifeContract.IExchangeGoodsDetailPresenter {
    /**
     * Must run before getExchangeGoodsDetail, which dereferences model with !! and would otherwise
     * throw NullPointerException.
     */
    override fun createModel() {
        model = LifeModel()
    }

    override fun getExchangeGoodsDetail(goodsId: String) {

        // goodsId is passed to the model unchanged; no empty or format check is made here.
        val exchangeGoodsDetail = model!!.getExchangeGoodsDetail(goodsId)
        val startTime = System.currentTimeMillis()
        exchangeGoodsDetail
            .subscribeOn(Schedulers.io())
            .unsubscribeOn(Schedulers.io())
            .doOnNext {
                // hold the result until at least 300 ms have passed since the request started
                val elapsed = System.currentTimeMillis() - startTime
                // The delay happens on the io thread, before the switch to the main thread. A
                // reply at 50 ms waits 250 ms more, and one at 300 ms or later goes straight on.
                if (elapsed < 300L) Thread.sleep(300L - elapsed)
            }
            .doOnError {
                // The error path keeps the same minimum wait before the error travels on to
                // onErrorReturn.
                val elapsed = System.currentTimeMillis() - startTime
                if (elapsed < 300L) Thread.sleep(300L - elapsed)
            }
            .observeOn(AndroidSchedulers.mainThread())
            .doOnSubscribe { addSubscription(it) }
            .onErrorReturn {
                // The trace is printed, and then the error is swallowed: a BaseResult built by
                // reflection, with code and msg set, is emitted in its place.
                it.printStackTrace()
                // map the failure to a result carrying an error code and message
                @Suppress("UNCHECKED_CAST")
                val result = BaseResult::class.java.newInstance() as BaseResult<ExchangeGoodsDetailEntity>
                when {
                    // Connectivity wins over the exception type: when offline, even a parse or
                    // timeout error is reported as NETWORK_ERROR_CODE.
                    !NetworkUtil.isNetworkAvailable(NetworkContextWrapper.context) -> {
                        result.code = BaseResult.NETWORK_ERROR_CODE
                        result.msg = "网络异常，请检查网络设置`"
                    }
                    // Both arms set the same values, so every HTTP status, listed or not, ends up
                    // with SERVER_ERROR_CODE.
                    it is HttpException -> when (it.code()) {
                        401, 408, 500, 403, 404, 502, 503, 504 -> {
                            result.code = BaseResult.SERVER_ERROR_CODE
                            result.msg = "服务器开小差啦~"
                        }
                        else -> {
                            result.code = BaseResult.SERVER_ERROR_CODE
                            result.msg = "服务器开小差啦~"
                        }
                    }
                    // Payloads that fail to parse get LOCAL_ERROR_CODE instead of the server code.
                    it is JsonParseException || it is JSONException || it is ParseException || it is MalformedJsonException -> {
                        result.code = BaseResult.LOCAL_ERROR_CODE
                        result.msg = "数据解析失败~"
                    }
                    it is ConnectException -> {
                        result.code = BaseResult.SERVER_ERROR_CODE
                        result.msg = "连接失败~"
                    }
                    it is SSLHandshakeException -> {
                        result.code = BaseResult.SERVER_ERROR_CODE
                        result.msg = "证书验证失败~"
                    }
                    it is ConnectTimeoutException -> {
                        result.code = BaseResult.SERVER_ERROR_CODE
                        result.msg = "连接超时~"
                    }
                    it is SocketTimeoutException -> {
                        result.code = BaseResult.SERVER_ERROR_CODE
                        result.msg = "连接超时~"
                    }
                    else -> {
                        // This catches all remaining throwables and gives them the local code.
                        result.code = BaseResult.LOCAL_ERROR_CODE
                        result.msg = "未知错误~"
                    }
                }
                // onErrorReturn emits this value and then completes, so the observer gets onNext
                // followed by onComplete.
                result
            }
            .subscribe(object : BaseObserver<BaseResult<ExchangeGoodsDetailEntity>, ExchangeGoodsDetailEntity>() {
                override fun onNext(t: BaseResult<ExchangeGoodsDetailEntity>) {
                    super.onNext(t)
                    // view is nullable here; if it is null, the result is silently dropped.
                    view?.onGetExchangeGoodsDetail(t)
                }
            })

    }
}
