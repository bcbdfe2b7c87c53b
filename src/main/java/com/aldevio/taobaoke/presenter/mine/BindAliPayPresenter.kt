/*
 * Sends the Alipay binding request through MineModel and delivers a BaseResult to the view. The
 * call runs on the io scheduler, and both success and failure are held until at least 300 ms have
 * passed since the request was built. Results are then moved to the main thread. Any failure is
 * turned into a BaseResult with an error code and message, so the view's onBindAliPay receives
 * both successes and errors and is never given an error signal.
 */
package com.aldevio.taobaoke.presenter.mine

import android.net.ParseException
import com.aldevio.taobaoke.base.BasePresenter
import com.aldevio.taobaoke.contract.MineContract
import com.aldevio.taobaoke.http.BaseObserver
import com.aldevio.taobaoke.model.MineModel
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

class BindAliPayPresenter(v: MineContract.IBindAliPayView) :
    BasePresenter<MineContract.IBindAliPayView, MineModel>(v), MineContract.IBindAliPayPresenter {
    /**
     * Fills the model field that bindAliPay later dereferences with !!.
     */
    override fun createModel() {
        model = MineModel()
    }

    /**
     * The cast of the reflectively created BaseResult to BaseResult<String> cannot be checked
     * because of type erasure, so the warning is suppressed.
     */
    @Suppress("UNCHECKED_CAST")
    override fun bindAliPay(name: String, aliPayNo: String) {
        val observable = model!!.bindAliPay(name, aliPayNo)
        // Start time for the 300 ms minimum, taken when the request is built rather than when it
        // is subscribed.
        val preTime = System.currentTimeMillis()
        observable.subscribeOn(Schedulers.io())
            .unsubscribeOn(Schedulers.io())
            // Hold the result until at least 300 ms have passed since the request started
            .doOnNext {
                // Runs on the io thread, because it sits before observeOn. For example, a 120 ms
                // response sleeps 180 ms, and a 450 ms response does not sleep.
                val elapsed = System.currentTimeMillis() - preTime
                if (elapsed < 300L) Thread.sleep(300L - elapsed)
            }
            .doOnError {
                // The same padding applies before an error reaches onErrorReturn.
                val elapsed = System.currentTimeMillis() - preTime
                if (elapsed < 300L) Thread.sleep(300L - elapsed)
            }
            .observeOn(AndroidSchedulers.mainThread())
            .doOnSubscribe {
                // Sits below subscribeOn, so showLoading runs on the thread that calls bindAliPay
                // when subscription happens, not on the io thread.
                view?.showLoading()
            }
            // Map any failure to a BaseResult carrying an error code and message
            .onErrorReturn { e ->
                e.printStackTrace()
                // Creates an empty result through BaseResult's no-argument constructor, then fills
                // in its code and msg below.
                val errorResult = BaseResult::class.java.newInstance() as BaseResult<String>
                // Connectivity is checked first, so while the device is offline every exception,
                // HttpException included, is reported with NETWORK_ERROR_CODE.
                if (!NetworkUtil.isNetworkAvailable(NetworkContextWrapper.context)) {
                    errorResult.code = BaseResult.NETWORK_ERROR_CODE
                    errorResult.msg = "\u7f51\u7edc\u5f02\u5e38\uff0c\u8bf7\u68c0\u67e5\u7f51\u7edc\u8bbe\u7f6e`"
                } else if (e is HttpException) {
                    // All three status groups set the same code and message.
                    when (e.code()) {
                        401, 408, 500, 403, 404 -> {
                            errorResult.code = BaseResult.SERVER_ERROR_CODE
                            errorResult.msg = "\u670d\u52a1\u5668\u5f00\u5c0f\u5dee\u5566~"
                        }
                        502, 503, 504 -> {
                            errorResult.code = BaseResult.SERVER_ERROR_CODE
                            errorResult.msg = "\u670d\u52a1\u5668\u5f00\u5c0f\u5dee\u5566~"
                        }
                        else -> {
                            errorResult.code = BaseResult.SERVER_ERROR_CODE
                            errorResult.msg = "\u670d\u52a1\u5668\u5f00\u5c0f\u5dee\u5566~"
                        }
                    }
                } else if (e is JsonParseException || e is JSONException
                    || e is ParseException || e is MalformedJsonException) {
                    // Parse failures are classed as local errors, not server errors.
                    errorResult.code = BaseResult.LOCAL_ERROR_CODE
                    errorResult.msg = "\u6570\u636e\u89e3\u6790\u5931\u8d25~"
                } else if (e is ConnectException) {
                    errorResult.code = BaseResult.SERVER_ERROR_CODE
                    errorResult.msg = "\u8fde\u63a5\u5931\u8d25~"
                } else if (e is SSLHandshakeException) {
                    errorResult.code = BaseResult.SERVER_ERROR_CODE
                    errorResult.msg = "\u8bc1\u4e66\u9a8c\u8bc1\u5931\u8d25~"
                } else if (e is ConnectTimeoutException) {
                    errorResult.code = BaseResult.SERVER_ERROR_CODE
                    errorResult.msg = "\u8fde\u63a5\u8d85\u65f6~"
                } else if (e is SocketTimeoutException) {
                    errorResult.code = BaseResult.SERVER_ERROR_CODE
                    errorResult.msg = "\u8fde\u63a5\u8d85\u65f6~"
                } else {
                    // Any exception not matched above also gets LOCAL_ERROR_CODE.
                    errorResult.code = BaseResult.LOCAL_ERROR_CODE
                    errorResult.msg = "\u672a\u77e5\u9519\u8bef~"
                }
                // The error becomes a normal onNext item, so the stream then completes.
                errorResult
            }
            .subscribe(object : BaseObserver<BaseResult<String>, String>() {
                // Receives both real responses and the error results built above, and hands each
                // one to the view, if it is still attached, after BaseObserver's own handling.
                override fun onNext(t: BaseResult<String>) {
                    super.onNext(t)
                    view?.onBindAliPay(t)
                }
            })
    }

}
