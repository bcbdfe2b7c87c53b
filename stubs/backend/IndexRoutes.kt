/*
 * Registers route handlers that read and change the shared BackendServer.state. Goods lists, pages
 * and details are filtered, sorted and paged from its goods data. Login, message reads and bonus
 * draws change its users in place. A bonus draw records the current month, so a second draw in the
 * same month finds a bonus of zero.
 */
package com.aldevio.taobaoke.backend

// Stands in for the backend's account, home, goods and channel endpoints: UsualApi, IndexApi, JDApi, PddApi and VipApi
// (model/) of the backend stand-in (BackendServer.kt).

import com.google.gson.JsonObject
import java.math.BigDecimal
import kotlin.math.absoluteValue

object IndexRoutes {
    private val s get() = BackendServer.state
    private val d get() = s.data

    private fun JsonObject.num(key: String) = str(key).toBigDecimalOrNull() ?: BigDecimal.ZERO

    private fun loginResult(user: User?, token: String, openid: String = "") = mapOf(
        "token" to token, "expire_time" to System.currentTimeMillis() / 1000 + 30 * 24 * 3600,
        "is_invite" to (user?.inviterId == null), "openid" to openid, "unionid" to openid,
        "user" to user?.let { s.profile(it) })

    private fun category(c: JsonObject, parent: String): JsonObject = c.deepCopy().apply {
        addProperty("parent_id", parent)
        addProperty("cid", c.str("id"))
        add("child", com.google.gson.JsonArray().apply { c["child"].objects().forEach { add(category(it, c.str("id"))) } })
    }

    private fun categories(kind: String) = ok(s.categories(kind).map { category(it, "0") })

    /** A page of one platform's goods: of category cid ("0" or blank: all), whose title or category has the keyword. */
    private fun goodsList(r: Req, kind: String, types: Array<String>, cid: String, keyword: String) =
        s.platformGoods(*types).filter { (cid.isBlank() || cid == "0" || it.str("cat") == cid) && s.matches(it, keyword, kind) }
            .let { list -> r.page(list).map { s.goodsJson(it, r.user) } }

    /** A category name sent as the keyword (the PDD channel's tabs) selects that category. */
    private fun byCategoryOrKeyword(r: Req, kind: String, type: String, cid: String, keyword: String): List<JsonObject> {
        val category = s.categories(kind).firstOrNull { it.str("name") == keyword }
        return if (category != null) goodsList(r, kind, arrayOf(type), category.str("id"), "")
        else goodsList(r, kind, arrayOf(type), cid, keyword)
    }

    private fun detail(r: Req, id: String): Reply {
        val g = s.findGoods(id) ?: return fail("商品不存在或已下架")
        s.recordFootprint(r.user, g)
        val samePlatform = s.platformGoods(g.str("type")).filter { it !== g }
        return ok(s.goodsJson(g, r.user).apply {
            addProperty("all_sell_count", g.str("volume"))
            addProperty("shop_icon", s.baseUrl + "img/shop-$id.png")
            addProperty("shop_url", s.goodsPageUrl(id))
            addProperty("taobao_item_url", s.goodsPageUrl(id))
            addProperty("score1", "4.8"); addProperty("score2", "4.8"); addProperty("score3", "4.7")
            addProperty("start_time", s.dayStart() / 1000)
            addProperty("end_time", (s.dayStart() + 7 * BackendState.DAY) / 1000)
            add("smilar_goods", BackendServer.gson.toJsonTree(samePlatform.filter { it.str("cat") == g.str("cat") }.map { s.goodsJson(it, r.user) }))
            add("today_hot_goods", BackendServer.gson.toJsonTree(samePlatform.sortedByDescending { it.num("volume") }.take(6).map { s.goodsJson(it, r.user) }))
        })
    }

    private fun share(r: Req, g: JsonObject?): Reply {
        g ?: return fail("商品不存在或已下架")
        val item = s.goodsJson(g, null)
        val inviteCode = r["invite_code"].ifBlank { r.user?.let { it.customInviteCode.ifBlank { it.inviteCode } } ?: "" }
        return ok(mapOf("pic_url" to s.baseUrl + "img/qrcode-${g.str("item_id")}.png", "tkl" to item.str("tkl"),
            "goods_title" to g.str("title"), "wenan_title" to "【券后价】¥${g.str("quanhou_price")}",
            "wenan_desc" to "原价¥${g.str("price")}，领${g.str("coupon_money")}元券更划算", "earnings" to g.str("earnings"),
            "item_url" to s.goodsPageUrl(g.str("item_id")), "invite_code" to inviteCode, "small_images" to item["small_images"]))
    }

