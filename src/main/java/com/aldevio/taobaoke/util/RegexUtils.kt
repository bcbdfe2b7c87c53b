/*
 * Validates input text. Phone numbers and email use the utilcode library's checks. Payment
 * passwords, invite codes and order numbers are matched as whole strings, so any extra character
 * fails them.
 */
package com.aldevio.taobaoke.util

/**
 * description: 输入格式校验
 */
object RegexUtils {

    /**
     * 大陆手机号
     */
    fun isTel(tel: CharSequence): Boolean = com.blankj.utilcode.util.RegexUtils.isMobileExact(tel)

    fun isEmail(email: CharSequence): Boolean = com.blankj.utilcode.util.RegexUtils.isEmail(email)

    /**
     * 支付密码：6位数字
     */
    fun isPwdOfPayment(password: CharSequence): Boolean = Regex("^\\d{6}$").matches(password)

    /**
     * 定制邀请码：6位字母或数字（CustomInviteCodeActivity 计数 x/6）
     */
    fun isCustomInviteCode(inviteCode: CharSequence): Boolean = Regex("^[A-Za-z0-9]{6}$").matches(inviteCode)

    /**
     * 不是订单号：订单号全是数字(拼多多订单号中间带"-")，不少于12位
     */
    fun isNotOrderNo(text: CharSequence): Boolean = !Regex("^\\d[\\d-]{10,}\\d$").matches(text.trim())
}
