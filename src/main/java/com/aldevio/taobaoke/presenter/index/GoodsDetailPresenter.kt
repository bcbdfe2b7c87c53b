/*
 * Drives a goods detail screen. Each public operation starts one Rx request from a model and runs
 * it off the main thread. Any failure becomes a BaseResult carrying an error code and a user
 * message, and the result goes to the view's matching callback on the main thread. Two models are
 * held: model, an IndexModel built in createModel, serves only the detail request, while mineModel
 * serves the fans count, auth, user info and the two collect calls. Only the detail request
 * combines two sources, zipping the detail with the fans count to set showUpgradeVip before the
 * view sees it. Every chain gives the start time and 300L to DelayConsumer and DelayErrorConsumer,
 * and hands the presenter to AddSubscriptionConsumer at subscription.
 */
package com.aldevio.taobaoke.presenter.index

import android.net.ParseException
import com.aldevio.taobaoke.base.BasePresenter
import com.aldevio.taobaoke.base.DelayConsumer
import com.aldevio.taobaoke.base.DelayErrorConsumer
import com.aldevio.taobaoke.base.AddSubscriptionConsumer
import com.aldevio.taobaoke.contract.IndexContract
import com.aldevio.taobaoke.entity.BaseGoodsItem
import com.aldevio.taobaoke.entity.GoodsDetailItem
import com.aldevio.taobaoke.entity.UserInfoEntity
import com.aldevio.taobaoke.http.BaseObserver
import com.aldevio.taobaoke.model.IndexModel
import com.aldevio.taobaoke.model.MineModel
import com.raltevex.network.NetworkContextWrapper
import com.raltevex.network.entity.BaseResult
import com.raltevex.network.utils.NetworkUtil
import com.google.gson.JsonParseException
import com.google.gson.stream.MalformedJsonException
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.functions.BiFunction
import io.reactivex.schedulers.Schedulers
import org.apache.http.conn.ConnectTimeoutException
import org.json.JSONException
import retrofit2.HttpException
import java.net.ConnectException
import java.net.SocketTimeoutException
import javax.net.ssl.SSLHandshakeException

/**
 * Binds an IndexContract.IGoodsDetailView to an IndexModel by passing the view to BasePresenter,
 * whose view and model properties the methods below read.
 */
class GoodsDetailPresenter(v: IndexContract.IGoodsDetailView) : BasePresenter<IndexContract.IGoodsDetailView, IndexModel>(v), IndexContract.IGoodsDetailPresenter {

    /**
     * Built together with the presenter, unlike model, so the five calls that use it need no setup
     * step; it is not reassigned in this class.
     */
    private var mineModel = MineModel()

    /**
     * Fills the inherited model. getGoodsDetailData dereferences it with !!, so calling that
     * method before this one has run throws NullPointerException.
     */
    override fun createModel() {
        model = IndexModel()
    }

