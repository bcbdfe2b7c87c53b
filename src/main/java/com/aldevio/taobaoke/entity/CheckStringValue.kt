/*
 * Pairs a fixed string with a mutable checked flag, initially false.
 */
package com.aldevio.taobaoke.entity

data class CheckStringValue(val value: String) {
    var checked = false
}
