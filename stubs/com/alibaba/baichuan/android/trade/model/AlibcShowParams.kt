// Stand-in for Alibaba Baichuan (com.alibaba.baichuan): how a trade page is to be opened.
package com.alibaba.baichuan.android.trade.model

import com.alibaba.baichuan.trade.biz.applink.adapter.AlibcFailModeType

class AlibcShowParams {
    var openType: OpenType = OpenType.Native
    var clientType: String = "taobao"
    var nativeOpenFailedMode: AlibcFailModeType = AlibcFailModeType.AlibcNativeFailModeJumpDOWNLOAD
    private var backUrl: String? = null

    fun setBackUrl(backUrl: String) {
        this.backUrl = backUrl
    }
}