    /**
     * zip waits for one item from each source and pairs them. The view therefore gets nothing
     * until both requests answer, and an error from either source fails the combined stream and
     * goes to the error mapping below.
     */
    override fun getGoodsDetailData(goodsId: String) {
        // the upgrade prompt is shown when the fans count is missing or not positive
        val observable = Observable
                .zip(model!!.getGoodsDetailData(goodsId), mineModel.getFansCount()
                        , BiFunction { t1: BaseResult<GoodsDetailItem>, t2: BaseResult<String> ->
                    t1.data?.apply {
                        // The elvis binds tighter than <=, so this reads as (count ?: 0) <= 0. For
                        // example, "5" gives false, "0" or "-2" gives true, and a null or
                        // non-numeric string such as "abc" becomes 0 and gives true. When t1.data
                        // is null, apply is skipped and no flag is set.
                        this.showUpgradeVip = t2.data?.toIntOrNull() ?: 0 <= 0
                    }
                    // The detail result is passed on as it came, whatever code it carries. The
                    // fans result only feeds the flag, so its own code and message never reach the
                    // view.
                    return@BiFunction t1
                })
        // Taken once before subscribing, so DelayConsumer and DelayErrorConsumer receive the same
        // start time along with 300L.
        val currentTimeMillis = System.currentTimeMillis()
        // subscribeOn starts the requests on the io scheduler, and the two delay consumers sit
        // above observeOn, so they run on that io thread. observeOn then moves items and errors to
        // the main thread, so onErrorReturn and the observer run there. doOnSubscribe hands
        // AddSubscriptionConsumer the chain's Disposable along with this presenter.
        observable
                .subscribeOn(Schedulers.io())
                .unsubscribeOn(Schedulers.io())
                .doOnNext(DelayConsumer(currentTimeMillis, 300L))
                .doOnError(DelayErrorConsumer(currentTimeMillis, 300L))
                .observeOn(AndroidSchedulers.mainThread())
                .doOnSubscribe(AddSubscriptionConsumer(this))
                .onErrorReturn { error: Throwable ->
                    error.printStackTrace()
                    // map the failure to an error result for the view
                    val result: BaseResult<GoodsDetailItem> = BaseResult::class.java.newInstance() as BaseResult<GoodsDetailItem>
                    // Checked first, so while the device reports no network every failure becomes
                    // NETWORK_ERROR_CODE, even an HTTP 500 or a parse error. The type checks below
                    // apply only while the network is available.
                    if (!NetworkUtil.isNetworkAvailable(NetworkContextWrapper.context)) {
                        result.code = BaseResult.NETWORK_ERROR_CODE
                        result.msg = "网络异常，请检查网络设置`"
                    } else if (error is HttpException) {
                        // A Retrofit HttpException means the server answered with a non-success
                        // status; code() returns that HTTP status, for example 404.
                        when (error.code()) {
                            // Every HTTP status, listed or not, is mapped to SERVER_ERROR_CODE.
                            401, 408, 500, 403, 404, 502, 503, 504 -> {
                                result.code = BaseResult.SERVER_ERROR_CODE
                                result.msg = "服务器开小差啦~"
                            }
                            else -> {
                                result.code = BaseResult.SERVER_ERROR_CODE
                                result.msg = "服务器开小差啦~"
                            }
                        }
                    } else if (error is JsonParseException || error is JSONException
                            || error is ParseException || error is MalformedJsonException) {
                        // A body that cannot be parsed counts as a local failure rather than a
                        // server one.
                        result.code = BaseResult.LOCAL_ERROR_CODE
                        result.msg = "数据解析失败~"
                    } else if (error is ConnectException) {
                        // ConnectException, the TLS handshake failure and both timeout types all
                        // get SERVER_ERROR_CODE and differ only in the message.
                        result.code = BaseResult.SERVER_ERROR_CODE
                        result.msg = "连接失败~"
                    } else if (error is SSLHandshakeException) {
                        result.code = BaseResult.SERVER_ERROR_CODE
                        result.msg = "证书验证失败~"
                    } else if (error is ConnectTimeoutException) {
                        result.code = BaseResult.SERVER_ERROR_CODE
                        result.msg = "连接超时~"
                    } else if (error is SocketTimeoutException) {
                        result.code = BaseResult.SERVER_ERROR_CODE
                        result.msg = "连接超时~"
                    } else {
                        // Any exception type not matched above lands here as LOCAL_ERROR_CODE.
                        result.code = BaseResult.LOCAL_ERROR_CODE
                        result.msg = "未知错误~"
                    }
                    // Returning a value makes onErrorReturn emit this result and then complete.
                    // The observer's onNext therefore receives failures too, and upstream errors
                    // do not reach its onError.
                    result
                }
                .subscribe(object : BaseObserver<BaseResult<GoodsDetailItem>, GoodsDetailItem>() {
                    // Receives either the real response or the mapped error result; the base
                    // class's onNext runs before the view is told.
                    override fun onNext(t: BaseResult<GoodsDetailItem>) {
                        super.onNext(t)
                        // If the view is null when the result arrives, the result is dropped
                        // without notice.
                        view?.onGetGoodsDetailData(t)
                    }
                })
    }

