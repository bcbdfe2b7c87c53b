/*
 * Answers the account, withdrawal, collection, team, invitation, rebate-order and shop-order paths
 * by reading and changing the shared in-memory state of BackendServer.state, with register()
 * handing each path and its handler to post, get or delete. A withdrawal takes the amount from the
 * balance at once and records it as pending, and no new one is accepted while a withdrawal with
 * status "0" exists. Looking up a platform order by trade id ties it to the caller; if its
 * tk_status is "3", its earnings go straight to the caller's balance and the fansRate share goes
 * to the caller's inviter. Binding an invite code walks up the inviter chain and refuses any code
 * that leads back to the caller. Setting a pay password needs a mobile SMS check from the last ten
 * minutes, and setting the password or changing the mobile number clears that check.
 */
package com.aldevio.taobaoke.backend

// Stands in for the backend's account, money, team and order endpoints: MineApi (model/) of the backend stand-in
// (BackendServer.kt). Top-ups go through WeChat or Alipay, so they stay unpaid.

import com.google.gson.JsonObject
import java.math.BigDecimal

object MineRoutes {
    private val s get() = BackendServer.state
    private val d get() = s.data

    private fun collect(r: Req, g: JsonObject): Reply {
        r.me.collections.remove(g.str("item_id"))
        r.me.collections[g.str("item_id")] = g
        return ok(s.goodsJson(g, r.user), "收藏成功")
    }

    /** Rebate orders as OrderItem reads them; status 1 all, 2 pending, 3 settled, 4 invalid; type "1" Taobao and Tmall. */
    private fun rebateOrders(r: Req): List<JsonObject> {
        val status = when (r["status"]) { "2" -> "12"; "3" -> "3"; "4" -> "13"; else -> "" }
        val types = when (r["type"]) { "", "0" -> null; "1" -> listOf("0", "1"); else -> listOf(r["type"]) }
        return r.me.rebateOrders.filter { (status == "" || it.str("tk_status") == status) && (types == null || it.str("type") in types) }
    }

    /** IncomeDetailItem rows of one month ("time" yyyy-MM): own orders, the fans' orders (their share) or invited users. */
    private fun incomeDetail(r: Req, of: String): List<Any> {
        val month = r["time"].ifBlank { now("yyyy-MM") }
        // a fan's order carries the fan who placed it
        fun rows(orders: List<JsonObject>, rate: BigDecimal, fan: User? = null) = orders.filter { it.str("tk_create_time").startsWith(month) }.map {
            mapOf("earnings" to money(BigDecimal(it.str("earnings")) * rate), "item_title" to it.str("item_title"),
                "trade_id" to it.str("trade_id"), "tk_paid_time" to it.str("tk_create_time"), "tk_receipt_time" to it.str("tk_receipt_time"),
                "pay_price" to it.str("pay_price"), "type" to it.str("type")) +
                (fan?.let { f -> mapOf("id" to f.id, "user_nickname" to f.nickname, "avatar" to s.avatarUrl(f)) } ?: emptyMap())
        }
        return r.page(when (of) {
            "self" -> rows(r.me.rebateOrders, BigDecimal.ONE)
            "fans" -> s.fans(r.me).flatMap { rows(it.rebateOrders, s.fansRate, it) }
            else -> s.fans(r.me).map {
                mapOf("id" to it.id, "user_nickname" to it.nickname, "avatar" to s.avatarUrl(it), "order" to it.rebateOrders.isNotEmpty(),
                    "earnings" to money(s.earnings(it.rebateOrders, BackendState.FORECAST) * s.fansRate))
            }
        })
    }

    private fun verified(u: User) = System.currentTimeMillis() - u.verifiedAt < 10 * 60 * 1000

