/*
 * Runs the settings screen's requests and its cache bookkeeping, and delivers each outcome to an
 * ISettingView callback on the main thread. Each server call takes an Observable from MineModel,
 * while refreshCache and clearCache build their own Observable that walks the app's internal and
 * external cache folders. Every stream goes through the same chain: it starts on an io thread,
 * pads the wait to at least 300 ms, switches to the main thread and hands its Disposable to
 * addSubscription. Failures never reach the observer as errors, because onErrorReturn turns them
 * into a BaseResult that carries a code and a message. The measured cache size is kept in
 * cacheTotalSize, which getCacheSize returns, and construction starts the first measurement.
 */
package com.aldevio.taobaoke.presenter.mine

import android.net.ParseException
import com.aldevio.taobaoke.application.MyApp
import com.aldevio.taobaoke.base.BasePresenter
import com.aldevio.taobaoke.contract.MineContract
import com.aldevio.taobaoke.entity.TeamMemberEntity
import com.aldevio.taobaoke.entity.UserInfoEntity
import com.aldevio.taobaoke.http.BaseObserver
import com.aldevio.taobaoke.model.MineModel
import com.blankj.utilcode.util.FileUtils
import com.blankj.utilcode.util.PathUtils
import com.bumptech.glide.Glide
import com.raltevex.network.NetworkContextWrapper
import com.raltevex.network.entity.BaseResult
import com.raltevex.network.utils.NetworkUtil
import com.google.gson.JsonObject
import com.google.gson.JsonParseException
import com.google.gson.stream.MalformedJsonException
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import java.io.File
import java.net.ConnectException
import java.net.SocketTimeoutException
import javax.net.ssl.SSLHandshakeException
import org.apache.http.conn.ConnectTimeoutException
import org.json.JSONException
import retrofit2.HttpException

/**
 * Every callback below reaches the view through view?., so when view is null the result is dropped
 * without any error.
 */
class SettingPresenter(v: MineContract.ISettingView) : BasePresenter<MineContract.ISettingView, MineModel>(v), MineContract.ISettingPresenter {

    /**
     * Holds the last formatted cache size and is written only on the main thread by refreshCache's
     * observer. Its start value "0B" differs from the "0.00B" that formatCacheSize gives for zero
     * bytes, so getCacheSize can show whether a measurement has finished yet.
     */
    var cacheTotalSize = "0B"

    /**
     * Lists the two folders that refreshCache measures and clearCache empties. Because the list is
     * lazy, the PathUtils lookups run on first access, and that access happens inside the
     * Observable.create bodies on an io thread rather than during construction.
     */
    private val cacheDirList: List<String> by lazy {
        listOf(
                PathUtils.getInternalAppCachePath(),
                PathUtils.getExternalAppCachePath()
        )
    }

    /**
     * refreshCache uses no model, so this call does not depend on createModel having run; the view
     * is read only later, in the observer on the main thread.
     */
    init {
        // This runs during construction, so measuring starts as soon as the presenter exists. The
        // subscription is made here, so addSubscription is called inside the constructor, after
        // BasePresenter's constructor has finished. The measuring itself happens later on an io
        // thread and may still be running after the constructor returns.
        refreshCache()
    }

    /**
     * Sets the model that the request methods dereference; the cache members and getCacheSize work
     * without it.
     */
    override fun createModel() {
        model = MineModel()
    }

    // Holds the result back until at least `delay` ms have passed since `startTime`
    private fun holdUntil(startTime: Long, delay: Long) {
        // Runs inside doOnNext or doOnError, upstream of observeOn, so the sleep blocks an io
        // thread and not the main thread. Example: a start at 1000 and a result at 1120 give
        // elapsed 120 and a 180 ms sleep, while a result at 1400 gives elapsed 400 and no sleep.
        val elapsed = System.currentTimeMillis() - startTime
        // If the clock moves backwards, elapsed becomes negative and the sleep lasts longer than
        // delay.
        if (elapsed < delay) Thread.sleep(delay - elapsed)
    }

