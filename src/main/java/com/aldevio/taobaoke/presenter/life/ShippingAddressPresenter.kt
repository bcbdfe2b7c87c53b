/*
 * Loads a page of shipping addresses through LifeModel for the shipping address view. The request
 * runs on the io scheduler, and both its value and its error are held to a 300 ms minimum from the
 * call before the chain switches to the main thread. Errors are mapped in order: first no network,
 * then HTTP, parsing, connection, certificate and timeout failures, and last anything else. Each
 * maps to a BaseResult whose code and msg the view receives through the same onNext callback as a
 * success.
 */
package com.aldevio.taobaoke.presenter.life

import android.net.ParseException
import com.aldevio.taobaoke.base.BasePresenter
import com.aldevio.taobaoke.contract.LifeContract
import com.aldevio.taobaoke.entity.PageWrapperEntity
import com.aldevio.taobaoke.entity.ShippingAddressEntity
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

class ShippingAddressPresenter(view: LifeContract.IShippingAddressView) :
    BasePresenter<LifeContract.IShippingAddressView, LifeModel>(view), LifeContract.IShippingAddressPresenter {
    /**
     * getShippingAddress uses model with !!, so this assignment has to come first.
     */
    override fun createModel() {
        model = LifeModel()
    }

    override fun getShippingAddress(request: HttpRequest) {
        // The HttpRequest is handed to the model as it is; nothing in this method inspects it.
        val shippingAddressList = model!!.getShippingAddressList(request)
        val startTime = System.currentTimeMillis()
        shippingAddressList
            .subscribeOn(Schedulers.io())
            .unsubscribeOn(Schedulers.io())
            .doOnNext {
                // hold the result until at least 300 ms have passed since the request started
                val elapsed = System.currentTimeMillis() - startTime
                // Sleeping here, upstream of observeOn, ties up an io thread but never the main
                // thread. For example, a result after 10 ms waits 290 ms.
                if (elapsed < 300L) Thread.sleep(300L - elapsed)
            }
            .doOnError {
                // Without the same wait on errors, fast failures such as no connection would
                // appear before the 300 ms mark.
                val elapsed = System.currentTimeMillis() - startTime
                if (elapsed < 300L) Thread.sleep(300L - elapsed)
            }
            .observeOn(AndroidSchedulers.mainThread())
            .doOnSubscribe { addSubscription(it) }
            .onErrorReturn {
                // Runs on the main thread, after observeOn. Each throwable becomes a normal item,
                // so the observer's onError does not fire for request failures.
                it.printStackTrace()
                // map the failure to a result carrying an error code and message
                @Suppress("UNCHECKED_CAST")
                val result = BaseResult::class.java.newInstance() as BaseResult<PageWrapperEntity<ShippingAddressEntity>>
                when {
                    // Evaluated before any type test, so being offline overrides the specific
                    // cause.
                    !NetworkUtil.isNetworkAvailable(NetworkContextWrapper.context) -> {
                        result.code = BaseResult.NETWORK_ERROR_CODE
                        result.msg = "网络异常，请检查网络设置`"
                    }
                    // Both branches assign SERVER_ERROR_CODE and the same message, so the status
                    // code does not change the result.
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
                    // ConnectException, SSLHandshakeException and the two timeout types each get
                    // SERVER_ERROR_CODE, with different messages.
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
                        // Throwables that match no earlier case are labelled with
                        // LOCAL_ERROR_CODE.
                        result.code = BaseResult.LOCAL_ERROR_CODE
                        result.msg = "未知错误~"
                    }
                }
                // The returned result becomes the stream's single emission, followed by
                // completion.
                result
            }
            .subscribe(object : BaseObserver<BaseResult<PageWrapperEntity<ShippingAddressEntity>>, PageWrapperEntity<ShippingAddressEntity>>() {
                override fun onNext(t: BaseResult<PageWrapperEntity<ShippingAddressEntity>>) {
                    super.onNext(t)
                    // Delivery is skipped when the view is null.
                    view?.onGetShippingAddress(t)
                }
            })
    }
}
