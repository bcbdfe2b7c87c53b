/*
 * Loads the index screen's data and runs a few account actions, each by wrapping a model's
 * observable in an RxJava chain and passing the outcome to the view. Every chain subscribes on the
 * io scheduler and runs delay consumers built from the request's start time. It then switches to
 * the main thread and turns any error into a result object through errorResult, so the observer's
 * onNext receives failures as results with an error code and message. Index data may instead come
 * from a JSON copy cached in SavedData. A fresh index request is zipped with an update check, and
 * successful results are cached. Each view callback is skipped while the view is null.
 */
package com.aldevio.taobaoke.presenter.index

import android.net.ParseException
import com.aldevio.taobaoke.base.BasePresenter
import com.aldevio.taobaoke.base.DelayErrorConsumer
import com.aldevio.taobaoke.base.DelayConsumer
import com.aldevio.taobaoke.base.AddSubscriptionConsumer
import com.aldevio.taobaoke.contract.IndexContract
import com.aldevio.taobaoke.entity.AppVersionEntity
import com.aldevio.taobaoke.entity.CustomerServiceEntity
import com.aldevio.taobaoke.entity.IndexData
import com.aldevio.taobaoke.entity.IndexEntity
import com.aldevio.taobaoke.entity.PayCallbackEntity
import com.aldevio.taobaoke.entity.SuperBaseResult
import com.aldevio.taobaoke.entity.UserInfoEntity
import com.aldevio.taobaoke.http.BaseObserver
import com.aldevio.taobaoke.http.HttpRequest
import com.aldevio.taobaoke.model.IndexModel
import com.aldevio.taobaoke.model.LifeModel
import com.aldevio.taobaoke.model.MineModel
import com.aldevio.taobaoke.util.SavedData
import com.raltevex.network.NetworkContextWrapper
import com.raltevex.network.entity.BaseResult
import com.raltevex.network.utils.NetworkUtil
import com.google.gson.Gson
import com.google.gson.JsonParseException
import com.google.gson.reflect.TypeToken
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
 * Holds one MineModel and one LifeModel for the presenter's whole lifetime, next to the IndexModel
 * assigned in createModel. realGetIndexData dereferences model with !!, so createModel must have
 * run before any index request or it throws.
 */
