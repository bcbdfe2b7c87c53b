/*
 * Sends tag updates to the push SDK through one lazily created shared helper. For ACTION_SET,
 * handleAction replaces the device's tags with the bean's set and passes the sequence through; any
 * other action value does nothing.
 */
package com.aldevio.taobaoke.JPush

import android.content.Context
import cn.jpush.android.api.JPushInterface

/**
 * 极光推送的标签操作，sequence用来对应推送服务的回调
 */
class TagAliasOperatorHelper private constructor() {

    class TagAliasBean {
        var action = ACTION_SET
        var tags: Set<String> = setOf()
    }

    fun handleAction(context: Context, sequence: Int, tagAliasBean: TagAliasBean) {
        when (tagAliasBean.action) {
            //覆盖设置标签
            ACTION_SET -> JPushInterface.setTags(context, sequence, tagAliasBean.tags)
        }
    }

    companion object {
        const val ACTION_SET = 2

        private val helper by lazy { TagAliasOperatorHelper() }

        fun getInstance() = helper
    }
}
