/*
 * Presents a JD goods detail screen. It loads the goods detail together with the user's fans
 * count, and it collects or uncollects goods, handing each outcome to the view as a BaseResult.
 * Every request uses the same Rx chain: the work runs on the io scheduler, the response is padded
 * to at least 300 ms, delivery moves to the main thread, the disposable goes to addSubscription,
 * and any error becomes a BaseResult through one of three private mapping objects. Because errors
 * are turned into ordinary items, the view callbacks get both successes and failures through
 * onNext.
 */
package com.aldevio.taobaoke.presenter.jd

import android.net.ParseException
import com.aldevio.taobaoke.base.BasePresenter
import com.aldevio.taobaoke.contract.JDIndexContract
import com.aldevio.taobaoke.entity.BaseGoodsItem
import com.aldevio.taobaoke.entity.GoodsDetailItem
import com.aldevio.taobaoke.http.BaseObserver
import com.aldevio.taobaoke.http.HttpRequest
import com.aldevio.taobaoke.model.JDModel
import com.aldevio.taobaoke.model.MineModel
import com.raltevex.network.NetworkContextWrapper
import com.raltevex.network.entity.BaseResult
import com.raltevex.network.errorhandler.ErrorHandler
import com.raltevex.network.utils.NetworkUtil
import com.google.gson.JsonParseException
import com.google.gson.stream.MalformedJsonException
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.functions.BiFunction
import io.reactivex.functions.Function
import io.reactivex.schedulers.Schedulers
import java.net.ConnectException
import java.net.SocketTimeoutException
import javax.net.ssl.SSLHandshakeException
import org.apache.http.conn.ConnectTimeoutException
import org.json.JSONException
import retrofit2.HttpException

/**
 * Binds the view to a JDModel for the goods detail request, while collect-related calls go through
 * a separate MineModel.
 */
