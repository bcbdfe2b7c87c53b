/*
 * Combines the novice-task and user-info responses, saving the user's coin to SavedData.instance
 * as a side effect and returning the task result as is.
 */
package com.aldevio.taobaoke.presenter.life

import com.aldevio.taobaoke.entity.TaskEntity
import com.aldevio.taobaoke.entity.UserInfoEntity
import com.aldevio.taobaoke.util.SavedData
import com.raltevex.network.entity.BaseResult
import io.reactivex.functions.BiFunction

/**
 * Description：新手任务组合器
 *
 */
internal object NoviceTaskZipper : BiFunction<BaseResult<List<TaskEntity>>, BaseResult<UserInfoEntity>, BaseResult<List<TaskEntity>>> {
    override fun apply(t1: BaseResult<List<TaskEntity>>, t2: BaseResult<UserInfoEntity>): BaseResult<List<TaskEntity>> {
        // A null data or coin leaves the stored coin unchanged; t2 is used for nothing else.
        SavedData.instance.coin = t2.data?.coin ?: SavedData.instance.coin
        return t1
    }
}