    /**
     * Same pipeline as the detail request, but over a single mineModel.aliAuth() call whose
     * payload is a String, delivered through onAliAuth.
     */
    override fun aliAuth() {
        val currentTimeMillis = System.currentTimeMillis()
        mineModel.aliAuth().subscribeOn(Schedulers.io())
                .unsubscribeOn(Schedulers.io())
                .doOnNext(DelayConsumer(currentTimeMillis, 300L))
                .doOnError(DelayErrorConsumer(currentTimeMillis, 300L))
                .observeOn(AndroidSchedulers.mainThread())
                .doOnSubscribe(AddSubscriptionConsumer(this))
                .onErrorReturn { error: Throwable ->
                    error.printStackTrace()
                    // BaseResult is created by reflection, which needs a no-argument constructor.
                    // Generics are erased at runtime, so the cast only fixes the compile-time
                    // type, and data keeps whatever that constructor gives it.
                    val result: BaseResult<String> = BaseResult::class.java.newInstance() as BaseResult<String>
                    // Reads the context held by NetworkContextWrapper. Because this lambda sits
                    // after observeOn, the availability check runs on the main thread.
                    if (!NetworkUtil.isNetworkAvailable(NetworkContextWrapper.context)) {
                        result.code = BaseResult.NETWORK_ERROR_CODE
                        result.msg = "网络异常，请检查网络设置`"
                    } else if (error is HttpException) {
                        when (error.code()) {
                            401, 408, 500, 403, 404, 502, 503, 504 -> {
                                result.code = BaseResult.SERVER_ERROR_CODE
                                result.msg = "服务器开小差啦~"
                            }
                            else -> {
                                result.code = BaseResult.SERVER_ERROR_CODE
                                result.msg = "服务器开小差啦~"
                            }
                        }
                    } else if (error is JsonParseException || error is JSONException
                            || error is ParseException || error is MalformedJsonException) {
                        result.code = BaseResult.LOCAL_ERROR_CODE
                        result.msg = "数据解析失败~"
                    } else if (error is ConnectException) {
                        result.code = BaseResult.SERVER_ERROR_CODE
                        result.msg = "连接失败~"
                    } else if (error is SSLHandshakeException) {
                        result.code = BaseResult.SERVER_ERROR_CODE
                        result.msg = "证书验证失败~"
                    } else if (error is ConnectTimeoutException) {
                        result.code = BaseResult.SERVER_ERROR_CODE
                        result.msg = "连接超时~"
                    } else if (error is SocketTimeoutException) {
                        result.code = BaseResult.SERVER_ERROR_CODE
                        result.msg = "连接超时~"
                    } else {
                        result.code = BaseResult.LOCAL_ERROR_CODE
                        result.msg = "未知错误~"
                    }
                    result
                }
                .subscribe(object : BaseObserver<BaseResult<String>, String>() {
                    // The String payload passes through unchanged; the view tells a mapped failure
                    // from a response only by code and msg.
                    override fun onNext(t: BaseResult<String>) {
                        super.onNext(t)
                        view?.onAliAuth(t)
                    }
                })
    }

