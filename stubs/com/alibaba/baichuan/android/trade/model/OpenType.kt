// Stand-in for Alibaba Baichuan (com.alibaba.baichuan): open in the shopping app (Native).
package com.alibaba.baichuan.android.trade.model

enum class OpenType {
    Native
}
