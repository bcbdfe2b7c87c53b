// Stand-in for Alibaba Baichuan (com.alibaba.baichuan): the result of initialising the SDK.
package com.alibaba.baichuan.android.trade.callback

interface AlibcTradeInitCallback {
    fun onSuccess()

    fun onFailure(code: Int, msg: String?)
}
