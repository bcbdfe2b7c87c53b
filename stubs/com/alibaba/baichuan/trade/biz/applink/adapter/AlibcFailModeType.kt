// Stand-in for Alibaba Baichuan (com.alibaba.baichuan): what to do when the shopping app can't be opened.
package com.alibaba.baichuan.trade.biz.applink.adapter

enum class AlibcFailModeType {
    AlibcNativeFailModeJumpDOWNLOAD
}