    /**
     * Fetches user info through mineModel with the same threading, delay and error mapping, and
     * delivers a BaseResult<UserInfoEntity> to onGetMineInfo.
     */
    override fun getMineInfo() {
        // Each call takes a fresh timestamp, so requests started one after another from this
        // presenter do not share a start time.
        val currentTimeMillis = System.currentTimeMillis()
        mineModel.getMineInfo().subscribeOn(Schedulers.io())
                .unsubscribeOn(Schedulers.io())
                .doOnNext(DelayConsumer(currentTimeMillis, 300L))
                .doOnError(DelayErrorConsumer(currentTimeMillis, 300L))
                .observeOn(AndroidSchedulers.mainThread())
                .doOnSubscribe(AddSubscriptionConsumer(this))
                .onErrorReturn { error: Throwable ->
                    error.printStackTrace()
                    // Typed BaseResult<UserInfoEntity> to match the success items, so
                    // onErrorReturn keeps the stream's element type.
                    val result: BaseResult<UserInfoEntity> = BaseResult::class.java.newInstance() as BaseResult<UserInfoEntity>
                    if (!NetworkUtil.isNetworkAvailable(NetworkContextWrapper.context)) {
                        result.code = BaseResult.NETWORK_ERROR_CODE
                        result.msg = "网络异常，请检查网络设置`"
                    } else if (error is HttpException) {
                        when (error.code()) {
                            401, 408, 500, 403, 404, 502, 503, 504 -> {
                                result.code = BaseResult.SERVER_ERROR_CODE
                                result.msg = "服务器开小差啦~"
                            }
                            else -> {
                                result.code = BaseResult.SERVER_ERROR_CODE
                                result.msg = "服务器开小差啦~"
                            }
                        }
                    } else if (error is JsonParseException || error is JSONException
                            || error is ParseException || error is MalformedJsonException) {
                        result.code = BaseResult.LOCAL_ERROR_CODE
                        result.msg = "数据解析失败~"
                    } else if (error is ConnectException) {
                        result.code = BaseResult.SERVER_ERROR_CODE
                        result.msg = "连接失败~"
                    } else if (error is SSLHandshakeException) {
                        result.code = BaseResult.SERVER_ERROR_CODE
                        result.msg = "证书验证失败~"
                    } else if (error is ConnectTimeoutException) {
                        result.code = BaseResult.SERVER_ERROR_CODE
                        result.msg = "连接超时~"
                    } else if (error is SocketTimeoutException) {
                        result.code = BaseResult.SERVER_ERROR_CODE
                        result.msg = "连接超时~"
                    } else {
                        result.code = BaseResult.LOCAL_ERROR_CODE
                        result.msg = "未知错误~"
                    }
                    result
                }
                .subscribe(object : BaseObserver<BaseResult<UserInfoEntity>, UserInfoEntity>() {
                    override fun onNext(t: BaseResult<UserInfoEntity>) {
                        super.onNext(t)
                        // Called for both success and mapped failures, since onErrorReturn has
                        // already turned errors into items.
                        view?.onGetMineInfo(t)
                    }
                })
    }

    /**
     * Sends goodsId to mineModel.unCollectGoods exactly as given, and hands the String result to
     * onUnCollectGoods.
     */
    override fun unCollectGoods(goodsId: String) {
        val currentTimeMillis = System.currentTimeMillis()
        // subscribe runs inside this call, so the request starts as soon as the method is invoked;
        // nothing here stops two overlapping calls for the same id.
        mineModel.unCollectGoods(goodsId).subscribeOn(Schedulers.io())
                .unsubscribeOn(Schedulers.io())
                .doOnNext(DelayConsumer(currentTimeMillis, 300L))
                .doOnError(DelayErrorConsumer(currentTimeMillis, 300L))
                .observeOn(AndroidSchedulers.mainThread())
                .doOnSubscribe(AddSubscriptionConsumer(this))
                .onErrorReturn { error: Throwable ->
                    error.printStackTrace()
                    // The error result is a String-typed BaseResult, the same shape unCollectGoods
                    // emits on success.
                    val result: BaseResult<String> = BaseResult::class.java.newInstance() as BaseResult<String>
                    if (!NetworkUtil.isNetworkAvailable(NetworkContextWrapper.context)) {
                        result.code = BaseResult.NETWORK_ERROR_CODE
                        result.msg = "网络异常，请检查网络设置`"
                    } else if (error is HttpException) {
                        when (error.code()) {
                            401, 408, 500, 403, 404, 502, 503, 504 -> {
                                result.code = BaseResult.SERVER_ERROR_CODE
                                result.msg = "服务器开小差啦~"
                            }
                            else -> {
                                result.code = BaseResult.SERVER_ERROR_CODE
                                result.msg = "服务器开小差啦~"
                            }
                        }
                    } else if (error is JsonParseException || error is JSONException
                            || error is ParseException || error is MalformedJsonException) {
                        result.code = BaseResult.LOCAL_ERROR_CODE
                        result.msg = "数据解析失败~"
                    } else if (error is ConnectException) {
                        result.code = BaseResult.SERVER_ERROR_CODE
                        result.msg = "连接失败~"
                    } else if (error is SSLHandshakeException) {
                        result.code = BaseResult.SERVER_ERROR_CODE
                        result.msg = "证书验证失败~"
                    } else if (error is ConnectTimeoutException) {
                        result.code = BaseResult.SERVER_ERROR_CODE
                        result.msg = "连接超时~"
                    } else if (error is SocketTimeoutException) {
                        result.code = BaseResult.SERVER_ERROR_CODE
                        result.msg = "连接超时~"
                    } else {
                        result.code = BaseResult.LOCAL_ERROR_CODE
                        result.msg = "未知错误~"
                    }
                    result
                }
                .subscribe(object : BaseObserver<BaseResult<String>, String>() {
                    override fun onNext(t: BaseResult<String>) {
                        super.onNext(t)
                        // The view receives the mapped result even when the device is offline,
                        // with NETWORK_ERROR_CODE set.
                        view?.onUnCollectGoods(t)
                    }
                })
    }

