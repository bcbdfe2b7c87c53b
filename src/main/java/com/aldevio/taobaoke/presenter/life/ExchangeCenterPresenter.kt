/*
 * Fetches a page of exchange goods through LifeModel and hands the outcome to the exchange center
 * view as one BaseResult. The model's stream runs on the io scheduler and is held so that neither
 * a result nor an error arrives sooner than 300 ms after the call. It then moves to the main
 * thread. Any error is turned into a BaseResult with an error code and message, so successes and
 * failures both reach the view through onNext.
 */
package com.aldevio.taobaoke.presenter.life

import android.net.ParseException
import com.aldevio.taobaoke.base.BasePresenter
import com.aldevio.taobaoke.contract.LifeContract
import com.aldevio.taobaoke.entity.ExchangeGoodsEntity
import com.aldevio.taobaoke.entity.PageWrapperEntity
import com.aldevio.taobaoke.http.BaseObserver
import com.aldevio.taobaoke.http.HttpRequest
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

class ExchangeCenterPresenter(view: LifeContract.IExchangeCenterView) :
    BasePresenter<LifeContract.IExchangeCenterView, LifeModel>(view), LifeContract.IExchangeCenterPresenter {
    /**
     * Sets a new LifeModel. getExchangeGoodsList reads model with !!, so calling it before this
     * has run throws NullPointerException.
     */
    override fun createModel() {
        model = LifeModel()
    }

    override fun getExchangeGoodsList(request: HttpRequest) {
        val exchangeGoodsList = model!!.getExchangeGoodsList(request)
        // Taken when the chain is built, so the 300 ms floor below counts from this call.
        val startTime = System.currentTimeMillis()
        exchangeGoodsList
            .subscribeOn(Schedulers.io())
            .unsubscribeOn(Schedulers.io())
            .doOnNext {
                // hold the result until at least 300 ms have passed since the request started
                val elapsed = System.currentTimeMillis() - startTime
                // This runs on the io thread because observeOn comes later, so the sleep does not
                // block the main thread. For example, a reply after 120 ms sleeps 180 ms, and one
                // after 450 ms does not sleep.
                if (elapsed < 300L) Thread.sleep(300L - elapsed)
            }
            .doOnError {
                // Failures get the same floor, so even an immediate error surfaces no sooner than
                // 300 ms after the call.
                val elapsed = System.currentTimeMillis() - startTime
                if (elapsed < 300L) Thread.sleep(300L - elapsed)
            }
            .observeOn(AndroidSchedulers.mainThread())
            .doOnSubscribe { addSubscription(it) }
            .onErrorReturn {
                // This sits after observeOn, so the mapping runs on the main thread. It replaces
                // the error with a value, so the observer's onError is not reached.
                it.printStackTrace()
                // map the failure to a result carrying an error code and message
                @Suppress("UNCHECKED_CAST")
                val result = BaseResult::class.java.newInstance() as BaseResult<PageWrapperEntity<ExchangeGoodsEntity>>
                when {
                    // Checked first: while no network is reported, every failure becomes
                    // NETWORK_ERROR_CODE, whatever its exception type.
                    !NetworkUtil.isNetworkAvailable(NetworkContextWrapper.context) -> {
                        result.code = BaseResult.NETWORK_ERROR_CODE
                        result.msg = "网络异常，请检查网络设置`"
                    }
                    // All HTTP statuses are given the server error code and message.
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
                        // Any exception not matched above, such as an IllegalStateException, is
                        // reported with the local error code.
                        result.code = BaseResult.LOCAL_ERROR_CODE
                        result.msg = "未知错误~"
                    }
                }
                // Returning the filled result makes the stream emit it as its only item and then
                // complete normally.
                result
            }
            .subscribe(object :
                BaseObserver<BaseResult<PageWrapperEntity<ExchangeGoodsEntity>>, PageWrapperEntity<ExchangeGoodsEntity>>() {
                override fun onNext(t: BaseResult<PageWrapperEntity<ExchangeGoodsEntity>>) {
                    super.onNext(t)
                    // The safe call skips delivery when the view is null.
                    view?.onGetExchangeGoodsList(t)
                }
            })

    }
}
