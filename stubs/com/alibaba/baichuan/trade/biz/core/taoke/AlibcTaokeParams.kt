// Stand-in for Alibaba Baichuan (com.alibaba.baichuan): the affiliate ids sent with a trade page.
package com.alibaba.baichuan.trade.biz.core.taoke

class AlibcTaokeParams(val pid: String, val unionId: String, val subPid: String)