    /**
     * Sends croppedPath through MineModel.updateAvatar and hands the BaseResult<JsonObject> to
     * onUpdateAvatar. The same chain is repeated in every request method below, so the notes here
     * hold for those methods too.
     */
    override fun updateAvatar(croppedPath: String) {
        // The `!!` throws NullPointerException if createModel has not set the model yet. Each request method
        // below relies on the same condition.
        val observable = model!!.updateAvatar(croppedPath)
        // Taken before subscribe, so the 300 ms minimum counts from when the request is set up and
        // not from when the io thread starts it.
        val currentTimeMillis = System.currentTimeMillis()
        // The order matters here. subscribeOn(io) starts the request on an io thread, and both
        // holds sit before observeOn so their sleeps also run there. observeOn then moves
        // delivery, onErrorReturn and the observer to the main thread. doOnSubscribe runs when
        // subscribe is called and hands the Disposable to addSubscription.
        observable
                .subscribeOn(Schedulers.io())
                .unsubscribeOn(Schedulers.io())
                .doOnNext { holdUntil(currentTimeMillis, 300L) }
                .doOnError { holdUntil(currentTimeMillis, 300L) }
                .observeOn(AndroidSchedulers.mainThread())
                .doOnSubscribe { addSubscription(it) }
                .onErrorReturn {
                    // Every upstream failure arrives here on the main thread, including an
                    // exception thrown during a hold. It is turned into an ordinary onNext item,
                    // so BaseObserver's onError is not reached for upstream failures.
                    it.printStackTrace()
                    // Created by reflection through BaseResult's no-argument constructor and then
                    // cast to this method's result type. The cast is unchecked, so the JsonObject
                    // type argument is not verified at run time.
                    val entity = BaseResult::class.java.newInstance() as BaseResult<JsonObject>
                    // Connectivity is checked first, so while the device is offline every failure,
                    // even a parse error, is reported with NETWORK_ERROR_CODE and the network
                    // message.
                    if (!NetworkUtil.isNetworkAvailable(NetworkContextWrapper.context)) {
                        entity.code = BaseResult.NETWORK_ERROR_CODE
                        entity.msg = "网络异常，请检查网络设置`"
                    } else if (it is HttpException) {
                        // These statuses set a code and message. Any other HTTP status is
                        // reported as a server error too.
                        when (it.code()) {
                            401, 408, 500, 502, 503, 504, 403, 404 -> {
                                entity.code = BaseResult.SERVER_ERROR_CODE
                                entity.msg = "服务器开小差啦~"
                            }
                            else -> {
                                entity.code = BaseResult.SERVER_ERROR_CODE
                                entity.msg = "服务器开小差啦~"
                            }
                        }
                    } else if (it is JsonParseException || it is JSONException
                            || it is ParseException || it is MalformedJsonException) {
                        // The ParseException tested here is android.net.ParseException, as
                        // imported, so a java.text.ParseException does not match and falls through
                        // to the final branch. Gson's MalformedJsonException is listed separately
                        // because it is an IOException and not a JsonParseException.
                        entity.code = BaseResult.LOCAL_ERROR_CODE
                        entity.msg = "数据解析失败~"
                    } else if (it is ConnectException) {
                        // ConnectException, SSLHandshakeException, ConnectTimeoutException and
                        // SocketTimeoutException are unrelated exception classes, so the order of
                        // these four branches does not change which message a given exception
                        // gets.
                        entity.code = BaseResult.SERVER_ERROR_CODE
                        entity.msg = "连接失败~"
                    } else if (it is SSLHandshakeException) {
                        entity.code = BaseResult.SERVER_ERROR_CODE
                        entity.msg = "证书验证失败~"
                    } else if (it is ConnectTimeoutException) {
                        entity.code = BaseResult.SERVER_ERROR_CODE
                        entity.msg = "连接超时~"
                    } else if (it is SocketTimeoutException) {
                        // Example: a read timeout with the network up skips the HTTP, parse,
                        // connect, SSL and connect-timeout checks and ends here, with
                        // SERVER_ERROR_CODE and the same timeout message as the branch above.
                        entity.code = BaseResult.SERVER_ERROR_CODE
                        entity.msg = "连接超时~"
                    } else {
                        // Anything not matched above, such as an IllegalStateException thrown
                        // upstream, is marked LOCAL_ERROR_CODE with the unknown-error message.
                        entity.code = BaseResult.LOCAL_ERROR_CODE
                        entity.msg = "未知错误~"
                    }
                    // Emitted as the single replacement item, after which the stream completes
                    // normally.
                    entity
                }
                .subscribe(object : BaseObserver<BaseResult<JsonObject>, JsonObject>() {
                    override fun onNext(t: BaseResult<JsonObject>) {
                        // BaseObserver's own handling runs first, and the view callback follows
                        // whatever code the result carries.
                        super.onNext(t)
                        // Receives both real server responses and the error results built above;
                        // the receiver can tell them apart only by code and msg.
                        view?.onUpdateAvatar(t)
                    }
                })
    }

