package com.aldevio.taobaoke.entity

/**
 * 服务器返回的图片路径，ImageUrlTypeAdapter补全成完整地址
 */
data class PhpImageUrl(var url: String)
