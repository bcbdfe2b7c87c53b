/*
 * Asks the server whether an app version newer than currentVersion exists and reports the answer
 * to the About screen. checkAppUpdate subscribes to MineModel's Observable on the io scheduler. It
 * delays both success and failure until 300 ms have passed since the call, then delivers on the
 * main thread. Errors never reach the view as exceptions: onErrorReturn maps them to a BaseResult
 * with a code and message, which onCheckAppUpdate receives like a normal reply.
 */
package com.aldevio.taobaoke.presenter.mine

import android.net.ParseException
import com.aldevio.taobaoke.base.BasePresenter
import com.aldevio.taobaoke.contract.MineContract
import com.aldevio.taobaoke.entity.AppVersionEntity
import com.aldevio.taobaoke.http.BaseObserver
import com.aldevio.taobaoke.model.MineModel
import com.raltevex.network.NetworkContextWrapper
import com.raltevex.network.entity.BaseResult
import com.raltevex.network.utils.NetworkUtil
import com.google.gson.JsonParseException
import com.google.gson.stream.MalformedJsonException
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import org.apache.http.conn.ConnectTimeoutException
import org.json.JSONException
import retrofit2.HttpException
import java.net.ConnectException
import java.net.SocketTimeoutException
import javax.net.ssl.SSLHandshakeException

class AboutPresenter(
         v:  MineContract.IAboutView
) : BasePresenter<MineContract.IAboutView, MineModel>(v),
     MineContract.IAboutPresenter {
    /**
     * Provides the MineModel used by checkAppUpdate; the model!! there requires this to have run
     * first.
     */
    override fun createModel() {

        model =  MineModel()

    }

    override fun checkAppUpdate(currentVersion: Int) {

        val observable = model!!.checkAppUpdate(currentVersion)
        // Reference point for the minimum-duration padding in doOnNext and doOnError.
        val currentTimeMillis = System.currentTimeMillis()
        observable
                .subscribeOn(Schedulers.io())
                .unsubscribeOn(Schedulers.io())
                .doOnNext {
                    // hold the result until at least 300 ms have passed since the request started
                    val elapsed = System.currentTimeMillis() - currentTimeMillis
                    // With a 300 ms floor, a 50 ms reply waits another 250 ms, and a reply at 300
                    // ms or later is not delayed.
                    if (elapsed < 300L) Thread.sleep(300L - elapsed)
                }
                .doOnError {
                    val elapsed = System.currentTimeMillis() - currentTimeMillis
                    // A fast failure likewise takes at least 300 ms to reach onErrorReturn.
                    if (elapsed < 300L) Thread.sleep(300L - elapsed)
                }
                .observeOn(AndroidSchedulers.mainThread())
                .doOnSubscribe {
                    // Registers the Disposable with the presenter through addSubscription at
                    // subscription time.
                    addSubscription(it)
                }
                .onErrorReturn{
                    it.printStackTrace()
                    @Suppress("UNCHECKED_CAST")
                    val result = BaseResult::class.java.newInstance() as BaseResult<AppVersionEntity>
                    // The offline check outranks the exception type: a timeout while offline is
                    // still reported as NETWORK_ERROR_CODE.
                    if (!NetworkUtil.isNetworkAvailable(NetworkContextWrapper.context)) {
                        result.code = BaseResult.NETWORK_ERROR_CODE
                        result.msg = "\u7f51\u7edc\u5f02\u5e38\uff0c\u8bf7\u68c0\u67e5\u7f51\u7edc\u8bbe\u7f6e`"
                    } else if (it is HttpException) {
                        // other HTTP status codes are reported as a server error too
                        when (it.code()) {
                            401, 408, 500, 403, 404, 502, 503, 504 -> {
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
                        // Anything not matched above falls here and is treated as a local error.
                        result.code = BaseResult.LOCAL_ERROR_CODE
                        result.msg = "\u672a\u77e5\u9519\u8bef~"
                    }
                    // This object replaces the error and flows to onNext below.
                    result
                }
                .subscribe(object : BaseObserver<BaseResult<AppVersionEntity>, AppVersionEntity>(){
                    override fun onNext(t: BaseResult<AppVersionEntity>) {
                        super.onNext(t)
                        // Runs on the main thread because of observeOn; nothing is delivered if
                        // view is null.
                        view?.onCheckAppUpdate(t)
                    }
                })

    }

}