    /**
     * The counterpart of unCollectGoods, except that its result carries a BaseGoodsItem rather
     * than a String.
     */
    override fun collectGoods(goodsId: String) {
        val currentTimeMillis = System.currentTimeMillis()
        // Uses the same io-then-main threading as the other calls, so onCollectGoods is invoked on
        // the main thread.
        mineModel.collectGoods(goodsId).subscribeOn(Schedulers.io())
                .unsubscribeOn(Schedulers.io())
                .doOnNext(DelayConsumer(currentTimeMillis, 300L))
                .doOnError(DelayErrorConsumer(currentTimeMillis, 300L))
                .observeOn(AndroidSchedulers.mainThread())
                .doOnSubscribe(AddSubscriptionConsumer(this))
                .onErrorReturn { error: Throwable ->
                    error.printStackTrace()
                    // Typed BaseResult<BaseGoodsItem> so that the error fallback has the same
                    // element type as a successful collect response.
                    val result: BaseResult<BaseGoodsItem> = BaseResult::class.java.newInstance() as BaseResult<BaseGoodsItem>
                    if (!NetworkUtil.isNetworkAvailable(NetworkContextWrapper.context)) {
                        result.code = BaseResult.NETWORK_ERROR_CODE
                        result.msg = "网络异常，请检查网络设置`"
                    } else if (error is HttpException) {
                        when (error.code()) {
                            401, 408, 500, 403, 404, 502, 503, 504 -> {
                                result.code = BaseResult.SERVER_ERROR_CODE
                                result.msg = "服务器开小差啦~"
                            }
                            else -> {
                                result.code = BaseResult.SERVER_ERROR_CODE
                                result.msg = "服务器开小差啦~"
                            }
                        }
                    } else if (error is JsonParseException || error is JSONException
                            || error is ParseException || error is MalformedJsonException) {
                        result.code = BaseResult.LOCAL_ERROR_CODE
                        result.msg = "数据解析失败~"
                    } else if (error is ConnectException) {
                        result.code = BaseResult.SERVER_ERROR_CODE
                        result.msg = "连接失败~"
                    } else if (error is SSLHandshakeException) {
                        result.code = BaseResult.SERVER_ERROR_CODE
                        result.msg = "证书验证失败~"
                    } else if (error is ConnectTimeoutException) {
                        result.code = BaseResult.SERVER_ERROR_CODE
                        result.msg = "连接超时~"
                    } else if (error is SocketTimeoutException) {
                        result.code = BaseResult.SERVER_ERROR_CODE
                        result.msg = "连接超时~"
                    } else {
                        result.code = BaseResult.LOCAL_ERROR_CODE
                        result.msg = "未知错误~"
                    }
                    result
                }
                .subscribe(object : BaseObserver<BaseResult<BaseGoodsItem>, BaseGoodsItem>() {
                    override fun onNext(t: BaseResult<BaseGoodsItem>) {
                        super.onNext(t)
                        // Last step of the chain; like the other callbacks, it is skipped when the
                        // view is null.
                        view?.onCollectGoods(t)
                    }
                })
    }


}