    fun register() {
        post("api/user/cashout", true) { r ->
            val me = r.me
            if (me.zfbNo == null) return@post fail("请先绑定支付宝")
            me.withdrawals.firstOrNull { it.status == "0" }?.let { return@post fail("您有一笔${it.money}元的提现正在处理中，请耐心等待", 3) }
            val amount = r["money"].toBigDecimalOrNull()?.takeIf { it.signum() > 0 && it.scale() <= 2 } ?: return@post fail("请输入正确的提现金额")
            if (amount > me.balance) return@post fail("提现金额超过可提现余额")
            me.balance -= amount
            me.withdrawals.add(0, Withdrawal(s.orderNo(), money(amount), now(), "0", "处理中"))
            ok("", "提现申请已提交，预计很快到账")
        }
        get("api/user/collect", true) { r ->
            r["id"].split(',').forEach { r.me.collections.remove(it) }
            ok("", "已取消收藏")
        }
        post("api/goods/collect", true) { r -> s.findGoods(r["id"])?.let { collect(r, it) } ?: fail("商品不存在或已下架") }
        post("api/wph/wphGoodsCollect", true) { r ->
            // JD, PDD and VIP details send the goods themselves
            val g = s.findGoods(r["item_id"]) ?: JsonObject().apply {
                listOf("item_id", "title", "pict_url", "price", "quanhou_price", "coupon_money", "type", "earnings").forEach { addProperty(it, r[it]) }
            }
            if (g.str("item_id").isBlank()) fail("商品不存在") else collect(r, g)
        }
        get("api/user/fans", true) { r ->
            // later pages continue after the member "k"
            val fans = s.fans(r.me)
            val after = fans.indexOfFirst { it.id == r["k"] }
            val size = r.int("page_size", r.int("limit", 10))
            ok((if (after >= 0) fans.drop(after + 1).take(size) else r.page(fans)).map { s.member(it) })
        }
        get("api/user/teamTop", true) {
            ok(mapOf("time" to now("yyyy-MM-dd HH:mm"), "data" to s.users.values.sortedByDescending { s.totalEarnings(it) }.take(20).map {
                mapOf("id" to it.id, "username" to it.nickname, "avatar" to s.avatarUrl(it), "total_earnings" to money(s.totalEarnings(it)))
            }))
        }
        get("api/user/parent", true) { r -> r.me.inviterId?.let { s.users[it] }?.let { ok(s.member(it)) } ?: fail("暂无邀请人") }
        get("api/user/fansCount", true) { r -> ok(s.fans(r.me).size.toString()) }
        get("api/user/logout", true) { r ->
            s.tokens.remove(r.token)
            ok("", "已退出登录")
        }
        get("api/user/delete", true) { r ->
            s.tokens.values.removeAll { it == r.me.id }
            s.users.remove(r.me.id)
            s.users.values.filter { it.inviterId == r.me.id }.forEach { it.inviterId = null }
            ok("", "账号已注销")
        }
        get("api/user/takeRecord", true) { r ->
            ok(r.page(r.me.withdrawals.groupBy { it.create_time.take(7) }.map { mapOf("time" to it.key, "withdrawalData" to it.value) }))
        }
        get("api/user/collectgoods", true) { r -> ok(r.page(r.me.collections.values.reversed()).map { s.goodsJson(it, r.user) }) }
        get("api/user/profile", true) { r -> ok(s.profile(r.me)) }
        post("api/user/upload", true) { r ->
            val image = r.files["file"]?.takeIf { it.isNotEmpty() } ?: return@post fail("请选择图片")
            val path = "upload/avatar/${r.me.id}-${s.nextId()}.jpg"
            s.uploads[path] = image
            r.me.avatar = path
            ok(mapOf("avatar_url" to path), "头像已更新")
        }
        post("api/user/profile", true) { r ->
            if (r["username"].isBlank()) return@post fail("请输入昵称")
            r.me.nickname = r["username"]
            ok("", "昵称已修改")
        }
        post("api/user/updateMobile", true) { r ->
            if (s.userByMobile(r["mobile"]) != null) return@post fail("该手机号已被使用")
            if (!s.checkSms(r["mobile"], r["verification_code"])) return@post fail("验证码错误")
            r.me.mobile = r["mobile"]
            r.me.verifiedAt = 0
            ok("", "手机号已修改")
        }
        post("api/user/verifyMobile", true) { r ->
            if (r["mobile"] != r.me.mobile) return@post fail("请输入当前绑定的手机号")
            if (!s.checkSms(r["mobile"], r["verification_code"])) return@post fail("验证码错误")
            r.me.verifiedAt = System.currentTimeMillis()
            ok("", "验证成功")
        }
        get("api/user/order", true) { r -> ok(r.page(rebateOrders(r))) }
        get("api/order/received", true) { r ->
            val o = LifeRoutes.order(r)?.takeIf { it.status == 3 } ?: return@get fail("订单当前不能确认收货")
            o.status = 4
            o.logistics.add(0, listOf("已签收", now()))
            ok("", "已确认收货")
        }
        get("api/order/find", true) { r ->
            val o = s.platformOrders.firstOrNull { it.str("trade_id") == r["id"].trim() } ?: return@get fail("未查询到该订单")
            if (o.str("uid").let { it.isNotBlank() && it != r.me.id }) return@get fail("该订单已被其他用户关联")
            if (o.str("uid").isBlank()) {
                o.addProperty("uid", r.me.id)
                r.me.rebateOrders.add(0, o)
                if (o.str("tk_status") == "3") {
                    r.me.balance += BigDecimal(o.str("earnings"))
                    r.me.inviterId?.let { s.users[it] }?.let { it.balance += BigDecimal(o.str("earnings")) * s.fansRate }
                }
                s.message(r.me, "订单已关联", "订单${o.str("trade_id")}已关联到您的账户，预估收益${o.str("earnings")}元")
            }
            ok(o, "已关联订单")
        }
        get("api/user/goodsLog", true) { r -> ok(r.page(r.me.footprints)) }
        get("api/user/clearTrack", true) { r ->
            val ids = r.params.filterKeys { it.startsWith("id[") }.values
            if (ids.isEmpty()) r.me.footprints.clear() else r.me.footprints.removeAll { it.str("id") in ids }
            ok("", "已删除")
        }
        get("api/public/version") { r ->
            val v = d["version"].asJsonObject
            val newer = v["version_code"].asInt > r.int("current_version", 0)
            ok(mapOf("update" to v["update"], "version" to v["version"], "content" to v["content"],
                "down_url" to if (newer) v.str("down_url") else ""), if (newer) "发现新版本" else "已是最新版本")
        }
        get("api/public/inviteUser", true) { r ->
            val invite = d["invite"].asJsonObject
            val code = r.me.customInviteCode.ifBlank { r.me.inviteCode }
            ok(mapOf("text" to invite.str("text").format(code), "downUrl" to s.baseUrl + "api/common/download?code=$code",
                "image" to invite["image"]))
        }
        get("api/public/newTeach") { ok(d["train_image"].asString) }
        post("api/user/getInviter", true) { r ->
            val inviter = s.userByInviteCode(r["invite_code"]) ?: return@post fail("邀请码不存在")
            if (inviter === r.me) fail("不能绑定自己") else ok(s.member(inviter))
        }
        post("api/user/invite", true) { r ->
            val inviter = s.userByInviteCode(r["invite_code"]) ?: return@post fail("邀请码不存在")
            if (r.me.inviterId != null) return@post fail("您已绑定邀请人")
            // no cycles: the inviter may not be the user or one of the user's own team
            var up: User? = inviter
            while (up != null) {
                if (up === r.me) return@post fail("不能绑定自己或自己的成员")
                up = up.inviterId?.let { s.users[it] }
            }
            r.me.inviterId = inviter.id
            s.message(inviter, "新成员加入", "${r.me.nickname}绑定了您的邀请码")
            ok("", "绑定成功")
        }
        get("api/user/setInvite", true) { r ->
            val code = r["invite_code"].trim()
            if (code.isBlank()) return@get fail("请输入邀请码")
            if (s.userByInviteCode(code)?.let { it !== r.me } == true) return@get fail("该邀请码已被使用")
            r.me.customInviteCode = code
            ok("", "设置成功")
        }
        get("api/public/serviceQrcode") { ok(d["service"]) }
        get("api/goods/similar") { r ->
            val g = s.platformGoods("0", "1").filter { r["cat"].isBlank() || it.str("cat") == r["cat"] }
            ok(r.page(g).map { s.goodsJson(it, r.user) })
        }
        get("api/order/refund", true) { r ->
            // ApplyDrawbackReasonActivity sends the order as the array oid[0]
            val o = r.me.orders.firstOrNull { it.oid == r["oid[0]"] } ?: return@get fail("订单不存在")
            if (o.status != 2 && o.status != 4 || o.paymentType == 5) return@get fail("该订单不能申请退款")
            if (r["refund_result"].length < 5) return@get fail("请填写退款原因（至少5个字）")
            o.statusBeforeRefund = o.status
            o.status = 5
            o.refundType = r.int("refund_type", 0)
            o.refundStatus = 0
            o.stepAt = System.currentTimeMillis()
            o.refundSteps.add(listOf("提交${if (o.refundType == 0) "仅退款" else "退货退款"}申请：${r["refund_result"]}", now()))
            ok("", "退款申请已提交")
        }
        get("api/order/refund_edit", true) { r ->
            val o = LifeRoutes.order(r) ?: return@get fail("订单不存在")
            ok(mapOf("goods_id" to o.goods.str("gid"), "goods_img" to LifeRoutes.image(o), "goods_name" to o.goods.str("goods_name"),
                "oid" to o.oid, "parent_order" to o.parentOrder, "total_price" to money(o.totalPrice), "total_coin" to o.totalCoin,
                "pay_type" to o.paymentType, "refund_type" to o.refundType, "refund_status" to o.refundStatus,
                "receive_name" to "售后服务中心", "receive_iphone" to "4000000000", "refund_address" to "广东省广州市天河区售后服务中心",
                "refund" to o.refundSteps.reversed()))
        }
        // one path cancels an unpaid order and withdraws a refund request
        get("api/order/cancellationRefund", true) { r ->
            val o = LifeRoutes.order(r) ?: return@get fail("订单不存在")
            when (o.status) {
                1 -> o.status = 8
                5 -> {
                    o.status = o.statusBeforeRefund
                    o.refundStatus = 0
                    o.stepAt = System.currentTimeMillis()
                    o.refundSteps.add(listOf("买家已撤销退款申请", now()))
                }
                else -> return@get fail("订单当前不能取消")
            }
            ok("", "操作成功")
        }
        get("api/public/anysisUrl", true) { r ->
            val text = r["url"].trim()
            val code = Regex("[?&]code=([^&]+)").find(text)?.groupValues?.get(1) ?: text
            if (s.userByInviteCode(code) == null) fail("无法识别的二维码") else ok(code)
        }
        post("api/user/bindZfb", true) { r ->
            if (r["name"].isBlank() || r["alipay_no"].isBlank()) return@post fail("请填写支付宝姓名和账号")
            r.me.zfbName = r["name"]
            r.me.zfbNo = r["alipay_no"]
            ok("", "绑定成功")
        }
        delete("api/user/unbindZfb", true) { r ->
            r.me.zfbName = null
            r.me.zfbNo = null
            ok("", "已解除绑定")
        }
        get("api/profile/fensDetailed", true) { r -> ok(incomeDetail(r, "fans")) }
        get("api/profile/invitationDetailed", true) { r -> ok(incomeDetail(r, "invited")) }
        get("api/profile/selfDetailed", true) { r -> ok(incomeDetail(r, "self")) }
        get("api/user/profileEarnings", true) { r ->
            val me = r.me
            val fansOrders = s.fansOrders(me)
            val monthFans = s.earnings(fansOrders, BackendState.FORECAST, s.monthStart()) * s.fansRate
            fun count(from: Long) = me.rebateOrders.count { s.time(it.str("tk_create_time")) >= from }
            ok(mapOf("total_earnings" to money(s.totalEarnings(me)), "balance" to money(me.balance),
                "last_month_settlement" to money(s.earnings(me.rebateOrders, BackendState.SETTLED, s.monthStart(1), s.monthStart())),
                "totle_estimate" to money(s.earnings(me.rebateOrders, BackendState.FORECAST, s.monthStart()) + monthFans),
                "today_forecast" to money(s.earnings(me.rebateOrders, BackendState.FORECAST, s.dayStart())),
                "today_order_count" to count(s.dayStart()).toString(),
                "today_other" to money(s.earnings(me.rebateOrders, listOf("13"), s.dayStart())),
                "month_forecast" to money(s.earnings(me.rebateOrders, BackendState.FORECAST, s.monthStart())),
                "month_order_count" to count(s.monthStart()).toString(),
                "month_other" to money(s.earnings(me.rebateOrders, listOf("13"), s.monthStart())),
                "salary" to "0.00", "invitation_estimate" to money(monthFans), "invitation" to s.fans(me).size.toString()))
        }
        get("api/user/tbAuth", true) { r -> ok(s.baseUrl + "api/common/tbAuth?token=${r.token}") }
        get("api/user/cancelTbAuth", true) { r ->
            r.me.relationId = null
            ok("", "已取消淘宝授权")
        }
        get("api/question/list") { ok(d["questions"]) }
        get("api/order/list", true) { r ->
            val statuses = when (r["type"]) { "" -> null; "5" -> listOf(5, 6, 7); else -> listOf(r.int("type", 0)) }
            ok(r.pageWrapper(r.me.orders.filter { statuses == null || it.status in statuses }) { LifeRoutes.orderJson(it) })
        }
        post("api/user/setPayPass", true) { r ->
            if (!verified(r.me)) return@post fail("请先验证手机号")
            if (!r["pay_pass"].matches(Regex("\\d{6}"))) return@post fail("支付密码为6位数字")
            if (r["pay_pass"] != r["again"]) return@post fail("两次输入的密码不一致")
            r.me.payPass = r["pay_pass"]
            r.me.verifiedAt = 0
            ok("", "支付密码设置成功")
        }
        get("api/recharge/add", true) { r ->
            val amount = r["money"].toBigDecimalOrNull()?.takeIf { it.signum() > 0 } ?: return@get fail("请输入充值金额")
            val type = r.int("pay_type", 0).takeIf { it == 1 || it == 2 } ?: return@get fail("请选择支付方式")
            val topUp = TopUp(s.nextId(), type, money(amount), s.orderNo(), now())
            r.me.topUps.add(0, topUp)
            ok(LifeRoutes.payment(type, topUp.order_no, amount), "请在${if (type == 2) "微信" else "支付宝"}中完成支付")
        }
        get("api/recharge/list", true) { r -> ok(r.pageWrapper(r.me.topUps.filter { it.paid }) { it }) }
    }
}
