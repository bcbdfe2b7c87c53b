package com.aldevio.taobaoke.entity

/**
 * 服务器返回的时间，PhpTimeStampTypeAdapter换算成毫秒
 */
data class PhpTimeStamp(var timeStamp: Long)