    private fun systemMessages(u: User) = d["system_messages"].objects().map {
        Message(it.str("id"), it.str("title"), it.str("content"), it.str("create_time"), it.str("id") in u.readMessages)
    }

    private fun bonus(u: User): BigDecimal =
        if (now("yyyy-MM") in u.bonusMonths) BigDecimal.ZERO
        else BigDecimal(d["bonus_per_member"].asString) * s.fans(u).size.toBigDecimal()

    fun register() {
        // ---- UsualApi ----
        post("api/sms/send") { r ->
            if (!r["mobile"].matches(Regex("1\\d{10}"))) return@post fail("请输入正确的手机号")
            s.sendSms(r["mobile"])
            ok("", "验证码已发送")
        }
        post("api/user/login") { r ->
            val mobile = r["mobile"]
            var user = s.userByMobile(mobile)
            val inviter = if (r["invite_code"].isBlank()) null
            else s.userByInviteCode(r["invite_code"]) ?: return@post fail("邀请码不存在")
            if (!s.checkSms(mobile, r["verification_code"])) return@post fail("验证码错误")
            if (user == null) user = s.newUser(mobile)
            if (inviter != null && user.inviterId == null && inviter !== user) {
                user.inviterId = inviter.id
                s.message(inviter, "新成员加入", "${user.nickname}通过您的邀请码注册了")
            }
            if (r["openid"].isNotBlank()) user.openid = r["openid"]
            ok(loginResult(user, s.login(user), user.openid), "登录成功")
        }
        get("api/wxlogin") { r ->
            if (r["code"].isBlank()) return@get fail("微信授权失败")
            // WeChat sign-in is a service: the authorisation code stands for the WeChat account
            val openid = "wx" + r["code"].hashCode().absoluteValue
            val user = s.users.values.firstOrNull { it.openid == openid }
            if (user == null) ok(loginResult(null, "", openid), "请完善手机号")
            else ok(loginResult(user, s.login(user), openid), "登录成功")
        }

        // ---- IndexApi ----
        get("api/index/index") { r ->
            val tb = s.platformGoods("0", "1").map { s.goodsJson(it, r.user) }
            ok(mapOf("banner_list" to d["banners"], "activity_list" to d["modules"], "top_list" to d["top_list"],
                "exclusive_list" to d["exclusive"], "juan_store" to d["juan_store"], "propaganda_img" to d["propaganda_img"],
                "best_goods" to tb.sortedByDescending { it.num("coupon_money") }.take(6),
                "hot_goods" to tb.sortedByDescending { it.num("volume") }.take(6),
                "rush_goods_2" to tb.filter { it.str("type") == "1" },
                "seckill" to mapOf("time" to s.dayStart() / 1000, "list" to tb.sortedBy { it.num("discount") }.take(4)),
                "quality_goods" to tb.sortedBy { it.num("discount") }.take(6),
                "price" to tb.sortedBy { it.num("quanhou_price") }.take(6),
                "high_yield" to tb.sortedByDescending { it.num("earnings") }.take(6)))
        }
        get("api/index/menu") { categories("tb") }
        get("api/goods/detail/*") { r -> detail(r, r["id"]) }
        get("api/index/lowdata") { r ->
            val tb = s.platformGoods("0", "1").map { s.goodsJson(it, r.user) }
            ok(when (r["type"]) {
                "1" -> tb.sortedByDescending { it.num("volume") }
                "2" -> tb.filter { it.num("quanhou_price") < BigDecimal(50) }.sortedBy { it.num("quanhou_price") }
                "3" -> tb.filter { it.str("type") == "1" }
                else -> tb
            })
        }
        get("api/public/timelist") {
            val hours = d["seckill_hours"].asJsonArray.map { it.asInt }
            val hour = java.util.Calendar.getInstance()[java.util.Calendar.HOUR_OF_DAY]
            val current = hours.lastOrNull { it <= hour } ?: hours.first()
            fun at(h: Int) = (s.dayStart() + h * 3600_000L) / 1000
            ok(mapOf("time_list" to hours.mapIndexed { i, h ->
                mapOf("id" to (i + 1).toString(), "time" to "%02d:00".format(h), "check" to if (h == current) 1 else 0,
                    "desc" to when { h == current -> "抢购中"; h < current -> "已开抢"; else -> "即将开始" }, "t" to at(h).toString())
            }, "next_start_time" to (hours.firstOrNull { it > current }?.let { at(it) } ?: (at(hours.first()) + 24 * 3600)),
                "t" to at(current).toString()))
        }
        get("api/goods/flashsale") { r ->
            ok(r.page(s.platformGoods("0", "1")).map {
                val sold = it.num("volume").toInt() % 1000
                mapOf("title" to it.str("title"), "item_id" to it.str("item_id"), "pict_url" to s.goodsJson(it, null).str("pict_url"),
                    "quanhou_price" to it.str("quanhou_price"), "price" to it.str("price"), "coupon_money" to it.str("coupon_money"),
                    "coupon_info" to it.str("coupon_info"), "earnings" to it.str("earnings"), "coupon_total_count" to 1000,
                    "coupon_remain_count" to 1000 - sold, "label" to "已抢${sold}件", "is_rob" to (sold == 1000))
            })
        }
        get("api/goods/associate") { r ->
            ok(if (r["keyword"].isBlank()) emptyList() else s.goods.map { it.str("title") }.filter { it.contains(r["keyword"], true) }.take(10))
        }
        get("api/goods/keyword") { ok(d["hot_keywords"]) }
        get("api/goods/pdd") { r -> ok(byCategoryOrKeyword(r, "pdd", "3", r["cid"], r["keyword"])) }
        get("api/goods/moduleGoodsList") { r -> ok(goodsList(r, "tb", arrayOf("0", "1"), r["cid"], r["keyword"])) }
        post("api/goods/list") { r -> ok(goodsList(r, "tb", arrayOf("0", "1"), "", r["keyword"])) }
        post("api/goods/category") { r -> ok(goodsList(r, "tb", arrayOf("0", "1"), r["cid"], r["q"])) }
        get("api/goods/qrcodePic") { r -> share(r, s.findGoods(r["content"].filter { it.isDigit() })) }
        get("api/wph/wphShare") { r -> share(r, s.findGoods(r["goodsId"])) }
        get("api/goods/jdShare") { r -> share(r, s.findGoods(r["goodsId"])) }
        get("api/goods/pddShare") { r -> share(r, s.findGoods(r["goodsId"])) }
        post("api/wph/goodsSearch") { r ->
            ok(mapOf("goodsInfoList" to goodsList(r, "vip", arrayOf("6"), "", r["keyWord"].ifBlank { r["keyword"] })))
        }
        get("api/circle/share") { r ->
            val count = (s.shareCounts[r["id"]] ?: 0) + 1
            s.shareCounts[r["id"]] = count
            ok(count.toString(), "分享成功")
        }
        get("api/elm/extension") { ok(d["eleme"]) }
        get("api/goods/jdGoodsSearch") { r -> ok(byCategoryOrKeyword(r, "jd", "2", r["cid"], r["keyword"])) }
        get("api/user/unreadMessage", true) { r ->
            ok(mapOf("system_message_count" to systemMessages(r.me).count { !it.read }.toString(),
                "earnings_message_count" to r.me.messages.count { !it.read }.toString()))
        }
        get("api/user/message", true) { r -> ok(r.page(if (r["type"] == "2") r.me.messages else systemMessages(r.me))) }
        get("api/user/readMessage", true) { r ->
            r.me.messages.filter { it.id == r["id"] }.forEach { it.read = true }
            if (d["system_messages"].objects().any { it.str("id") == r["id"] }) r.me.readMessages.add(r["id"])
            ok("", "已读")
        }
        get("api/mt/getmtlink") { ok(d["meituan_url"].asString) }

        // ---- JDApi, PddApi ----
        get("api/goods/jdCategory") { categories("jd") }
        get("api/goods/jdGoodsDetail") { r -> detail(r, r["id"]) }
        get("api/goods/pddCategory") { categories("pdd") }
        get("api/goods/pddGoodsDetail") { r -> detail(r, r["id"]) }

        // ---- VipApi ----
        post("api/wph/goodsList") { r -> ok(mapOf("goodsInfoList" to goodsList(r, "vip", arrayOf("6"), r["cid"], r["keyword"]))) }
        get("api/wph/goodsDetail") { r -> detail(r, r["goodsIdList"]) }
        get("api/privilege/index", true) { r ->
            ok(mapOf("nick_name" to r.me.nickname, "avatar" to s.avatarUrl(r.me), "member" to s.fans(r.me).size,
                "order" to money(s.totalEarnings(r.me)), "bonus" to money(bonus(r.me)), "college" to d["college"]))
        }
        get("api/privilege/bonus", true) { r -> ok(mapOf("date" to now("M"), "bonus" to money(bonus(r.me)))) }
        get("api/privilege/draw", true) { r ->
            val amount = bonus(r.me)
            if (amount.signum() <= 0) return@get fail("暂无可领取的分红")
            r.me.bonusMonths.add(now("yyyy-MM"))
            r.me.balance += amount
            r.me.bonusTotal += amount
            s.message(r.me, "分红到账", "您领取的${money(amount)}元分红已存入余额")
            ok(money(amount), "领取成功")
        }
    }
}
