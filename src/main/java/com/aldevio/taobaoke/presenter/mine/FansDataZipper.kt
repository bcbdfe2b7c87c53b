/*
 * Combines one emission from the fans-list request with one from the fans-count request, treating
 * code 1 as success on each. It is stateless and is passed to Observable.zip by FansPresenter.
 */
package com.aldevio.taobaoke.presenter.mine

import com.aldevio.taobaoke.entity.TeamMemberData
import com.aldevio.taobaoke.entity.TeamMemberEntity
import com.raltevex.network.entity.BaseResult
import io.reactivex.functions.BiFunction

// Merges the fans list and the fans count into one result; succeeds only if both requests did
object FansDataZipper : BiFunction<BaseResult<List<TeamMemberEntity>>,BaseResult<String>,BaseResult<TeamMemberData>>{

    override fun apply(t1: BaseResult<List<TeamMemberEntity>>, t2: BaseResult<String>): BaseResult<TeamMemberData> {
        val result = BaseResult<TeamMemberData>()
        // data is always filled in, so on failure the view still gets an empty list and an empty
        // count string instead of null data.
        result.data = TeamMemberData(mutableListOf(),"")
        if (t1.code == 1 && t2.code == 1) {
            result.data?.fansCount = t2.data
            result.data?.teamMemberList = t1.data!!
            result.code = 1
            result.msg = "获取数据成功"
        } else {
            // A failure from either side gives code 0, and the individual codes and messages are
            // not passed on.
            result.code = 0
            result.msg = "获取数据失败"
        }
        return result
    }

}
