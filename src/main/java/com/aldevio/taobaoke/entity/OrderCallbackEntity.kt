/*
 * Gson maps the JSON key parent_order into parentOrderNo, which defaults to an empty string.
 */
package com.aldevio.taobaoke.entity

import com.google.gson.annotations.SerializedName

data class OrderCallbackEntity(

        /**
         * 平台订单号
         */
        @SerializedName("parent_order")
        var parentOrderNo: String = "")
