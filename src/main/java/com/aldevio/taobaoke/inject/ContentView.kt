package com.aldevio.taobaoke.inject

import java.lang.annotation.Inherited
import kotlin.annotation.AnnotationRetention
import kotlin.annotation.AnnotationTarget

/**
 * 用于标注activity,fragment,dialogfragment,viewmodel,framgentviewpageradapter的数据绑定xml的id
 * */
@Target(AnnotationTarget.CLASS)
@Inherited
@Retention(AnnotationRetention.RUNTIME)
annotation class ContentView(
	val value:Int = 0)