    /**
     * Runs the same chain as updateAvatar with no argument, typed for UserInfoEntity, and delivers
     * the result to onGetMineInfo.
     */
    override fun getMineInfo() {
        val observable = model!!.getMineInfo()
        val currentTimeMillis = System.currentTimeMillis()
        observable
                .subscribeOn(Schedulers.io())
                .unsubscribeOn(Schedulers.io())
                .doOnNext { holdUntil(currentTimeMillis, 300L) }
                .doOnError { holdUntil(currentTimeMillis, 300L) }
                .observeOn(AndroidSchedulers.mainThread())
                .doOnSubscribe { addSubscription(it) }
                .onErrorReturn {
                    it.printStackTrace()
                    // The cast target must match the observer's BaseResult<UserInfoEntity>, so
                    // that the item from onErrorReturn fits the stream's type.
                    val entity = BaseResult::class.java.newInstance() as BaseResult<UserInfoEntity>
                    if (!NetworkUtil.isNetworkAvailable(NetworkContextWrapper.context)) {
                        entity.code = BaseResult.NETWORK_ERROR_CODE
                        entity.msg = "网络异常，请检查网络设置`"
                    } else if (it is HttpException) {
                        when (it.code()) {
                            401, 408, 500, 502, 503, 504, 403, 404 -> {
                                entity.code = BaseResult.SERVER_ERROR_CODE
                                entity.msg = "服务器开小差啦~"
                            }
                            else -> {
                                entity.code = BaseResult.SERVER_ERROR_CODE
                                entity.msg = "服务器开小差啦~"
                            }
                        }
                    } else if (it is JsonParseException || it is JSONException
                            || it is ParseException || it is MalformedJsonException) {
                        entity.code = BaseResult.LOCAL_ERROR_CODE
                        entity.msg = "数据解析失败~"
                    } else if (it is ConnectException) {
                        entity.code = BaseResult.SERVER_ERROR_CODE
                        entity.msg = "连接失败~"
                    } else if (it is SSLHandshakeException) {
                        entity.code = BaseResult.SERVER_ERROR_CODE
                        entity.msg = "证书验证失败~"
                    } else if (it is ConnectTimeoutException) {
                        entity.code = BaseResult.SERVER_ERROR_CODE
                        entity.msg = "连接超时~"
                    } else if (it is SocketTimeoutException) {
                        entity.code = BaseResult.SERVER_ERROR_CODE
                        entity.msg = "连接超时~"
                    } else {
                        entity.code = BaseResult.LOCAL_ERROR_CODE
                        entity.msg = "未知错误~"
                    }
                    entity
                }
                .subscribe(object : BaseObserver<BaseResult<UserInfoEntity>, UserInfoEntity>() {
                    override fun onNext(t: BaseResult<UserInfoEntity>) {
                        super.onNext(t)
                        view?.onGetMineInfo(t)
                    }
                })
    }

    /**
     * Runs the same chain for TeamMemberEntity data and delivers the result to
     * onGetMineSuperiorData.
     */
    override fun getMineSuperiorData() {
        val observable = model!!.getMineSuperiorData()
        val currentTimeMillis = System.currentTimeMillis()
        observable
                .subscribeOn(Schedulers.io())
                .unsubscribeOn(Schedulers.io())
                .doOnNext { holdUntil(currentTimeMillis, 300L) }
                .doOnError { holdUntil(currentTimeMillis, 300L) }
                .observeOn(AndroidSchedulers.mainThread())
                .doOnSubscribe { addSubscription(it) }
                .onErrorReturn {
                    it.printStackTrace()
                    // Typed as BaseResult<TeamMemberEntity> to match the observer declared below.
                    val entity = BaseResult::class.java.newInstance() as BaseResult<TeamMemberEntity>
                    if (!NetworkUtil.isNetworkAvailable(NetworkContextWrapper.context)) {
                        entity.code = BaseResult.NETWORK_ERROR_CODE
                        entity.msg = "网络异常，请检查网络设置`"
                    } else if (it is HttpException) {
                        when (it.code()) {
                            401, 408, 500, 502, 503, 504, 403, 404 -> {
                                entity.code = BaseResult.SERVER_ERROR_CODE
                                entity.msg = "服务器开小差啦~"
                            }
                            else -> {
                                entity.code = BaseResult.SERVER_ERROR_CODE
                                entity.msg = "服务器开小差啦~"
                            }
                        }
                    } else if (it is JsonParseException || it is JSONException
                            || it is ParseException || it is MalformedJsonException) {
                        entity.code = BaseResult.LOCAL_ERROR_CODE
                        entity.msg = "数据解析失败~"
                    } else if (it is ConnectException) {
                        entity.code = BaseResult.SERVER_ERROR_CODE
                        entity.msg = "连接失败~"
                    } else if (it is SSLHandshakeException) {
                        entity.code = BaseResult.SERVER_ERROR_CODE
                        entity.msg = "证书验证失败~"
                    } else if (it is ConnectTimeoutException) {
                        entity.code = BaseResult.SERVER_ERROR_CODE
                        entity.msg = "连接超时~"
                    } else if (it is SocketTimeoutException) {
                        entity.code = BaseResult.SERVER_ERROR_CODE
                        entity.msg = "连接超时~"
                    } else {
                        entity.code = BaseResult.LOCAL_ERROR_CODE
                        entity.msg = "未知错误~"
                    }
                    entity
                }
                .subscribe(object : BaseObserver<BaseResult<TeamMemberEntity>, TeamMemberEntity>() {
                    override fun onNext(t: BaseResult<TeamMemberEntity>) {
                        super.onNext(t)
                        view?.onGetMineSuperiorData(t)
                    }
                })
    }

