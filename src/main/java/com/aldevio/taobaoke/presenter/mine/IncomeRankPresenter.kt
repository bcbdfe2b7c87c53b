/*
 * Loads the income ranking list through MineModel and reports it to the view as a single
 * BaseResult in every case. The call runs on an IO thread and is padded to a minimum of 300 ms
 * before switching to the main thread. Any thrown exception is turned into a failed BaseResult, so
 * onGetIncomeRankListData handles success and failure alike.
 */
package com.aldevio.taobaoke.presenter.mine

import android.net.ParseException
import com.aldevio.taobaoke.base.BasePresenter
import com.aldevio.taobaoke.contract.MineContract
import com.aldevio.taobaoke.entity.IncomeRankData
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

class IncomeRankPresenter constructor(v: MineContract.IIncomeRankView) : BasePresenter<MineContract.IIncomeRankView, MineModel>(v), MineContract.IIncomeRankPresenter {
    override fun getIncomeRankListData() {
        // Recorded before the chain is built; both delay steps measure from this moment.
        val startTime = System.currentTimeMillis()
        // Throws if createModel has not assigned model. doOnSubscribe registers the Disposable
        // with the presenter through addSubscription.
        model!!
                .getIncomeRankListData()
                .subscribeOn(Schedulers.io())
                .unsubscribeOn(Schedulers.io())
                // hold the result until at least 300 ms have passed since the request started
                ?.doOnNext {
                    // Sleeping happens upstream of observeOn, on the IO thread. For example, a 40
                    // ms response sleeps 260 ms, and a 300 ms or slower one is not delayed.
                    val elapsed = System.currentTimeMillis() - startTime
                    if (elapsed < 300L) Thread.sleep(300L - elapsed)
                }
                ?.doOnError {
                    // An error is padded the same way before being mapped below.
                    val elapsed = System.currentTimeMillis() - startTime
                    if (elapsed < 300L) Thread.sleep(300L - elapsed)
                }
                ?.observeOn(AndroidSchedulers.mainThread())
                ?.doOnSubscribe { addSubscription(it) }
                // turn any error into a failed result so the observer still receives it
                ?.onErrorReturn {
                    // This handler is downstream of observeOn, so it runs on the main thread. Its
                    // return value replaces the error as the final item.
                    it.printStackTrace()
                    // newInstance requires a public no-argument BaseResult constructor. The
                    // generic type cannot be checked at runtime, hence the suppression.
                    @Suppress("UNCHECKED_CAST")
                    val result = BaseResult::class.java.newInstance() as BaseResult<IncomeRankData>
                    // The connectivity check wins over every exception type, so an offline device
                    // always gets NETWORK_ERROR_CODE.
                    if (!NetworkUtil.isNetworkAvailable(NetworkContextWrapper.context)) {
                        result.code = BaseResult.NETWORK_ERROR_CODE
                        result.msg = "\u7f51\u7edc\u5f02\u5e38\uff0c\u8bf7\u68c0\u67e5\u7f51\u7edc\u8bbe\u7f6e`"
                    } else if (it is HttpException) {
                        when (it.code()) {
                            // Statuses outside this list are reported as a server error too.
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
                        // Local codes cover parsing and unmatched exceptions. The remaining
                        // branches are all server codes.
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
                        result.code = BaseResult.LOCAL_ERROR_CODE
                        result.msg = "\u672a\u77e5\u9519\u8bef~"
                    }
                    result
                }
                ?.subscribe(object : BaseObserver<BaseResult<IncomeRankData>, IncomeRankData?>() {
                    // Called with either the loaded data or the mapped failure. Check t.code to
                    // tell them apart; nothing is sent if view is null.
                    override fun onNext(t: BaseResult<IncomeRankData>) {
                        super.onNext(t)
                        this@IncomeRankPresenter.view?.onGetIncomeRankListData(t)
                    }
                })
    }

    /**
     * Provides the model used with !! in getIncomeRankListData.
     */
    override fun createModel() {
        model = MineModel()
    }
}
