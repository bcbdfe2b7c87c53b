/*
 * Exposes the SMS code, login and WeChat login requests through one UsualApi, created lazily under
 * a lock and shared by all three methods. The Observables are returned unchanged and unsubscribed.
 */
package com.aldevio.taobaoke.model

import com.aldevio.taobaoke.base.IBaseModel
import com.aldevio.taobaoke.entity.LoginResult
import com.aldevio.taobaoke.http.HttpRequest
import com.aldevio.taobaoke.http.LifeNetworkApi
import com.raltevex.network.entity.BaseResult
import io.reactivex.Observable

class UsualModel : IBaseModel {

    private val usualApi: UsualApi by lazy(LazyThreadSafetyMode.SYNCHRONIZED) {
        LifeNetworkApi.get(
            UsualApi::class.java
        )
    }

    fun getSmsCodeData(tel: String): Observable<BaseResult<String>> {
        return usualApi.getSmsCodeData(tel)
    }

    fun login(httpRequest: HttpRequest): Observable<BaseResult<LoginResult>> {
        return usualApi.login(httpRequest)
    }

    /**
     * Sends the auth code as the "code" query parameter and yields the same LoginResult type as
     * login, so callers can handle both login paths alike.
     */
    fun uploadWeChatAuthCode(authCode: String): Observable<BaseResult<LoginResult>> {
        return usualApi.uploadWeChatAuthCode(authCode)
    }
}
