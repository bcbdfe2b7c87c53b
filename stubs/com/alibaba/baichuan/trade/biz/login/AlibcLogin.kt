// Stand-in for Alibaba Baichuan (com.alibaba.baichuan) login: there is no Taobao account here, so showing the login
// answers as a signed-in session (without ids) and the app's own authorisation flow goes on; logout ends it.
package com.alibaba.baichuan.trade.biz.login

class AlibcLogin private constructor() {

    var isLogin = false
        private set

    fun init(callback: AlibcLoginCallback) {
        callback.onSuccess(0, null, null)
    }

    fun showLogin(callback: AlibcLoginCallback) {
        isLogin = true
        callback.onSuccess(0, null, null)
    }

    fun logout(callback: AlibcLoginCallback) {
        isLogin = false
        callback.onSuccess(0, null, null)
    }

    companion object {
        private val instance = AlibcLogin()

        @JvmStatic
        fun getInstance() = instance
    }
}
