package com.aldevio.taobaoke.inject

import java.lang.annotation.Inherited
import kotlin.annotation.AnnotationRetention
import kotlin.annotation.AnnotationTarget

/**
 * 用于标注viewpageradapter或者recyclerview的数据绑定xml 布局的id
 * */
@Target(AnnotationTarget.CLASS)
@Inherited
@Retention(AnnotationRetention.RUNTIME)
annotation class ItemView(
	val value:Int = 0)