    /**
     * Runs the same chain for MineModel.foreverLogout. The presenter clears no local state here
     * and only forwards the BaseResult<String> to onForeverLogout.
     */
    override fun foreverLogout() {
        val observable = model!!.foreverLogout()
        val currentTimeMillis = System.currentTimeMillis()
        observable
                .subscribeOn(Schedulers.io())
                .unsubscribeOn(Schedulers.io())
                .doOnNext { holdUntil(currentTimeMillis, 300L) }
                .doOnError { holdUntil(currentTimeMillis, 300L) }
                .observeOn(AndroidSchedulers.mainThread())
                .doOnSubscribe { addSubscription(it) }
                .onErrorReturn {
                    it.printStackTrace()
                    val entity = BaseResult::class.java.newInstance() as BaseResult<String>
                    if (!NetworkUtil.isNetworkAvailable(NetworkContextWrapper.context)) {
                        entity.code = BaseResult.NETWORK_ERROR_CODE
                        entity.msg = "网络异常，请检查网络设置`"
                    } else if (it is HttpException) {
                        when (it.code()) {
                            401, 408, 500, 502, 503, 504, 403, 404 -> {
                                entity.code = BaseResult.SERVER_ERROR_CODE
                                entity.msg = "服务器开小差啦~"
                            }
                            else -> {
                                entity.code = BaseResult.SERVER_ERROR_CODE
                                entity.msg = "服务器开小差啦~"
                            }
                        }
                    } else if (it is JsonParseException || it is JSONException
                            || it is ParseException || it is MalformedJsonException) {
                        entity.code = BaseResult.LOCAL_ERROR_CODE
                        entity.msg = "数据解析失败~"
                    } else if (it is ConnectException) {
                        entity.code = BaseResult.SERVER_ERROR_CODE
                        entity.msg = "连接失败~"
                    } else if (it is SSLHandshakeException) {
                        entity.code = BaseResult.SERVER_ERROR_CODE
                        entity.msg = "证书验证失败~"
                    } else if (it is ConnectTimeoutException) {
                        entity.code = BaseResult.SERVER_ERROR_CODE
                        entity.msg = "连接超时~"
                    } else if (it is SocketTimeoutException) {
                        entity.code = BaseResult.SERVER_ERROR_CODE
                        entity.msg = "连接超时~"
                    } else {
                        entity.code = BaseResult.LOCAL_ERROR_CODE
                        entity.msg = "未知错误~"
                    }
                    entity
                }
                .subscribe(object : BaseObserver<BaseResult<String>, String>() {
                    override fun onNext(t: BaseResult<String>) {
                        super.onNext(t)
                        // Called for failures too, so the view receives an error result here and
                        // must check its code before treating the account as gone.
                        view?.onForeverLogout(t)
                    }
                })
    }

