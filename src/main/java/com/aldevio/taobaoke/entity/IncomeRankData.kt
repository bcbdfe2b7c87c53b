/*
 * Pairs a time string with an ordered list of income ranking entries.
 */
package com.aldevio.taobaoke.entity

import java.util.LinkedList

data class IncomeRankData(
    var time: String,
    var data: LinkedList<IncomeRankEntity>
)
