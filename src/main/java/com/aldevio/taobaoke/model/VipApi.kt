/*
 * Declares the Retrofit endpoints for the VIP goods list and detail and for the privilege page and
 * its bonus pool. Each one returns an RxJava Observable of a BaseResult envelope, and with
 * Retrofit's Rx adapter no request is sent until something subscribes.
 */
package com.aldevio.taobaoke.model

import com.aldevio.taobaoke.entity.GoodsItem
import com.aldevio.taobaoke.entity.ShareOutBonusEntity
import com.aldevio.taobaoke.entity.VipFragEntity
import com.aldevio.taobaoke.entity.VipGoodsListWrapperResponse
import com.aldevio.taobaoke.http.HttpRequest
import com.raltevex.network.entity.BaseResult
import io.reactivex.Observable
import retrofit2.http.FieldMap
import retrofit2.http.FormUrlEncoded
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Query

interface VipApi {

    /**
     * The form body is built from every entry of the HttpRequest map, so its keys become the
     * posted field names.
     */
    @FormUrlEncoded
    @POST("api/wph/goodsList")
    fun getGoodsListData(@FieldMap httpRequest: HttpRequest): Observable<BaseResult<VipGoodsListWrapperResponse>>

    @GET("api/wph/goodsDetail")
    fun getGoodsDetailData(@Query("goodsIdList") goodsId: String): Observable<BaseResult<GoodsItem>>

    @GET("api/privilege/index")
    fun getVipFragData(): Observable<BaseResult<VipFragEntity>>

    @GET("api/privilege/bonus")
    fun getShareOutBonusPoolMoney(): Observable<BaseResult<ShareOutBonusEntity>>

    @GET("api/privilege/draw")
    fun getShareOutBonus(): Observable<BaseResult<String>>

}
