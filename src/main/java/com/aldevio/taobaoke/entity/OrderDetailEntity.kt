/*
 * Gson turns an order-detail JSON object into this data class. Each snake_case key named in
 * @SerializedName fills a Kotlin property with a different name. The nested order array becomes a
 * list of OrderDetailGoodsOrderEntity items.
 */
package com.aldevio.taobaoke.entity

import com.google.gson.annotations.SerializedName

/**
 * Every parameter has a default, so Kotlin generates a no-argument constructor for Gson to use.
 * Keys missing from the JSON keep these defaults: empty strings, 1 for status, refund_status and
 * payment_type, 0 for order_coin, and an empty list. An explicit JSON null still writes null into
 * these non-null properties. order_price is kept as text, but order_coin must parse as an integer.
 */
data class OrderDetailEntity(
        /**
         * 联系人
         */
        @SerializedName("take_name")
        var receiverName: String = "",

        /**
         * 联系电话
         */
        @SerializedName("take_phone")
        var receiverTel: String = "",

        /**
         * 收货地址
         */
        @SerializedName("destination")
        var shippingAddress: String = "",

        /**
         * 平台订单号
         */
        @SerializedName("parent_order")
        var parentOrderNo: String = "",

        /**
         * 订单创建时间
         */
        @SerializedName("create_time")
        var createTime: String = "",

        /**
         * 买家留言
         */
        @SerializedName("remarks")
        var remarks: String = "",

        /**
         * 订单状态
         */
        @SerializedName("status")
        var status: Int = 1,

        /**
         * 退货状态
         */
        @SerializedName("refund_status")
        var drawbackStatus: Int = 1,

        /**
         * 发货时间
         */
        @SerializedName("issue_time")
        var deliveryStartTime: String = "",

        /**
         * 订单金额
         */
        @SerializedName("order_price")
        var totalAmount: String = "",

        /**
         * 订单红包金额
         */
        @SerializedName("order_coin")
        var totalCoin: Int = 0,

        /**
         * 付款方式
         */
        @SerializedName("payment_type")
        var modeOfPayment: Int = 1,

        /**
         * 商品订单列表
         */
        @SerializedName("order")
        var goodsOrder: List<OrderDetailGoodsOrderEntity> = arrayListOf())
