/*
 * Fetches the income overview through MineModel and always hands the view one BaseResult, whether
 * the call succeeds or fails. The request runs on an IO thread. Each value or error is held until
 * at least 300 ms after the call began, then moved to the main thread. Errors become a BaseResult
 * whose code and message depend on network availability and the exception type.
 */
package com.aldevio.taobaoke.presenter.mine

import android.net.ParseException
import com.aldevio.taobaoke.base.BasePresenter
import com.aldevio.taobaoke.contract.MineContract
import com.aldevio.taobaoke.entity.IncomeOverViewEntity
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

class IncomeDetailPresenter constructor(v: MineContract.IIncomeOverViewView) : BasePresenter<MineContract.IIncomeOverViewView, MineModel>(v), MineContract.IIncomeOverViewPresenter {
    override fun getIncomeOverViewData() {
        // Taken before subscribing, so the 300 ms floor counts from when the request starts.
        val startTime = System.currentTimeMillis()
        // model must already be assigned by createModel, or the !! throws. The stream's Disposable
        // is given to addSubscription through doOnSubscribe.
        model!!
                .getIncomeDetailData()
                .subscribeOn(Schedulers.io())
                .unsubscribeOn(Schedulers.io())
                // hold the result until at least 300 ms have passed since the request started
                ?.doOnNext {
                    // This sleep runs on the IO thread, before observeOn, so it never blocks the
                    // main thread. A reply after 120 ms waits 180 ms more; one after 450 ms passes
                    // at once.
                    val elapsed = System.currentTimeMillis() - startTime
                    if (elapsed < 300L) Thread.sleep(300L - elapsed)
                }
                ?.doOnError {
                    // Errors get the same delay, so a fast failure does not reach the view sooner
                    // than a fast success.
                    val elapsed = System.currentTimeMillis() - startTime
                    if (elapsed < 300L) Thread.sleep(300L - elapsed)
                }
                ?.observeOn(AndroidSchedulers.mainThread())
                ?.doOnSubscribe { addSubscription(it) }
                // turn any error into a failed result so the observer still receives it
                ?.onErrorReturn {
                    // onErrorReturn sits after observeOn, so this mapping runs on the main thread.
                    // The stream then ends with the mapped result instead of onError.
                    it.printStackTrace()
                    // Built by reflection, which needs a no-argument BaseResult constructor. The
                    // cast is unchecked because the type argument is erased at runtime.
                    @Suppress("UNCHECKED_CAST")
                    val result = BaseResult::class.java.newInstance() as BaseResult<IncomeOverViewEntity>
                    // Checked first, so with no network the code is NETWORK_ERROR_CODE whatever
                    // was thrown.
                    if (!NetworkUtil.isNetworkAvailable(NetworkContextWrapper.context)) {
                        result.code = BaseResult.NETWORK_ERROR_CODE
                        result.msg = "\u7f51\u7edc\u5f02\u5e38\uff0c\u8bf7\u68c0\u67e5\u7f51\u7edc\u8bbe\u7f6e`"
                    } else if (it is HttpException) {
                        when (it.code()) {
                            // These statuses are given a code and message. Any other HTTP
                            // status is reported as a server error too.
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
                        // Parse failures and unknown errors get LOCAL_ERROR_CODE. HTTP,
                        // connection, certificate and timeout errors get SERVER_ERROR_CODE.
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
                ?.subscribe(object : BaseObserver<BaseResult<IncomeOverViewEntity>, IncomeOverViewEntity?>() {
                    // Receives both real and error-mapped results. After BaseObserver's own
                    // handling, the result goes to the view; with a null view it is dropped.
                    override fun onNext(t: BaseResult<IncomeOverViewEntity>) {
                        super.onNext(t)
                        this@IncomeDetailPresenter.view?.onGetIncomeOverViewData(t)
                    }
                })
    }

    /**
     * Supplies the model that getIncomeOverViewData dereferences with !!.
     */
    override fun createModel() {
        model = MineModel()
    }
}