    /**
     * Runs the same chain for MineModel.logout. Nothing in the presenter changes on success, and
     * the result goes to onLogout.
     */
    override fun logout() {
        val observable = model!!.logout()
        val currentTimeMillis = System.currentTimeMillis()
        observable
                .subscribeOn(Schedulers.io())
                .unsubscribeOn(Schedulers.io())
                .doOnNext { holdUntil(currentTimeMillis, 300L) }
                .doOnError { holdUntil(currentTimeMillis, 300L) }
                .observeOn(AndroidSchedulers.mainThread())
                .doOnSubscribe { addSubscription(it) }
                .onErrorReturn {
                    it.printStackTrace()
                    val entity = BaseResult::class.java.newInstance() as BaseResult<String>
                    if (!NetworkUtil.isNetworkAvailable(NetworkContextWrapper.context)) {
                        entity.code = BaseResult.NETWORK_ERROR_CODE
                        entity.msg = "网络异常，请检查网络设置`"
                    } else if (it is HttpException) {
                        when (it.code()) {
                            401, 408, 500, 502, 503, 504, 403, 404 -> {
                                entity.code = BaseResult.SERVER_ERROR_CODE
                                entity.msg = "服务器开小差啦~"
                            }
                            else -> {
                                entity.code = BaseResult.SERVER_ERROR_CODE
                                entity.msg = "服务器开小差啦~"
                            }
                        }
                    } else if (it is JsonParseException || it is JSONException
                            || it is ParseException || it is MalformedJsonException) {
                        entity.code = BaseResult.LOCAL_ERROR_CODE
                        entity.msg = "数据解析失败~"
                    } else if (it is ConnectException) {
                        entity.code = BaseResult.SERVER_ERROR_CODE
                        entity.msg = "连接失败~"
                    } else if (it is SSLHandshakeException) {
                        entity.code = BaseResult.SERVER_ERROR_CODE
                        entity.msg = "证书验证失败~"
                    } else if (it is ConnectTimeoutException) {
                        entity.code = BaseResult.SERVER_ERROR_CODE
                        entity.msg = "连接超时~"
                    } else if (it is SocketTimeoutException) {
                        entity.code = BaseResult.SERVER_ERROR_CODE
                        entity.msg = "连接超时~"
                    } else {
                        entity.code = BaseResult.LOCAL_ERROR_CODE
                        entity.msg = "未知错误~"
                    }
                    entity
                }
                .subscribe(object : BaseObserver<BaseResult<String>, String>() {
                    override fun onNext(t: BaseResult<String>) {
                        super.onNext(t)
                        // Reached for both success and failure, so the view decides from the code
                        // whether the logout went through.
                        view?.onLogout(t)
                    }
                })
    }

    /**
     * Runs the same chain for MineModel.aliAuth and delivers the BaseResult<String> to onAliAuth.
     */
    override fun aliAuth() {
        val observable = model!!.aliAuth()
        val currentTimeMillis = System.currentTimeMillis()
        observable
                .subscribeOn(Schedulers.io())
                .unsubscribeOn(Schedulers.io())
                .doOnNext { holdUntil(currentTimeMillis, 300L) }
                .doOnError { holdUntil(currentTimeMillis, 300L) }
                .observeOn(AndroidSchedulers.mainThread())
                .doOnSubscribe { addSubscription(it) }
                .onErrorReturn {
                    it.printStackTrace()
                    val entity = BaseResult::class.java.newInstance() as BaseResult<String>
                    if (!NetworkUtil.isNetworkAvailable(NetworkContextWrapper.context)) {
                        entity.code = BaseResult.NETWORK_ERROR_CODE
                        entity.msg = "网络异常，请检查网络设置`"
                    } else if (it is HttpException) {
                        when (it.code()) {
                            401, 408, 500, 502, 503, 504, 403, 404 -> {
                                entity.code = BaseResult.SERVER_ERROR_CODE
                                entity.msg = "服务器开小差啦~"
                            }
                            else -> {
                                entity.code = BaseResult.SERVER_ERROR_CODE
                                entity.msg = "服务器开小差啦~"
                            }
                        }
                    } else if (it is JsonParseException || it is JSONException
                            || it is ParseException || it is MalformedJsonException) {
                        entity.code = BaseResult.LOCAL_ERROR_CODE
                        entity.msg = "数据解析失败~"
                    } else if (it is ConnectException) {
                        entity.code = BaseResult.SERVER_ERROR_CODE
                        entity.msg = "连接失败~"
                    } else if (it is SSLHandshakeException) {
                        entity.code = BaseResult.SERVER_ERROR_CODE
                        entity.msg = "证书验证失败~"
                    } else if (it is ConnectTimeoutException) {
                        entity.code = BaseResult.SERVER_ERROR_CODE
                        entity.msg = "连接超时~"
                    } else if (it is SocketTimeoutException) {
                        entity.code = BaseResult.SERVER_ERROR_CODE
                        entity.msg = "连接超时~"
                    } else {
                        entity.code = BaseResult.LOCAL_ERROR_CODE
                        entity.msg = "未知错误~"
                    }
                    entity
                }
                .subscribe(object : BaseObserver<BaseResult<String>, String>() {
                    override fun onNext(t: BaseResult<String>) {
                        super.onNext(t)
                        view?.onAliAuth(t)
                    }
                })
    }

