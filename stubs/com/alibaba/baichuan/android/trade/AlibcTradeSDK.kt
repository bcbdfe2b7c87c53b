// Stand-in for Alibaba Baichuan (com.alibaba.baichuan), the Taobao trade SDK: a service that can't run here.
// Initialising always succeeds.
package com.alibaba.baichuan.android.trade

import android.app.Application
import com.alibaba.baichuan.android.trade.callback.AlibcTradeInitCallback

object AlibcTradeSDK {
    @JvmStatic
    fun asyncInit(application: Application, callback: AlibcTradeInitCallback) {
        callback.onSuccess()
    }
}