class IndexPresenter(v: IndexContract.IIndexView) :
        BasePresenter<IndexContract.IIndexView, IndexModel>(v), IndexContract.IIndexPresenter {
    private val mineModel = MineModel()
    private val lifeModel = LifeModel()

    override fun createModel() {
        model = IndexModel()
    }

    override fun getCustomerServiceData() {
        val observable = mineModel.getCustomerService()
        val currentTimeMillis = System.currentTimeMillis()
        // doOnNext and doOnError sit before observeOn, so they run before the switch to the main
        // thread; both get the same start time and 300L. onErrorReturn passes the raw BaseResult
        // class, which erasure lets stand in for BaseResult<CustomerServiceEntity>; errorResult
        // sets only its code and msg.
        observable.subscribeOn(Schedulers.io()).unsubscribeOn(Schedulers.io())
                .doOnNext(DelayConsumer(currentTimeMillis, 300L))
                .doOnError(DelayErrorConsumer(currentTimeMillis, 300L))
                .observeOn(AndroidSchedulers.mainThread())
                .doOnSubscribe(AddSubscriptionConsumer(this))
                .onErrorReturn { errorResult(it, BaseResult::class.java) }
                .subscribe(object : BaseObserver<BaseResult<CustomerServiceEntity>, CustomerServiceEntity>() {
                    override fun onNext(t: BaseResult<CustomerServiceEntity>) {
                        super.onNext(t)
                        view?.onGetCustomerServiceData(t)
                    }
                })
    }

    override fun checkAppUpdate(currentVersion: Int) {
        val observable = mineModel.checkAppUpdate(currentVersion)
        val currentTimeMillis = System.currentTimeMillis()
        // Same chain as getCustomerServiceData, sending the caller's version. A failed check
        // reaches onCheckAppUpdate as a result carrying an error code, not through onError.
        observable.subscribeOn(Schedulers.io()).unsubscribeOn(Schedulers.io())
                .doOnNext(DelayConsumer(currentTimeMillis, 300L))
                .doOnError(DelayErrorConsumer(currentTimeMillis, 300L))
                .observeOn(AndroidSchedulers.mainThread())
                .doOnSubscribe(AddSubscriptionConsumer(this))
                .onErrorReturn { errorResult(it, BaseResult::class.java) }
                .subscribe(object : BaseObserver<BaseResult<AppVersionEntity>, AppVersionEntity>() {
                    override fun onNext(t: BaseResult<AppVersionEntity>) {
                        super.onNext(t)
                        view?.onCheckAppUpdate(t)
                    }
                })
    }

    /**
     * With isRefresh true the cache is skipped entirely. Otherwise a still-fresh cached result
     * goes straight to the view on the calling thread, and no request is made.
     */
    override fun getIndexData(isRefresh: Boolean) {
        if (isRefresh) {
            realGetIndexData()
        } else {
            // A blank entry, JSON that fails to parse, or a null parse result all fall through to
            // a network request. So does an entry whose stored refreshInterval has passed since its
            // lastRefresh.
            val result = SavedData.getInstance().getString("getIndexData", "")
                    ?.takeUnless { it.isBlank() }
                    ?.runCatching<String, SuperBaseResult<IndexData>> {
                        // The anonymous TypeToken subclass keeps the full generic type, so Gson
                        // can build the nested IndexData; a plain class literal would lose the
                        // type argument.
                        val type = object : TypeToken<SuperBaseResult<IndexData>>() {}.type
                        Gson().fromJson<SuperBaseResult<IndexData>>(this, type)
                    }?.getOrNull()
                    ?.takeUnless { it.isNeedRefresh() }
                    ?.apply {
                        // The cached JSON still holds the update-check result it was saved with.
                        // Clearing it means a cached load never hands old update data to the view;
                        // only a fresh request supplies it.
                        data?.appVersionEntity = null
                    }
            if (result != null) {
                view?.onGetIndexData(result)
            } else {
                realGetIndexData()
            }
        }
    }

    private fun realGetIndexData() {
        // zip waits for one item from each source and pairs them. If either request errors, the
        // combined stream errors and onErrorReturn supplies an error SuperBaseResult instead. The
        // update check here always sends the fixed value 40.
        val observable = Observable.zip(
                model!!.getIndexData(),
                mineModel.checkAppUpdate(40),
                BiFunction<BaseResult<IndexEntity>, BaseResult<AppVersionEntity>, SuperBaseResult<IndexData>> { indexResult, checkAppUpdateResult ->
                    val indexData = SuperBaseResult<IndexData>()
                    val entity = IndexData()
                    // Only the index response's code is copied, so a non-success code from the
                    // update check is dropped and success depends on the index response alone.
                    indexData.code = indexResult.code
                    indexData.data = entity
                    entity.indexEntity = indexResult.data
                    entity.appVersionEntity = checkAppUpdateResult.data
                    indexData
                }
        )
        val currentTimeMillis = System.currentTimeMillis()
        // Both delay consumers get 600L here, twice the value used by the single-request methods.
        observable.subscribeOn(Schedulers.io()).unsubscribeOn(Schedulers.io())
                .doOnNext(DelayConsumer(currentTimeMillis, 600L))
                .doOnError(DelayErrorConsumer(currentTimeMillis, 600L))
                .observeOn(AndroidSchedulers.mainThread())
                .doOnSubscribe(AddSubscriptionConsumer(this))
                .onErrorReturn { errorResult(it, SuperBaseResult::class.java) }
                .subscribe(object : BaseObserver<SuperBaseResult<IndexData>, IndexData>() {
                    override fun onNext(t: SuperBaseResult<IndexData>) {
                        super.onNext(t)
                        // Only results reporting isSuccess are cached. Others are still shown, but
                        // they leave the previous cache entry as it was.
                        if (t.isSuccess) {
                            t.lastRefresh = System.currentTimeMillis()
                            // 20 * 60 * 60 * 1000 = 72,000,000 ms, which is twenty hours. Both
                            // fields are set before serialising, so they travel inside the saved
                            // JSON that getIndexData later reads back.
                            t.refreshInterval = 20 * 60 * 60 * 1000L
                            SavedData.getInstance().saveValue("getIndexData", Gson().toJson(t))
                        }
                        // Runs for cached-or-not and failed results alike, so error results from
                        // onErrorReturn reach onGetIndexData too.
                        view?.onGetIndexData(t)
                    }
                })
    }

    /**
     * Same chain shape with 300L; errors arrive at onGetMineInfo as results.
     */
    override fun getMineInfo() {
        val observable = mineModel.getMineInfo()
        val currentTimeMillis = System.currentTimeMillis()
        observable.subscribeOn(Schedulers.io()).unsubscribeOn(Schedulers.io())
                .doOnNext(DelayConsumer(currentTimeMillis, 300L))
                .doOnError(DelayErrorConsumer(currentTimeMillis, 300L))
                .observeOn(AndroidSchedulers.mainThread())
                .doOnSubscribe(AddSubscriptionConsumer(this))
                .onErrorReturn { errorResult(it, BaseResult::class.java) }
                .subscribe(object : BaseObserver<BaseResult<UserInfoEntity>, UserInfoEntity>() {
                    override fun onNext(t: BaseResult<UserInfoEntity>) {
                        super.onNext(t)
                        view?.onGetMineInfo(t)
                    }
                })
    }

    override fun aliAuth() {
        val observable = mineModel.aliAuth()
        val currentTimeMillis = System.currentTimeMillis()
        observable.subscribeOn(Schedulers.io()).unsubscribeOn(Schedulers.io())
                .doOnNext(DelayConsumer(currentTimeMillis, 300L))
                .doOnError(DelayErrorConsumer(currentTimeMillis, 300L))
                .observeOn(AndroidSchedulers.mainThread())
                .doOnSubscribe(AddSubscriptionConsumer(this))
                .onErrorReturn { errorResult(it, BaseResult::class.java) }
                .subscribe(object : BaseObserver<BaseResult<String>, String>() {
                    override fun onNext(t: BaseResult<String>) {
                        super.onNext(t)
                        view?.onAliAuth(t)
                    }
                })
    }

    /**
     * Sends the request through topUpBalanceOrderAndPay and gives both delay consumers 700L, the
     * largest value in this class.
     */
    override fun buyInviteCode(request: HttpRequest) {
        val observable = mineModel.topUpBalanceOrderAndPay(request)
        val currentTimeMillis = System.currentTimeMillis()
        observable.subscribeOn(Schedulers.io()).unsubscribeOn(Schedulers.io())
                .doOnNext(DelayConsumer(currentTimeMillis, 700L))
                .doOnError(DelayErrorConsumer(currentTimeMillis, 700L))
                .observeOn(AndroidSchedulers.mainThread())
                .doOnSubscribe(AddSubscriptionConsumer(this))
                .onErrorReturn { errorResult(it, BaseResult::class.java) }
                .subscribe(object : BaseObserver<BaseResult<PayCallbackEntity>, PayCallbackEntity>() {
                    override fun onNext(t: BaseResult<PayCallbackEntity>) {
                        super.onNext(t)
                        view?.onBuyInviteCode(t)
                    }
                })
    }

    /**
     * The result goes only through BaseObserver's own onNext; no view callback is made, whether
     * the task succeeds or fails.
     */
    override fun doTask(httpRequest: HttpRequest) {
        val observable = lifeModel.doNoviceTask(httpRequest)
        val currentTimeMillis = System.currentTimeMillis()
        observable.subscribeOn(Schedulers.io()).unsubscribeOn(Schedulers.io())
                .doOnNext(DelayConsumer(currentTimeMillis, 300L))
                .doOnError(DelayErrorConsumer(currentTimeMillis, 300L))
                .observeOn(AndroidSchedulers.mainThread())
                .doOnSubscribe(AddSubscriptionConsumer(this))
                .onErrorReturn { errorResult(it, BaseResult::class.java) }
                .subscribe(object : BaseObserver<BaseResult<Any>, Any>() {
                    override fun onNext(t: BaseResult<Any>) {
                        super.onNext(t)
                    }
                })
    }
}