    /**
     * Runs the same chain for MineModel.deleteAliAuth and delivers the result to onDeleteAliAuth.
     */
    override fun deleteAliAuth() {
        val observable = model!!.deleteAliAuth()
        val currentTimeMillis = System.currentTimeMillis()
        observable
                .subscribeOn(Schedulers.io())
                .unsubscribeOn(Schedulers.io())
                .doOnNext { holdUntil(currentTimeMillis, 300L) }
                .doOnError { holdUntil(currentTimeMillis, 300L) }
                .observeOn(AndroidSchedulers.mainThread())
                .doOnSubscribe { addSubscription(it) }
                .onErrorReturn {
                    it.printStackTrace()
                    val entity = BaseResult::class.java.newInstance() as BaseResult<String>
                    if (!NetworkUtil.isNetworkAvailable(NetworkContextWrapper.context)) {
                        entity.code = BaseResult.NETWORK_ERROR_CODE
                        entity.msg = "网络异常，请检查网络设置`"
                    } else if (it is HttpException) {
                        when (it.code()) {
                            401, 408, 500, 502, 503, 504, 403, 404 -> {
                                entity.code = BaseResult.SERVER_ERROR_CODE
                                entity.msg = "服务器开小差啦~"
                            }
                            else -> {
                                entity.code = BaseResult.SERVER_ERROR_CODE
                                entity.msg = "服务器开小差啦~"
                            }
                        }
                    } else if (it is JsonParseException || it is JSONException
                            || it is ParseException || it is MalformedJsonException) {
                        entity.code = BaseResult.LOCAL_ERROR_CODE
                        entity.msg = "数据解析失败~"
                    } else if (it is ConnectException) {
                        entity.code = BaseResult.SERVER_ERROR_CODE
                        entity.msg = "连接失败~"
                    } else if (it is SSLHandshakeException) {
                        entity.code = BaseResult.SERVER_ERROR_CODE
                        entity.msg = "证书验证失败~"
                    } else if (it is ConnectTimeoutException) {
                        entity.code = BaseResult.SERVER_ERROR_CODE
                        entity.msg = "连接超时~"
                    } else if (it is SocketTimeoutException) {
                        entity.code = BaseResult.SERVER_ERROR_CODE
                        entity.msg = "连接超时~"
                    } else {
                        entity.code = BaseResult.LOCAL_ERROR_CODE
                        entity.msg = "未知错误~"
                    }
                    entity
                }
                .subscribe(object : BaseObserver<BaseResult<String>, String>() {
                    override fun onNext(t: BaseResult<String>) {
                        super.onNext(t)
                        view?.onDeleteAliAuth(t)
                    }
                })
    }

    /**
     * Runs the same chain for MineModel.deleteAliPay and delivers the result to onDeleteAliPay.
     */
    override fun deleteAliPay() {
        val observable = model!!.deleteAliPay()
        val currentTimeMillis = System.currentTimeMillis()
        observable
                .subscribeOn(Schedulers.io())
                .unsubscribeOn(Schedulers.io())
                .doOnNext { holdUntil(currentTimeMillis, 300L) }
                .doOnError { holdUntil(currentTimeMillis, 300L) }
                .observeOn(AndroidSchedulers.mainThread())
                .doOnSubscribe { addSubscription(it) }
                .onErrorReturn {
                    it.printStackTrace()
                    val entity = BaseResult::class.java.newInstance() as BaseResult<String>
                    if (!NetworkUtil.isNetworkAvailable(NetworkContextWrapper.context)) {
                        entity.code = BaseResult.NETWORK_ERROR_CODE
                        entity.msg = "网络异常，请检查网络设置`"
                    } else if (it is HttpException) {
                        when (it.code()) {
                            401, 408, 500, 502, 503, 504, 403, 404 -> {
                                entity.code = BaseResult.SERVER_ERROR_CODE
                                entity.msg = "服务器开小差啦~"
                            }
                            else -> {
                                entity.code = BaseResult.SERVER_ERROR_CODE
                                entity.msg = "服务器开小差啦~"
                            }
                        }
                    } else if (it is JsonParseException || it is JSONException
                            || it is ParseException || it is MalformedJsonException) {
                        entity.code = BaseResult.LOCAL_ERROR_CODE
                        entity.msg = "数据解析失败~"
                    } else if (it is ConnectException) {
                        entity.code = BaseResult.SERVER_ERROR_CODE
                        entity.msg = "连接失败~"
                    } else if (it is SSLHandshakeException) {
                        entity.code = BaseResult.SERVER_ERROR_CODE
                        entity.msg = "证书验证失败~"
                    } else if (it is ConnectTimeoutException) {
                        entity.code = BaseResult.SERVER_ERROR_CODE
                        entity.msg = "连接超时~"
                    } else if (it is SocketTimeoutException) {
                        entity.code = BaseResult.SERVER_ERROR_CODE
                        entity.msg = "连接超时~"
                    } else {
                        entity.code = BaseResult.LOCAL_ERROR_CODE
                        entity.msg = "未知错误~"
                    }
                    entity
                }
                .subscribe(object : BaseObserver<BaseResult<String>, String>() {
                    override fun onNext(t: BaseResult<String>) {
                        super.onNext(t)
                        view?.onDeleteAliPay(t)
                    }
                })
    }

