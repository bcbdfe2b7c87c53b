/*
 * Declares the login endpoints: a form-posted login, a WeChat code exchange sent by GET, and a
 * form-posted SMS code request.
 */
package com.aldevio.taobaoke.model

import com.aldevio.taobaoke.entity.LoginResult
import com.aldevio.taobaoke.http.HttpRequest
import com.raltevex.network.entity.BaseResult
import io.reactivex.Observable
import retrofit2.http.Field
import retrofit2.http.FieldMap
import retrofit2.http.FormUrlEncoded
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Query

interface UsualApi {

    /**
     * The leading slash makes Retrofit resolve this path from the host root, ignoring any path in
     * the base URL; the other two paths are relative.
     */
    @FormUrlEncoded
    @POST("/api/user/login")
    fun login(@FieldMap httpRequest: HttpRequest): Observable<BaseResult<LoginResult>>

    @GET("api/wxlogin")
    fun uploadWeChatAuthCode(@Query("code") authCode: String): Observable<BaseResult<LoginResult>>

    @FormUrlEncoded
    @POST("api/sms/send")
    fun getSmsCodeData(@Field("mobile") tel: String): Observable<BaseResult<String>>
}
