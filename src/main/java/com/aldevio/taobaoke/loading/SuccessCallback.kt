package com.aldevio.taobaoke.loading

/**
 * 描述：默认加载状态，即成功状态
 */
class SuccessCallback : Callback()
