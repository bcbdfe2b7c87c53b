/*
 * Runs the three steps of changing the account's phone number: requesting an SMS code, checking a
 * code, and submitting the new number. Each step builds the same RxJava chain: request on the io
 * scheduler, pass the start time to the delay consumers, switch to the main thread, and register
 * the subscription with the presenter. Any error becomes a BaseResult via handleError, so the
 * view's callback gets one result object for both success and failure. The code request uses
 * usualModel, while the other two steps use the model field, which createModel must have set
 * before either is called.
 */
package com.aldevio.taobaoke.presenter.mine

import android.net.ParseException
import com.aldevio.taobaoke.base.BasePresenter
import com.aldevio.taobaoke.base.DelayErrorConsumer
import com.aldevio.taobaoke.base.DelayConsumer
import com.aldevio.taobaoke.base.AddSubscriptionConsumer
import com.aldevio.taobaoke.contract.MineContract
import com.aldevio.taobaoke.http.BaseObserver
import com.aldevio.taobaoke.model.MineModel
import com.aldevio.taobaoke.model.UsualModel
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

class ModifyTelPresenter(v: MineContract.IModifyTelView) : BasePresenter<MineContract.IModifyTelView, MineModel>(v), MineContract.IModifyTelPresenter {


    /**
     * Created with the presenter and used only by getSmsCodeData, apart from the model field that
     * createModel assigns.
     */
    private val usualModel = UsualModel()

    /**
     * Sets the model that checkSmsCode and modifyTel dereference with !!; until it runs, those
     * calls throw NullPointerException.
     */
    override fun createModel() {
        model=MineModel()
    }

    override fun getSmsCodeData(tel: String) {
        // Taken before the request is built, so DelayConsumer and DelayErrorConsumer both get the
        // same reference time along with 700.
        val currentTimeMillis = System.currentTimeMillis()
        usualModel.getSmsCodeData(tel)
                .subscribeOn(Schedulers.io())
                .unsubscribeOn(Schedulers.io())
                .doOnNext(DelayConsumer(currentTimeMillis, 700))
                .doOnError(DelayErrorConsumer(currentTimeMillis, 700))
                .observeOn(AndroidSchedulers.mainThread())
                .doOnSubscribe(AddSubscriptionConsumer(this))
                .onErrorReturn {
                    // onErrorReturn sits after doOnError, so DelayErrorConsumer still sees the
                    // original exception, and after observeOn, so handleError runs on the main
                    // thread.
                    it.printStackTrace()
                    // newInstance builds an empty BaseResult for handleError to fill; the cast is
                    // unchecked because the class literal carries no type argument.
                    @Suppress("UNCHECKED_CAST")
                    handleError(BaseResult::class.java.newInstance() as BaseResult<String>, it)
                }
                .subscribe(object : BaseObserver<BaseResult<String>, String>() {
                    // Gets both server results and error results built by handleError;
                    // BaseObserver's handling runs first, and the view callback is skipped when
                    // view is null.
                    override fun onNext(t: BaseResult<String>) {
                        super.onNext(t)
                        view?.onGetSmsCodeData(t)
                    }

                })

    }

    override fun checkSmsCode(tel: String, smsCode: String) {
        val currentTimeMillis = System.currentTimeMillis()
        // Throws NullPointerException if createModel has not assigned model yet.
        model!!.checkSmsCodeData(tel, smsCode)

                .subscribeOn(Schedulers.io())
                .unsubscribeOn(Schedulers.io())
                .doOnNext(DelayConsumer(currentTimeMillis, 700))
                .doOnError(DelayErrorConsumer(currentTimeMillis, 700))
                .observeOn(AndroidSchedulers.mainThread())
                .doOnSubscribe(AddSubscriptionConsumer(this))
                .onErrorReturn {
                    it.printStackTrace()
                    @Suppress("UNCHECKED_CAST")
                    handleError(BaseResult::class.java.newInstance() as BaseResult<String>, it)
                }
                .subscribe(object : BaseObserver<BaseResult<String>, String>() {
                    override fun onNext(t: BaseResult<String>) {
                        super.onNext(t)
                        view?.onCheckSmsCodeData(t)
                    }

                })
    }