// Turns a failed request into a result of the given class carrying an error code and message.
@Suppress("UNCHECKED_CAST")
private fun <R> errorResult(throwable: Throwable, resultClass: Class<out BaseResult<*>>): R {
    throwable.printStackTrace()
    // newInstance needs an accessible no-argument constructor on resultClass. If it throws here,
    // inside onErrorReturn, RxJava passes that failure to the observer's onError instead.
    val result = resultClass.newInstance()
    // Connectivity is checked first, so while offline every throwable maps to NETWORK_ERROR_CODE,
    // including an HttpException or a parse failure.
    if (!NetworkUtil.isNetworkAvailable(NetworkContextWrapper.context)) {
        result.code = BaseResult.NETWORK_ERROR_CODE
        result.msg = "\u7f51\u7edc\u5f02\u5e38\uff0c\u8bf7\u68c0\u67e5\u7f51\u7edc\u8bbe\u7f6e`"
    } else if (throwable is HttpException) {
        // HTTP statuses not listed here are reported as a server error too.
        when (throwable.code()) {
            401, 408, 500, 403, 404, 502, 503, 504 -> {
                result.code = BaseResult.SERVER_ERROR_CODE
                result.msg = "\u670d\u52a1\u5668\u5f00\u5c0f\u5dee\u5566~"
            }
            else -> {
                result.code = BaseResult.SERVER_ERROR_CODE
                result.msg = "\u670d\u52a1\u5668\u5f00\u5c0f\u5dee\u5566~"
            }
        }
    } else if (throwable is JsonParseException || throwable is JSONException
            || throwable is ParseException || throwable is MalformedJsonException) {
        // Parse failures count as local errors, while the connection, handshake and timeout
        // failures below count as server errors.
        result.code = BaseResult.LOCAL_ERROR_CODE
        result.msg = "\u6570\u636e\u89e3\u6790\u5931\u8d25~"
    } else if (throwable is ConnectException) {
        result.code = BaseResult.SERVER_ERROR_CODE
        result.msg = "\u8fde\u63a5\u5931\u8d25~"
    } else if (throwable is SSLHandshakeException) {
        result.code = BaseResult.SERVER_ERROR_CODE
        result.msg = "\u8bc1\u4e66\u9a8c\u8bc1\u5931\u8d25~"
    } else if (throwable is ConnectTimeoutException) {
        result.code = BaseResult.SERVER_ERROR_CODE
        result.msg = "\u8fde\u63a5\u8d85\u65f6~"
    } else if (throwable is SocketTimeoutException) {
        result.code = BaseResult.SERVER_ERROR_CODE
        result.msg = "\u8fde\u63a5\u8d85\u65f6~"
    } else {
        // Any throwable not matched above falls back to LOCAL_ERROR_CODE.
        result.code = BaseResult.LOCAL_ERROR_CODE
        result.msg = "\u672a\u77e5\u9519\u8bef~"
    }
    // The cast is unchecked and always succeeds at runtime because R is erased; a mismatch would
    // surface only where the caller uses the value.
    return result as R
}
