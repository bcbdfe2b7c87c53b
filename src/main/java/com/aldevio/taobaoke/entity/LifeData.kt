/*
 * Bundles clock-in, wheel and coin-exchange data; each field has a default, so LifeData() needs no
 * arguments.
 */
package com.aldevio.taobaoke.entity

data class LifeData(
    var clockInData: MutableList<ClockInEntity> = mutableListOf(),
    var rotateWheelData: RotateWheelData = RotateWheelData(),
    var coinExchangeRules: MutableList<CoinExchangeCashRuleEntity> = mutableListOf()
)
