/*
 * Carries WeChat Pay prepay fields parsed by Gson and turns them into a string map for the pay
 * request.
 */
package com.aldevio.taobaoke.entity

import com.google.gson.annotations.SerializedName

data class PayCallbackEntity(
        @SerializedName("appid") var appid: String = "",
        @SerializedName("partnerid") var partnerid: String = "",
        @SerializedName("prepayid") var prepayid: String = "",
        @SerializedName("package") var packageValue: String = "",
        @SerializedName("noncestr") var noncestr: String = "",
        @SerializedName("timestamp") var timestamp: String = "",
        @SerializedName("sign") var sign: String = ""
) {
    /**
     * Builds a new mutable map on each call, renaming keys to camelCase such as appId and
     * nonceStr. All seven values are copied, empty strings included, and callers may add entries
     * without changing this object.
     */
    fun toWeChatPayParameterMap(): MutableMap<String, String> = mutableMapOf<String, String>().apply {
        put("sign", sign)
        put("appId", appid)
        put("partnerId", partnerid)
        put("prepayId", prepayid)
        put("packageValue", packageValue)
        put("nonceStr", noncestr)
        put("timestamp", timestamp)
    }
}
