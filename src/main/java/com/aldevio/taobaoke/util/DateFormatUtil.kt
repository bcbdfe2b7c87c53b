package com.aldevio.taobaoke.util

/**
 * 时间日期
 */
object DateFormatUtil
