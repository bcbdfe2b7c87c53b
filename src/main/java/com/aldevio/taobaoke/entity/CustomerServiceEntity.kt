/*
 * Gson model of customer-service contact details.
 */
package com.aldevio.taobaoke.entity

import com.google.gson.annotations.SerializedName

/**
 * JSON "wx_qrcode" maps to qrCodeImage.
 */
data class CustomerServiceEntity(

		@SerializedName("wx")
		var wx: String,
		@SerializedName("wx_qrcode")
		var qrCodeImage: String

)
