// Stand-in for Alibaba Baichuan (com.alibaba.baichuan): the result of a trade (never produced here).
package com.alibaba.baichuan.trade.biz.context

class AlibcTradeResult
