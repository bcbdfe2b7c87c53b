/*
 * Pairs one flash-sale time slot with the goods listed under it.
 */
package com.aldevio.taobaoke.entity

data class SecKill(
    var time: PhpTimeStamp,
    var list: List<BaseGoodsItem>
)
