/*
 * Constants for WeChat login; WXEntryActivity creates its WeChat API with mAPP_ID.
 */
package com.aldevio.taobaoke.wxapi

object WXConstants {

    /**
     * 应用的意图Action
     */
    const val INTENT_ACTION: String = "com.aldevio.taobaoke.login"

    /**
     * 应用的微信AppId
     */
    const val mAPP_ID: String = "YOUR_WECHAT_APP_ID"
}