    /**
     * Measures both cache folders off the main thread and publishes the formatted total, storing
     * it in cacheTotalSize before it notifies onRefreshCache. It is called from init, through the
     * presenter interface and from clearCache's doOnNext.
     */
    override fun refreshCache() {
        val observable = Observable
                .create<BaseResult<String>> { emitter ->
                    var size = 0.0
                    // Sizes are summed as a Double and converted back with toLong, which is exact
                    // for totals below 2^53 bytes. Example: 1536 and 2048 bytes sum to 3584.0,
                    // which formatCacheSize turns into "3.50KB".
                    cacheDirList.forEach {
                        size += 1.0 * getDirSize(it)
                    }
                    // A plain BaseResult with only data set; code and msg keep whatever defaults
                    // BaseResult gives them.
                    val entity = BaseResult<String>()
                    entity.data = formatCacheSize(size.toLong())
                    emitter.onNext(entity)
                }
        val currentTimeMillis = System.currentTimeMillis()
        observable
                .subscribeOn(Schedulers.io())
                .unsubscribeOn(Schedulers.io())
                .doOnNext { holdUntil(currentTimeMillis, 300L) }
                .doOnError { holdUntil(currentTimeMillis, 300L) }
                .observeOn(AndroidSchedulers.mainThread())
                .doOnSubscribe { addSubscription(it) }
                .onErrorReturn {
                    // This stream makes no network request, yet it gets the same mapping, so while
                    // offline even a failure in the folder walk reports NETWORK_ERROR_CODE.
                    it.printStackTrace()
                    val entity = BaseResult::class.java.newInstance() as BaseResult<String>
                    if (!NetworkUtil.isNetworkAvailable(NetworkContextWrapper.context)) {
                        entity.code = BaseResult.NETWORK_ERROR_CODE
                        entity.msg = "网络异常，请检查网络设置`"
                    } else if (it is HttpException) {
                        when (it.code()) {
                            401, 408, 500, 502, 503, 504, 403, 404 -> {
                                entity.code = BaseResult.SERVER_ERROR_CODE
                                entity.msg = "服务器开小差啦~"
                            }
                            else -> {
                                entity.code = BaseResult.SERVER_ERROR_CODE
                                entity.msg = "服务器开小差啦~"
                            }
                        }
                    } else if (it is JsonParseException || it is JSONException
                            || it is ParseException || it is MalformedJsonException) {
                        entity.code = BaseResult.LOCAL_ERROR_CODE
                        entity.msg = "数据解析失败~"
                    } else if (it is ConnectException) {
                        entity.code = BaseResult.SERVER_ERROR_CODE
                        entity.msg = "连接失败~"
                    } else if (it is SSLHandshakeException) {
                        entity.code = BaseResult.SERVER_ERROR_CODE
                        entity.msg = "证书验证失败~"
                    } else if (it is ConnectTimeoutException) {
                        entity.code = BaseResult.SERVER_ERROR_CODE
                        entity.msg = "连接超时~"
                    } else if (it is SocketTimeoutException) {
                        entity.code = BaseResult.SERVER_ERROR_CODE
                        entity.msg = "连接超时~"
                    } else {
                        entity.code = BaseResult.LOCAL_ERROR_CODE
                        entity.msg = "未知错误~"
                    }
                    entity
                }
                .subscribe(object : BaseObserver<BaseResult<String>, String>() {
                    override fun onNext(t: BaseResult<String>) {
                        super.onNext(t)
                        // Only a result with non-null data updates the field, so a result without
                        // data leaves the previous size for getCacheSize.
                        t.data?.let { cacheTotalSize = it }
                        view?.onRefreshCache(t)
                    }
                })
    }

