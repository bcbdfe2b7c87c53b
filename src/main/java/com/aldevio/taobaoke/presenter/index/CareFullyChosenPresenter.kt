/*
 * Presenter for the index screen: it loads the index data, the user's info and an auth result
 * through two models and hands each response to the attached view. Every request follows the same
 * path: the observable is passed with the presenter and 300L to handleDelay, any error is turned
 * into a BaseResult by errorResult, and a BaseObserver forwards the result to the view. The base
 * model field is filled by createModel, while mineModel is built when the presenter is
 * constructed.
 */
package com.aldevio.taobaoke.presenter.index

import android.net.ParseException
import com.aldevio.taobaoke.base.BasePresenter
import com.aldevio.taobaoke.base.handleDelay
import com.aldevio.taobaoke.contract.IndexContract
import com.aldevio.taobaoke.entity.IndexEntity
import com.aldevio.taobaoke.entity.UserInfoEntity
import com.aldevio.taobaoke.http.BaseObserver
import com.aldevio.taobaoke.model.IndexModel
import com.aldevio.taobaoke.model.MineModel
import com.raltevex.network.NetworkContextWrapper
import com.raltevex.network.entity.BaseResult
import com.raltevex.network.utils.NetworkUtil
import com.google.gson.JsonParseException
import com.google.gson.stream.MalformedJsonException
import org.apache.http.conn.ConnectTimeoutException
import org.json.JSONException
import retrofit2.HttpException
import java.net.ConnectException
import java.net.SocketTimeoutException
import javax.net.ssl.SSLHandshakeException

class CareFullyChosenPresenter(v: IndexContract.ICareFullyChosenView) : BasePresenter<IndexContract.ICareFullyChosenView, IndexModel>(v), IndexContract.ICareFullyChosenPresenter {
    /**
     * getCareFullyChosenData dereferences model with !!, so it throws if this has not run first.
     */
    override fun createModel() {
        model = IndexModel()
    }

    override fun getCareFullyChosenData() {
        val observable = model!!.getIndexData()
        // onErrorReturn swaps any upstream error for the BaseResult from errorResult, so the view
        // gets failures through onNext as a result with an error code rather than as an exception.
        observable.handleDelay(this, 300L).onErrorReturn { throwable ->
            throwable.printStackTrace()
            errorResult(throwable)
        }.subscribe(object : BaseObserver<BaseResult<IndexEntity>, IndexEntity>() {
            override fun onNext(t: BaseResult<IndexEntity>) {
                super.onNext(t)
                // If the view has been cleared to null, the result is dropped and nothing is
                // called.
                view?.onGetCareFullyChosenData(t)
            }
        })
    }

    /**
     * Built with the presenter itself rather than through createModel; getMineInfo and aliAuth
     * both use it.
     */
    private val mineModel: MineModel = MineModel()
    /*获取我的信息*/
    override fun getMineInfo() {
        val observable = mineModel.getMineInfo()
        observable.handleDelay(this, 300L).onErrorReturn { throwable ->
            throwable.printStackTrace()
            errorResult(throwable)
        }.subscribe(object : BaseObserver<BaseResult<UserInfoEntity>, UserInfoEntity>() {
            override fun onNext(t: BaseResult<UserInfoEntity>) {
                super.onNext(t)
                view?.onGetMineInfo(t)
            }
        })
    }

    /**
     * Same pattern as getMineInfo, but the payload type is String and the result goes to
     * onAliAuth.
     */
    override fun aliAuth() {
        val observable = mineModel.aliAuth()
        observable.handleDelay(this, 300L).onErrorReturn { throwable ->
            throwable.printStackTrace()
            errorResult(throwable)
        }.subscribe(object : BaseObserver<BaseResult<String>, String>() {
            override fun onNext(t: BaseResult<String>) {
                super.onNext(t)
                view?.onAliAuth(t)
            }
        })
    }
}

/* Maps a request failure to a BaseResult carrying an error code and a user-facing message */
private fun <T> errorResult(throwable: Throwable): BaseResult<T> {
    @Suppress("UNCHECKED_CAST")
    val result = BaseResult::class.java.newInstance() as BaseResult<T>
    // Connectivity is checked before the throwable's type, so any failure while offline gets
    // NETWORK_ERROR_CODE; a SocketTimeoutException with no network, for example, never reaches the
    // timeout branch.
    if (!NetworkUtil.isNetworkAvailable(NetworkContextWrapper.context)) {
        result.code = BaseResult.NETWORK_ERROR_CODE
        result.msg = "\u7f51\u7edc\u5f02\u5e38\uff0c\u8bf7\u68c0\u67e5\u7f51\u7edc\u8bbe\u7f6e`"
    } else if (throwable is HttpException) {
        when (throwable.code()) {
            // These status codes, like any other, set a server error code and message here.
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
        result.code = BaseResult.LOCAL_ERROR_CODE
        result.msg = "\u672a\u77e5\u9519\u8bef~"
    }
    // Only code and msg are set on the returned instance.
    return result
}
