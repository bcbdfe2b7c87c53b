/*
 * Gives presenters a model whose calls forward unchanged to VipApi and return the same cold
 * Observables. It adds no threading, retry or error handling, so callers pick the schedulers and
 * deal with failures themselves.
 */
package com.aldevio.taobaoke.model

import com.aldevio.taobaoke.base.IBaseModel
import com.aldevio.taobaoke.entity.GoodsItem
import com.aldevio.taobaoke.entity.ShareOutBonusEntity
import com.aldevio.taobaoke.entity.VipFragEntity
import com.aldevio.taobaoke.entity.VipGoodsListWrapperResponse
import com.aldevio.taobaoke.http.HttpRequest
import com.aldevio.taobaoke.http.LifeNetworkApi
import com.raltevex.network.entity.BaseResult
import io.reactivex.Observable
import kotlin.LazyThreadSafetyMode

class VipModel : IBaseModel {

    /**
     * Built once, on first use. The synchronized lazy makes concurrent first calls share a single
     * service instance instead of each asking LifeNetworkApi for one.
     */
    private val vipApi by lazy(LazyThreadSafetyMode.SYNCHRONIZED) {
        LifeNetworkApi.get(VipApi::class.java)
    }

    fun getGoodsListData(httpRequest: HttpRequest): Observable<BaseResult<VipGoodsListWrapperResponse>> {
        return vipApi.getGoodsListData(httpRequest)
    }

    //唯品会商详
    fun getGoodsDetailData(goodsId: String): Observable<BaseResult<GoodsItem>> {
        return vipApi.getGoodsDetailData(goodsId)
    }

    fun getVipFragData(): Observable<BaseResult<VipFragEntity>> {
        return vipApi.getVipFragData()
    }

    fun getShareOutBonusPoolMoney(): Observable<BaseResult<ShareOutBonusEntity>> {
        return vipApi.getShareOutBonusPoolMoney()
    }

    fun getShareOutBonus(): Observable<BaseResult<String>> {
        return vipApi.getShareOutBonus()
    }

}
