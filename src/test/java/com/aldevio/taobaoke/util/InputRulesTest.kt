package com.aldevio.taobaoke.util

import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test

/**
 * The format checks that login, payment password and the clipboard search rest on.
 */
class InputRulesTest {

    @Test
    fun telPaymentPasswordAndOrderNo() {
        assertTrue(RegexUtils.isTel("13812345678"))
        assertFalse(RegexUtils.isTel("1381234567"))
        assertTrue(RegexUtils.isPwdOfPayment("035791"))
        assertFalse(RegexUtils.isPwdOfPayment("03579a"))
        assertFalse(RegexUtils.isNotOrderNo("1853456789012345678"))
        assertTrue(RegexUtils.isNotOrderNo("连衣裙 夏 新款"))
    }
}
