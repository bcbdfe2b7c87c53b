// Stand-in for Alibaba Baichuan (com.alibaba.baichuan): the result of opening a trade page.
package com.alibaba.baichuan.android.trade.callback

import com.alibaba.baichuan.trade.biz.context.AlibcTradeResult

interface AlibcTradeCallback {
    fun onTradeSuccess(tradeResult: AlibcTradeResult?)

    fun onFailure(code: Int, msg: String?)
}
