package com.raltevex.network.entity

/**
 * 接口返回的统一结构 {code, msg, data}
 */
open class BaseResult<T>() {

    var code: Int = FAILURE_CODE

    var msg: String = ""

    var data: T? = null

    val isSuccess: Boolean
        get() = code == SUCCESS_CODE

    // Some callers ask isSuccess() as a call; the JVM name keeps it apart from the getter.
    @JvmName("isSuccessful")
    fun isSuccess() = isSuccess

    constructor(data: T?) : this() {
        this.data = data
    }

    constructor(data: T?, code: Int) : this(data) {
        this.code = code
    }

    companion object {
        const val FAILURE_CODE = 0
        const val SUCCESS_CODE = 1

        /**
         * 登录失效，需要重新登录
         */
        const val NEED_LOGIN_CODE = 10001

        // Local codes set by the error mappers; negative so they never meet a server code.
        const val NETWORK_ERROR_CODE = -1
        const val SERVER_ERROR_CODE = -2
        const val LOCAL_ERROR_CODE = -3
    }
}
