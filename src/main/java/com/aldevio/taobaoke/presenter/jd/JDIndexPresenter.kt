/*
 * Loads the JD home-page category list for the IJDIndexView. It serves a locally cached copy when
 * that copy parses and is not due for refresh, and otherwise fetches through JDModel. On the
 * network path, the request runs on an io thread and is padded to a minimum duration there before
 * switching to the main thread. Any error is then turned into a SuperBaseResult carrying a code
 * and message. Successful results are written back under the same key the cache was read from.
 */
package com.aldevio.taobaoke.presenter.jd

import com.aldevio.taobaoke.base.BasePresenter
import com.aldevio.taobaoke.contract.JDIndexContract
import com.aldevio.taobaoke.entity.CategoryItem
import com.aldevio.taobaoke.entity.SuperBaseResult
import com.aldevio.taobaoke.http.BaseObserver
import com.aldevio.taobaoke.model.JDModel
import com.aldevio.taobaoke.util.SavedData
import com.raltevex.network.NetworkContextWrapper
import com.raltevex.network.entity.BaseResult
import com.raltevex.network.utils.NetworkUtil
import com.google.gson.Gson
import com.google.gson.JsonParseException
import com.google.gson.reflect.TypeToken
import com.google.gson.stream.MalformedJsonException
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import android.net.ParseException
import org.apache.http.conn.ConnectTimeoutException
import org.json.JSONException
import retrofit2.HttpException
import java.net.ConnectException
import java.net.SocketTimeoutException
import javax.net.ssl.SSLHandshakeException

/**
 * Every delivery to the view goes through a safe call, so a null view simply drops the result.
 */
class JDIndexPresenter constructor(v : JDIndexContract.IJDIndexView) : BasePresenter<JDIndexContract.IJDIndexView, JDModel>(v), JDIndexContract.IJDIndexPresenter {

    /**
     * getIndexCategoryData dereferences this model with !!, so it throws if the model has not been
     * set here first.
     */
    override fun createModel() {
        model = JDModel()
    }

    /**
     * 京东首页分类模块
     * */
    override fun getIndexCategoryData() {
        // A missing or blank entry skips parsing and forces a request; the key matches the one
        // written on success below.
        val cacheData = SavedData.instance.getString("JDIndexCategoryData", "")
        var value : SuperBaseResult<List<CategoryItem>>?= null
        if (!cacheData.isNullOrBlank()){
            try {
                // The anonymous TypeToken subclass keeps the full generic type, so Gson builds
                // CategoryItem objects inside the list instead of untyped maps.
                val typeToken = object : TypeToken<SuperBaseResult<List<CategoryItem>>>(){}
                // A parse failure is swallowed and leaves value null, so a corrupt cache falls
                // through to a fresh request rather than failing.
                value = Gson().fromJson<SuperBaseResult<List<CategoryItem>>>(cacheData, typeToken.type)
            }catch (e : Throwable){}
        }

        // A cache entry that parses and is still within its refresh interval is delivered as is
        // and no request is made.
        if (value != null && !value.isNeedRefresh()) view?.onGetJDIndexCategoryData(value)
        else {
            // Captured before subscribing so both padding hooks measure from the request start; a
            // response after 120 ms sleeps 180 ms more, while one after 450 ms does not sleep.
            val startTime = System.currentTimeMillis()
            model!!.getJDIndexCategoryData()
                    .subscribeOn(Schedulers.io())
                    .unsubscribeOn(Schedulers.io())
                    // keep at least 300ms between the request start and its result
                    .doOnNext {
                        // These hooks sit before observeOn, so the sleep blocks the io thread, not
                        // the main thread.
                        val cost = System.currentTimeMillis() - startTime
                        if (cost < 300) Thread.sleep(300 - cost)
                    }
                    .doOnError {
                        val cost = System.currentTimeMillis() - startTime
                        if (cost < 300) Thread.sleep(300 - cost)
                    }
                    .observeOn(AndroidSchedulers.mainThread())
                    .doOnSubscribe { addSubscription(it) }
                    // turn any error into a failed result
                    .onErrorReturn {
                        it.printStackTrace()
                        @Suppress("UNCHECKED_CAST")
                        val result = SuperBaseResult::class.java.newInstance() as SuperBaseResult<List<CategoryItem>>
                        // Connectivity is checked first, so an offline device reports the network
                        // code whatever exception was thrown.
                        if (!NetworkUtil.isNetworkAvailable(NetworkContextWrapper.context)) {
                            result.code = BaseResult.NETWORK_ERROR_CODE
                            result.msg = "\u7f51\u7edc\u5f02\u5e38\uff0c\u8bf7\u68c0\u67e5\u7f51\u7edc\u8bbe\u7f6e`"
                        } else if (it is HttpException) {
                            when (it.code()) {
                                // Any HTTP status, listed or not, gets SERVER_ERROR_CODE with the
                                // same message.
                                401, 403, 404, 408, 500, 502, 503, 504 -> {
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
                            // Parse failures count as LOCAL_ERROR_CODE, while the connection, TLS
                            // and timeout failures below count as SERVER_ERROR_CODE.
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
                        // Returning this value ends the stream normally, so the observer sees
                        // failures through onNext.
                        result
                    }
                    .subscribe(object : BaseObserver<SuperBaseResult<List<CategoryItem>>,List<CategoryItem>>(){
                        override fun onNext(result: SuperBaseResult<List<CategoryItem>>) {
                            super.onNext(result)
                            // Only successful results are stored, so a failure never replaces an
                            // earlier good cache, yet the view still receives it.
                            if (result.isSuccess){
                                // Stamped before serializing so the stored copy carries its fetch
                                // time.
                                result.lastRefresh = System.currentTimeMillis()
                                SavedData.instance.saveValue("JDIndexCategoryData",Gson().toJson(result))
                            }
                            view?.onGetJDIndexCategoryData(result)
                        }
                    })
        }
    }

}