    /**
     * Clears Glide's disk cache, empties both cache folders, measures what is left and reports
     * that to onClearCache. It also starts a separate refreshCache, so that cacheTotalSize and
     * onRefreshCache catch up.
     */
    override fun clearCache() {
        val observable = Observable
                .create<BaseResult<String>> { emitter ->
                    Glide.get(MyApp.instance.applicationContext).clearDiskCache()
                    cacheDirList.forEach {
                        // Anything left behind, for example a file that could not be deleted, is
                        // counted by the measurement that follows.
                        FileUtils.deleteAllInDir(it)
                    }
                    var size = 0.0
                    cacheDirList.forEach {
                        size += 1.0 * getDirSize(it)
                    }
                    val entity = BaseResult<String>()
                    // Unlike refreshCache, this sends the raw byte count out as a decimal string,
                    // and the observer formats it on the main thread. Example: 2048 leftover bytes
                    // travel as "2048" and are shown as "2.00KB".
                    entity.data = size.toLong().toString()
                    emitter.onNext(entity)
                }
                .doOnNext { refreshCache() }
        val currentTimeMillis = System.currentTimeMillis()
        observable
                .subscribeOn(Schedulers.io())
                .unsubscribeOn(Schedulers.io())
                .doOnNext { holdUntil(currentTimeMillis, 300L) }
                .doOnError { holdUntil(currentTimeMillis, 300L) }
                .observeOn(AndroidSchedulers.mainThread())
                .doOnSubscribe { addSubscription(it) }
                .onErrorReturn {
                    it.printStackTrace()
                    val entity = BaseResult::class.java.newInstance() as BaseResult<String>
                    if (!NetworkUtil.isNetworkAvailable(NetworkContextWrapper.context)) {
                        entity.code = BaseResult.NETWORK_ERROR_CODE
                        entity.msg = "网络异常，请检查网络设置`"
                    } else if (it is HttpException) {
                        when (it.code()) {
                            401, 408, 500, 502, 503, 504, 403, 404 -> {
                                entity.code = BaseResult.SERVER_ERROR_CODE
                                entity.msg = "服务器开小差啦~"
                            }
                            else -> {
                                entity.code = BaseResult.SERVER_ERROR_CODE
                                entity.msg = "服务器开小差啦~"
                            }
                        }
                    } else if (it is JsonParseException || it is JSONException
                            || it is ParseException || it is MalformedJsonException) {
                        entity.code = BaseResult.LOCAL_ERROR_CODE
                        entity.msg = "数据解析失败~"
                    } else if (it is ConnectException) {
                        entity.code = BaseResult.SERVER_ERROR_CODE
                        entity.msg = "连接失败~"
                    } else if (it is SSLHandshakeException) {
                        entity.code = BaseResult.SERVER_ERROR_CODE
                        entity.msg = "证书验证失败~"
                    } else if (it is ConnectTimeoutException) {
                        entity.code = BaseResult.SERVER_ERROR_CODE
                        entity.msg = "连接超时~"
                    } else if (it is SocketTimeoutException) {
                        entity.code = BaseResult.SERVER_ERROR_CODE
                        entity.msg = "连接超时~"
                    } else {
                        entity.code = BaseResult.LOCAL_ERROR_CODE
                        entity.msg = "未知错误~"
                    }
                    entity
                }
                .subscribe(object : BaseObserver<BaseResult<String>, String>() {
                    override fun onNext(t: BaseResult<String>) {
                        super.onNext(t)
                        // Turns the raw count back into a number and formats it. Missing data
                        // falls back to "0", and text that is not a whole number falls back to 0,
                        // so both show as "0.00B".
                        t.data = formatCacheSize((t.data ?: "0").toLongOrNull() ?: 0)
                        view?.onClearCache(t)
                    }
                })
    }

    /**
     * Adds up the lengths of all regular files below path, descending into subfolders recursively.
     * A path that is missing, unreadable or not a directory makes listFiles return null and
     * contributes 0. Example: a folder with files of 100 and 200 bytes and a subfolder holding a
     * 50-byte file returns 350.
     */
    private fun getDirSize(path: String): Long {
        var dirSize = 0L
        val files = File(path).listFiles() ?: return dirSize
        for (file in files) {
            if (file.isFile) {
                dirSize += file.length()
            } else if (file.isDirectory) {
                dirSize += getDirSize(file.absolutePath)
            }
        }
        return dirSize
    }

    /**
     * Returns the last value stored by refreshCache's observer without measuring anything; call
     * refreshCache first for a current figure.
     */
    override fun getCacheSize(): String {
        return cacheTotalSize
    }

    /**
     * Picks the 1024-based unit that the value falls below and prints two decimals with
     * String.format. String.format uses the default locale, so the decimal separator can be a
     * comma. Examples: 500 gives "500.00B", 1536 gives "1.50KB" and 3145728 gives "3.00MB".
     */
    private fun formatCacheSize(cacheSize: Long): String {
        val KB = 1024L
        val MB = 1024L * 1024L
        val GB = 1024L * 1024L * 1024L

        return if (cacheSize < KB) {
            // Dividing by 1f turns the Long into a Float, which %.2f accepts; passing a Long would
            // make String.format throw.
            String.format("%.2fB", cacheSize / 1f)
        } else if (cacheSize < MB) {
            String.format("%.2fKB", cacheSize / 1024f)
        } else if (cacheSize < GB) {
            // cacheSize / 1024f is already a Float, so the following / 1024 is float division as
            // well.
            String.format("%.2fMB", cacheSize / 1024f / 1024)
        } else if (cacheSize / KB < GB) {
            String.format("%.2fGB", cacheSize / 1024f / 1024f / 1024f)
        } else {
            "0B"
        }
    }

}
