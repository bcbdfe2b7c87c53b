/*
 * Fetches the bill list for a given date string through LifeModel and hands it to the IBillView.
 * The request runs on an io thread and is padded to a minimum duration there, then moves to the
 * main thread. On the main thread, any error becomes a BaseResult carrying a code and message, so
 * the view gets a result for success and failure alike. Nothing is cached, and each call issues a
 * new request.
 */
package com.aldevio.taobaoke.presenter.life

import com.aldevio.taobaoke.base.BasePresenter
import com.aldevio.taobaoke.contract.LifeContract
import com.aldevio.taobaoke.entity.BillEntity
import com.aldevio.taobaoke.http.BaseObserver
import com.aldevio.taobaoke.model.LifeModel
import com.raltevex.network.NetworkContextWrapper
import com.raltevex.network.entity.BaseResult
import com.raltevex.network.utils.NetworkUtil
import com.google.gson.JsonParseException
import com.google.gson.stream.MalformedJsonException
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import android.net.ParseException
import org.apache.http.conn.ConnectTimeoutException
import org.json.JSONException
import retrofit2.HttpException
import java.net.ConnectException
import java.net.SocketTimeoutException
import javax.net.ssl.SSLHandshakeException

class BillPresenter constructor(v : LifeContract.IBillView): BasePresenter<LifeContract.IBillView, LifeModel>(v), LifeContract.IBillPresenter {

    /**
     * getBillList dereferences this model with !!, so it must be set here before any request.
     */
    override fun createModel() {
        model = LifeModel()
    }

    /**
     * 获取账单列表
     * */
    override fun getBillList(date: String) {
        // Taken before subscription; a response after 100 ms is held another 200 ms on the io
        // thread before moving on.
        val startTime = System.currentTimeMillis()
        model!!.getBillList(date)
                .subscribeOn(Schedulers.io())
                .unsubscribeOn(Schedulers.io())
                // keep at least 300ms between the request start and its result
                .doOnNext {
                    val cost = System.currentTimeMillis() - startTime
                    if (cost < 300) Thread.sleep(300 - cost)
                }
                .doOnError {
                    val cost = System.currentTimeMillis() - startTime
                    if (cost < 300) Thread.sleep(300 - cost)
                }
                .observeOn(AndroidSchedulers.mainThread())
                .doOnSubscribe { addSubscription(it) }
                // turn any error into a failed result
                .onErrorReturn {
                    it.printStackTrace()
                    @Suppress("UNCHECKED_CAST")
                    val result = BaseResult::class.java.newInstance() as BaseResult<List<BillEntity>>
                    // Offline status takes precedence over the exception type.
                    if (!NetworkUtil.isNetworkAvailable(NetworkContextWrapper.context)) {
                        result.code = BaseResult.NETWORK_ERROR_CODE
                        result.msg = "\u7f51\u7edc\u5f02\u5e38\uff0c\u8bf7\u68c0\u67e5\u7f51\u7edc\u8bbe\u7f6e`"
                    } else if (it is HttpException) {
                        when (it.code()) {
                            // Every HTTP status lands on SERVER_ERROR_CODE with one message,
                            // whether listed here or not.
                            401, 403, 404, 408, 500, 502, 503, 504 -> {
                                result.code = BaseResult.SERVER_ERROR_CODE
                                result.msg = "\u670d\u52a1\u5668\u5f00\u5c0f\u5dee\u5566~"
                            }
                            else -> {
                                result.code = BaseResult.SERVER_ERROR_CODE
                                result.msg = "\u670d\u52a1\u5668\u5f00\u5c0f\u5dee\u5566~"
                            }
                        }
                    } else if (it is JsonParseException || it is JSONException
                            || it is ParseException || it is MalformedJsonException) {
                        // Malformed payloads count as LOCAL_ERROR_CODE, whereas connection, TLS
                        // and timeout failures below count as SERVER_ERROR_CODE.
                        result.code = BaseResult.LOCAL_ERROR_CODE
                        result.msg = "\u6570\u636e\u89e3\u6790\u5931\u8d25~"
                    } else if (it is ConnectException) {
                        result.code = BaseResult.SERVER_ERROR_CODE
                        result.msg = "\u8fde\u63a5\u5931\u8d25~"
                    } else if (it is SSLHandshakeException) {
                        result.code = BaseResult.SERVER_ERROR_CODE
                        result.msg = "\u8bc1\u4e66\u9a8c\u8bc1\u5931\u8d25~"
                    } else if (it is ConnectTimeoutException) {
                        result.code = BaseResult.SERVER_ERROR_CODE
                        result.msg = "\u8fde\u63a5\u8d85\u65f6~"
                    } else if (it is SocketTimeoutException) {
                        result.code = BaseResult.SERVER_ERROR_CODE
                        result.msg = "\u8fde\u63a5\u8d85\u65f6~"
                    } else {
                        // Any throwable not matched above falls back to LOCAL_ERROR_CODE.
                        result.code = BaseResult.LOCAL_ERROR_CODE
                        result.msg = "\u672a\u77e5\u9519\u8bef~"
                    }
                    // Emitting this value completes the stream normally, so BaseObserver's onError
                    // is not reached for failures raised upstream of this step.
                    result
                }
                .subscribe(object : BaseObserver<BaseResult<List<BillEntity>>,List<BillEntity>>(){
                    override fun onNext(result: BaseResult<List<BillEntity>>) {
                        super.onNext(result)
                        // Success and failure both arrive here, distinguished only by the result's
                        // code.
                        view?.onGetBillList(result)
                    }
                })
    }
}