    override fun modifyTel(tel: String, smsCode: String) {
        val currentTimeMillis = System.currentTimeMillis()
        model!!.modifyTel(tel, smsCode)

                .subscribeOn(Schedulers.io())
                .unsubscribeOn(Schedulers.io())
                .doOnNext(DelayConsumer(currentTimeMillis, 700))
                .doOnError(DelayErrorConsumer(currentTimeMillis, 700))
                .observeOn(AndroidSchedulers.mainThread())
                .doOnSubscribe(AddSubscriptionConsumer(this))
                .onErrorReturn {
                    it.printStackTrace()
                    @Suppress("UNCHECKED_CAST")
                    handleError(BaseResult::class.java.newInstance() as BaseResult<String>, it)
                }
                .subscribe(object : BaseObserver<BaseResult<String>, String>() {
                    // Result and error results both reach onModifyTel after BaseObserver's own
                    // onNext.
                    override fun onNext(t: BaseResult<String>) {
                        super.onNext(t)
                        view?.onModifyTel(t)
                    }

                })

    }

    // Fills the result with an error code and message matching the failure
    private fun <T : BaseResult<*>> handleError(result: T, e: Throwable): T {
        // Checked before the exception type, so any failure while offline gets NETWORK_ERROR_CODE;
        // an HttpException 500 raised offline is reported as a network error.
        if (!NetworkUtil.isNetworkAvailable(NetworkContextWrapper.context)) {
            result.code = BaseResult.NETWORK_ERROR_CODE
            result.msg = "\u7f51\u7edc\u5f02\u5e38\uff0c\u8bf7\u68c0\u67e5\u7f51\u7edc\u8bbe\u7f6e`"
        } else if (e is HttpException) {
            // Every HTTP status, listed or not, ends with SERVER_ERROR_CODE and the same message.
            when (e.code()) {
                401, 408, 500, 403, 404, 502, 503, 504 -> {
                    result.code = BaseResult.SERVER_ERROR_CODE
                    result.msg = "\u670d\u52a1\u5668\u5f00\u5c0f\u5dee\u5566~"
                }
                else -> {
                    result.code = BaseResult.SERVER_ERROR_CODE
                    result.msg = "\u670d\u52a1\u5668\u5f00\u5c0f\u5dee\u5566~"
                }
            }
        } else if (e is JsonParseException || e is JSONException
                || e is ParseException || e is MalformedJsonException) {
            // JSON and parse failures are the only specific types classed as local rather than
            // server errors.
            result.code = BaseResult.LOCAL_ERROR_CODE
            result.msg = "\u6570\u636e\u89e3\u6790\u5931\u8d25~"
        } else if (e is ConnectException) {
            // Connection, handshake and timeout failures all count as server errors; only the
            // message differs by type.
            result.code = BaseResult.SERVER_ERROR_CODE
            result.msg = "\u8fde\u63a5\u5931\u8d25~"
        } else if (e is SSLHandshakeException) {
            result.code = BaseResult.SERVER_ERROR_CODE
            result.msg = "\u8bc1\u4e66\u9a8c\u8bc1\u5931\u8d25~"
        } else if (e is ConnectTimeoutException) {
            result.code = BaseResult.SERVER_ERROR_CODE
            result.msg = "\u8fde\u63a5\u8d85\u65f6~"
        } else if (e is SocketTimeoutException) {
            result.code = BaseResult.SERVER_ERROR_CODE
            result.msg = "\u8fde\u63a5\u8d85\u65f6~"
        } else {
            // Any other throwable, such as a NullPointerException raised inside the chain, lands
            // here as LOCAL_ERROR_CODE.
            result.code = BaseResult.LOCAL_ERROR_CODE
            result.msg = "\u672a\u77e5\u9519\u8bef~"
        }
        // Returns the same instance it was given, now filled in, which onErrorReturn emits in
        // place of the error.
        return result
    }

}
