// Stand-in for Alibaba Baichuan (com.alibaba.baichuan): the result of a login call.
package com.alibaba.baichuan.trade.biz.login

interface AlibcLoginCallback {
    fun onSuccess(code: Int, openId: String?, topAuthCode: String?)

    fun onFailure(code: Int, msg: String?)
}
