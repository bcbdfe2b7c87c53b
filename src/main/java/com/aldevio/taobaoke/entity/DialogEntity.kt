/*
 * Describes one dialog's state: whether it is showing, whether it still should be, which kind it
 * is, and an untyped payload.
 */
package com.aldevio.taobaoke.entity

import androidx.annotation.StringDef
import kotlin.annotation.AnnotationRetention

data class DialogEntity(
    var isShowing:Boolean = false,
    var isNeedShow:Boolean = true,
    @DialogEntity.Type var type:String = agreement,
    var data:Any? = null,
) {

    companion object{
        /**
         * 同意用户协议
         */
        const val agreement:String = "agreement"
        const val login:String = "login"
        const val buyInviteCode:String = "buyInviteCode"
        const val notification:String = "notification"
        const val upgrade:String = "upgrade"
    }


    /**
     * Source-only marker that lets lint flag a type string that is not one of the five constants
     * named here.
     */
    @Retention(AnnotationRetention.SOURCE)
    @StringDef(agreement, login, buyInviteCode, notification,upgrade)
    annotation class Type
}