class JDGoodsDetailPresenter(v: JDIndexContract.IJDGoodsDetailView) : BasePresenter<JDIndexContract.IJDGoodsDetailView, JDModel>(v),
        JDIndexContract.IJDGoodsDetailPresenter {

    /**
     * Serves the fans count, collect and uncollect requests; it is created with the presenter,
     * unlike model, which is assigned in createModel.
     */
    private val collectModel = MineModel()

    /**
     * Supplies the JDModel that getGoodsDetailData dereferences with model!!, which throws if
     * model is still null.
     */
    override fun createModel() {
        model = JDModel()
    }

    // 保证请求至少持续 delay 毫秒
    private fun waitForMinDuration(startTime: Long, delay: Long) {
        // Sleeps only for the time that remains. With a 300 ms delay, a request that took 120 ms
        // sleeps 180 ms, and one that took 400 ms does not sleep. It blocks the calling thread,
        // which in the chains below is an io thread, because doOnNext and doOnError sit before
        // observeOn.
        val elapsed = System.currentTimeMillis() - startTime
        if (elapsed < delay) {
            Thread.sleep(delay - elapsed)
        }
    }

    override fun getGoodsDetailData(goodsId: String) {
        // The start time is taken before subscribing, so the 300 ms minimum covers the whole round
        // trip of both zipped requests.
        val currentTimeMillis = System.currentTimeMillis()
        // zip waits for one item from each source. If either source fails, the zipped stream fails
        // and GetGoodsDetailErrorHandler supplies the result instead.
        Observable.zip(
                // 商品详情
                model!!.getGoodsDetailData(goodsId),
                // 粉丝数量，不大于0时显示升级VIP提示
                collectModel.getFansCount(),
                GoodsDetailFansZip
        )
                .subscribeOn(Schedulers.io())
                .unsubscribeOn(Schedulers.io())
                .doOnNext { waitForMinDuration(currentTimeMillis, 300L) }
                .doOnError { waitForMinDuration(currentTimeMillis, 300L) }
                .observeOn(AndroidSchedulers.mainThread())
                .doOnSubscribe { this@JDGoodsDetailPresenter.addSubscription(it) }
                .onErrorReturn(GetGoodsDetailErrorHandler)
                .subscribe(object : BaseObserver<BaseResult<GoodsDetailItem>, GoodsDetailItem>() {
                    // Runs for real responses and for results built by the error handler alike, so
                    // the view has to check code to tell them apart. view?. skips delivery when no
                    // view is attached.
                    override fun onNext(t: BaseResult<GoodsDetailItem>) {
                        super.onNext(t)
                        view?.onGetGoodsDetailData(t)
                    }
                })
    }

    /**
     * Same padded chain as the detail request, but for a single uncollect call. Errors are mapped
     * by UnCollectGoodsErrorHandler and reach onUnCollectGoods like successes.
     */
    override fun unCollectGoods(goodsId: String) {
        val currentTimeMillis = System.currentTimeMillis()
        collectModel.unCollectGoods(goodsId)
                .subscribeOn(Schedulers.io())
                .unsubscribeOn(Schedulers.io())
                .doOnNext { waitForMinDuration(currentTimeMillis, 300L) }
                .doOnError { waitForMinDuration(currentTimeMillis, 300L) }
                .observeOn(AndroidSchedulers.mainThread())
                .doOnSubscribe { this@JDGoodsDetailPresenter.addSubscription(it) }
                .onErrorReturn(UnCollectGoodsErrorHandler)
                .subscribe(object : BaseObserver<BaseResult<String>, String>() {
                    override fun onNext(t: BaseResult<String>) {
                        super.onNext(t)
                        view?.onUnCollectGoods(t)
                    }
                })
    }


    /**
     * Builds the collect request from the detail item and sends it through the same padded chain.
     * Errors are mapped by CollectGoodsErrorHandler and delivered to onCollectGoods.
     */
    override fun collectGoods(goodsDetailItem: GoodsDetailItem) {
        val params = HttpRequest()
        params["item_id"] = goodsDetailItem.goodsId
        params["title"] = goodsDetailItem.title
        params["pict_url"] = goodsDetailItem.coverUrl
        // The original price is sent under price and the current price under quanhou_price.
        params["price"] = goodsDetailItem.originalPrice
        params["quanhou_price"] = goodsDetailItem.currentPrice
        params["coupon_money"] = goodsDetailItem.couponMoney
        params["type"] = goodsDetailItem.goodsSource
        params["earnings"] = goodsDetailItem.earnings
        // The 300 ms timer starts only after the parameters are built, so building them does not
        // count toward the minimum.
        val currentTimeMillis = System.currentTimeMillis()
        collectModel.collectVipGoods(params)
                .subscribeOn(Schedulers.io())
                .unsubscribeOn(Schedulers.io())
                .doOnNext { waitForMinDuration(currentTimeMillis, 300L) }
                .doOnError { waitForMinDuration(currentTimeMillis, 300L) }
                .observeOn(AndroidSchedulers.mainThread())
                .doOnSubscribe { this@JDGoodsDetailPresenter.addSubscription(it) }
                .onErrorReturn(CollectGoodsErrorHandler)
                .subscribe(object : BaseObserver<BaseResult<BaseGoodsItem>, BaseGoodsItem>() {
                    override fun onNext(t: BaseResult<BaseGoodsItem>) {
                        super.onNext(t)
                        view?.onCollectGoods(t)
                    }
                })
    }

    /**
     * Turns any upstream Throwable into a BaseResult, so the stream ends with an item instead of
     * an error. The three error objects have identical branches and differ only in the result
     * type, so a change to one has to be repeated in the other two.
     */
    private object CollectGoodsErrorHandler : Function<Throwable, BaseResult<BaseGoodsItem>> {
        @Suppress("UNCHECKED_CAST")
        override fun apply(it: Throwable): BaseResult<BaseGoodsItem> {
            // apply runs the lambda with ErrorHandler as receiver, but it still refers to the
            // thrown Throwable, so the only effect is printing its stack trace.
            ErrorHandler.apply { it.printStackTrace() }
            // Created by reflection, which needs a no-argument constructor on BaseResult. The cast
            // is unchecked because the generic type is erased at runtime.
            val result = BaseResult::class.java.newInstance() as BaseResult<BaseGoodsItem>
            when {
                // Checked first, so whenever the device reports no network the result carries
                // NETWORK_ERROR_CODE, even if the throwable is an HttpException or a timeout.
                !NetworkUtil.isNetworkAvailable(NetworkContextWrapper.context) -> {
                    result.code = BaseResult.NETWORK_ERROR_CODE
                    result.msg = "网络异常，请检查网络设置`"
                }
                // Every HTTP status, listed or falling to else, gives SERVER_ERROR_CODE with the
                // same message, so a 404 and a 418 produce identical results.
                it is HttpException -> when (it.code()) {
                    401, 408, 500, 403, 404 -> {
                        result.code = BaseResult.SERVER_ERROR_CODE
                        result.msg = "服务器开小差啦~"
                    }
                    502, 503, 504 -> {
                        result.code = BaseResult.SERVER_ERROR_CODE
                        result.msg = "服务器开小差啦~"
                    }
                    else -> {
                        result.code = BaseResult.SERVER_ERROR_CODE
                        result.msg = "服务器开小差啦~"
                    }
                }
                // JSON and parse failures count as LOCAL_ERROR_CODE, not as server errors.
                // ParseException here is the android.net class imported above.
                it is JsonParseException
                        || it is JSONException
                        || it is ParseException
                        || it is MalformedJsonException -> {
                    //解析错误
                    result.code = BaseResult.LOCAL_ERROR_CODE
                    result.msg = "数据解析失败~"
                }
                // Connection, TLS handshake and timeout failures all use SERVER_ERROR_CODE and
                // differ only in msg.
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
                    // Anything not matched above ends here as LOCAL_ERROR_CODE, including an
                    // exception thrown inside the zip function.
                    result.code = BaseResult.LOCAL_ERROR_CODE
                    result.msg = "未知错误~"
                }
            }
            return result
        }
    }

    /**
     * Same mapping as CollectGoodsErrorHandler, typed for the String result of unCollectGoods.
     */
    private object UnCollectGoodsErrorHandler : Function<Throwable, BaseResult<String>> {
        @Suppress("UNCHECKED_CAST")
        override fun apply(it: Throwable): BaseResult<String> {
            ErrorHandler.apply { it.printStackTrace() }
            val result = BaseResult::class.java.newInstance() as BaseResult<String>
            when {
                !NetworkUtil.isNetworkAvailable(NetworkContextWrapper.context) -> {
                    result.code = BaseResult.NETWORK_ERROR_CODE
                    result.msg = "网络异常，请检查网络设置`"
                }
                it is HttpException -> when (it.code()) {
                    401, 408, 500, 403, 404 -> {
                        result.code = BaseResult.SERVER_ERROR_CODE
                        result.msg = "服务器开小差啦~"
                    }
                    502, 503, 504 -> {
                        result.code = BaseResult.SERVER_ERROR_CODE
                        result.msg = "服务器开小差啦~"
                    }
                    else -> {
                        result.code = BaseResult.SERVER_ERROR_CODE
                        result.msg = "服务器开小差啦~"
                    }
                }
                it is JsonParseException
                        || it is JSONException
                        || it is ParseException
                        || it is MalformedJsonException -> {
                    //解析错误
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
                    result.code = BaseResult.LOCAL_ERROR_CODE
                    result.msg = "未知错误~"
                }
            }
            return result
        }
    }

    /**
     * Same mapping, typed for the zipped detail result. A failure of either the detail request or
     * the fans count request arrives here, so one failing source discards the other's data.
     */
    private object GetGoodsDetailErrorHandler : Function<Throwable, BaseResult<GoodsDetailItem>> {
        @Suppress("UNCHECKED_CAST")
        override fun apply(it: Throwable): BaseResult<GoodsDetailItem> {
            ErrorHandler.apply { it.printStackTrace() }
            val result = BaseResult::class.java.newInstance() as BaseResult<GoodsDetailItem>
            when {
                !NetworkUtil.isNetworkAvailable(NetworkContextWrapper.context) -> {
                    result.code = BaseResult.NETWORK_ERROR_CODE
                    result.msg = "网络异常，请检查网络设置`"
                }
                it is HttpException -> when (it.code()) {
                    401, 408, 500, 403, 404 -> {
                        result.code = BaseResult.SERVER_ERROR_CODE
                        result.msg = "服务器开小差啦~"
                    }
                    502, 503, 504 -> {
                        result.code = BaseResult.SERVER_ERROR_CODE
                        result.msg = "服务器开小差啦~"
                    }
                    else -> {
                        result.code = BaseResult.SERVER_ERROR_CODE
                        result.msg = "服务器开小差啦~"
                    }
                }
                it is JsonParseException
                        || it is JSONException
                        || it is ParseException
                        || it is MalformedJsonException -> {
                    //解析错误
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
                    result.code = BaseResult.LOCAL_ERROR_CODE
                    result.msg = "未知错误~"
                }
            }
            return result
        }
    }

    /**
     * Returns the detail result itself, mutated, rather than a new object, so its code and msg
     * come only from the detail request.
     */
    private object GoodsDetailFansZip : BiFunction<BaseResult<GoodsDetailItem>, BaseResult<String>, BaseResult<GoodsDetailItem>> {
        override fun apply(t1: BaseResult<GoodsDetailItem>, t2: BaseResult<String>): BaseResult<GoodsDetailItem> {
            // Sets showUpgradeVip when the fans count is not positive. "12" gives false, "0" or
            // "-3" gives true, and a null or non-numeric value falls back to 0 and gives true.
            // Nothing is set when the detail result has no data.
            t1.data?.also { t1.data!!.showUpgradeVip = (t2.data?.toIntOrNull() ?: 0) <= 0 }
            return t1
        }
    }
}
