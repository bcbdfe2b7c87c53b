package com.aldevio.taobaoke.presenter.mine

import com.aldevio.taobaoke.entity.UserInfoEntity
import com.aldevio.taobaoke.util.SavedData
import com.raltevex.network.entity.BaseResult
import io.reactivex.functions.BiFunction

/**
 * Stores whether the user has any invited fans, then passes the user info on.
 */
internal object MineInfoCombiner : BiFunction<BaseResult<String>, BaseResult<UserInfoEntity>,
        BaseResult<UserInfoEntity>> {
    override fun apply(t1: BaseResult<String>, t2: BaseResult<UserInfoEntity>): BaseResult<UserInfoEntity> {
        // Missing or non-numeric data counts as zero: "5" stores true, while "0", "abc" or null
        // store false.
        SavedData.getInstance().hasInvited = (t1.data?.toIntOrNull() ?: 0) > 0
        return t2
    }

}
