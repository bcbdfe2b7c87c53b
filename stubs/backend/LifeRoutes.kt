/*
 * Registers handlers that keep each user's coins, balance, sign-ins, task counts, prizes,
 * addresses and orders on the shared state. api/coinDouble pays out only after that day's
 * api/user/signin has stored its coins. An order is made with api/order/add, which for a turntable
 * prize also removes the ticket and takes one unit of stock. It is paid with api/order/pay, which
 * for balance or coin checks the pay password, funds and stock before it deducts, sets status 2
 * and writes a bill.
 */
package com.aldevio.taobaoke.backend

// Stands in for the backend's coin, shop, order and address endpoints: LifeApi (model/) of the backend stand-in
// (BackendServer.kt). WeChat and Alipay payments are services: they answer with payment data and the order stays
// unpaid; coins and balance are the server's own bookkeeping.

import com.google.gson.JsonObject
import java.math.BigDecimal
import java.util.Calendar
import kotlin.random.Random

object LifeRoutes {
    private val s get() = BackendServer.state
    private val d get() = s.data

    private fun tasks(kind: String) = d["tasks"].asJsonObject[kind].objects()

    private fun taskKey(kind: String, task: String) = if (kind == "everyday") now("yyyy-MM-dd") + ":" + task else task

    private fun taskList(u: User, kind: String) = ok(tasks(kind).map { t ->
        val count = u.taskCounts[taskKey(kind, t.str("task"))] ?: 0
        t.deepCopy().apply { addProperty("count", count); addProperty("status", count >= t["total"].asInt) }
    })

    /** The task is named by the request's key set to true (push=true, order=true, ...), in either list. */
    private fun doTask(r: Req): Reply {
        for (kind in listOf("newcomer", "everyday")) for (t in tasks(kind)) if (r.flag(t.str("task"))) {
            val key = taskKey(kind, t.str("task"))
            val count = r.me.taskCounts[key] ?: 0
            if (count >= t["total"].asInt) return fail("该任务已完成")
            r.me.taskCounts[key] = count + 1
            r.me.coin += t["coin"].asInt
            return ok("", "完成任务，获得${t["coin"].asInt}金币")
        }
        return fail("任务不存在")
    }

    /** Monday to Sunday of this week, and today's index in it. */
    private fun todayIndex() = (Calendar.getInstance()[Calendar.DAY_OF_WEEK] + 5) % 7
    private fun week() = (0..6).map { i ->
        now("yyyy-MM-dd", System.currentTimeMillis() + (i - todayIndex()) * BackendState.DAY)
    }
    private fun signInCoin(i: Int) = d["signin_coins"].asJsonArray[i].asInt

    private fun findSpec(sid: String) = s.shopGoods.flatMap { g -> g["spec"].objects().map { g to it } }
        .firstOrNull { it.second.str("sid") == sid }

    private fun takeStock(spec: JsonObject, number: Int) = spec.addProperty("stock", spec["stock"].asInt - number)

    private fun findArea(list: List<JsonObject>, id: String): JsonObject? =
        list.firstNotNullOfOrNull { if (it.str("id") == id) it else findArea(it["list"].objects(), id) }

    fun order(r: Req) = r.me.orders.firstOrNull { it.oid == r["oid"] }

    fun image(o: Order) = o.goods["img"].asJsonArray[0].asString

    /** SelfOperationOrderEntity */
    fun orderJson(o: Order) = mapOf("oid" to o.oid, "parent_order" to o.parentOrder, "gid" to o.goods.str("gid"),
        "goods_name" to o.goods.str("goods_name"), "spec" to o.spec.str("describe"), "goods_img" to image(o),
        "total_price" to money(o.totalPrice), "total_coin" to o.totalCoin, "number" to o.number, "status" to o.status,
        "payment_type" to o.paymentType, "create_time" to o.createTime)

    /** The payment data that the WeChat or Alipay app takes; the payment itself happens there. */
    fun payment(type: Int, orderNo: String, amount: BigDecimal): Map<String, String> {
        val nonce = Random.nextLong().toULong().toString(16)
        val time = (System.currentTimeMillis() / 1000).toString()
        // WeChat Pay issues the prepayid from its own order API and expects a signature made from
        // the parameters and the merchant key. This stub builds the prepayid from the order number
        // and signs with the hex of a String hashCode, which cannot pass WeChat Pay's signature
        // check.
        return if (type == 2) mapOf("appid" to "wx0000000000000000", "partnerid" to "1900000000", "prepayid" to "wx$orderNo",
            "package" to "Sign=WXPay", "noncestr" to nonce, "timestamp" to time,
            "sign" to "$orderNo$nonce$time".hashCode().toUInt().toString(16).uppercase())
        else mapOf("sign" to "out_trade_no=$orderNo&total_amount=${money(amount)}&timestamp=$time&sign=$nonce")
    }

    fun checkPayPass(r: Req): Reply? = when (r.me.payPass) {
        null -> fail("请先设置支付密码")
        r["pay_pass"] -> null
        else -> fail("支付密码错误")
    }

    fun register() {
        get("api/area") { ok(d["areas"]) }
        get("api/user/newtaskinfo", true) { r -> taskList(r.me, "newcomer") }
        get("api/user/everydayInfo", true) { r -> taskList(r.me, "everyday") }
        get("api/user/newtask", true) { r -> doTask(r) }
        get("api/user/everyday", true) { r -> doTask(r) }
        get("api/user/signin", true) { r ->
            val today = now("yyyy-MM-dd")
            if (today in r.me.signIns) return@get fail("今天已经签到过了")
            val coin = signInCoin(todayIndex())
            r.me.signIns[today] = coin
            r.me.coin += coin
            ok("", "签到成功，获得${coin}金币")
        }
        get("api/coinDouble", true) { r ->
            val today = now("yyyy-MM-dd")
            val coin = r.me.signIns[today] ?: return@get fail("请先签到")
            if (!r.me.doubled.add(today)) return@get fail("今天已经领取过双倍金币")
            r.me.coin += coin
            ok("", "领取成功，获得${coin}金币")
        }
        get("api/user/signInList", true) { r ->
            ok(week().mapIndexed { i, day ->
                mapOf("date" to day.substring(5).replace('-', '.'), "coin" to signInCoin(i), "result" to (day in r.me.signIns))
            })
        }
        get("api/profile/exchangelist") { ok(d["exchange_rules"]) }
        get("api/profile/exchange", true) { r ->
            val rule = d["exchange_rules"].objects().firstOrNull { it["coin"].asInt == r.int("coin", -1) }
                ?: return@get fail("请选择兑换金额")
            if (r.me.coin < rule["coin"].asInt) return@get fail("金币不足")
            r.me.coin -= rule["coin"].asInt
            r.me.balance += BigDecimal(rule["cash"].asInt)
            ok("", "兑换成功，${rule["cash"].asInt}元已存入余额")
        }
        get("api/privilege/turntable/list") {
            val wheel = d["turntable"].asJsonObject
            ok(mapOf("cost" to wheel["cost"], "awards" to wheel["awards"], "list" to wheel["slots"]))
        }
        get("api/privilege/turntable", true) { r ->
            val wheel = d["turntable"].asJsonObject
            if (r.me.coin < wheel["cost"].asInt) return@get fail("金币不足，无法抽奖")
            r.me.coin -= wheel["cost"].asInt
            val slot = wheel["slots"].objects().random()
            if (slot.str("sid").isBlank()) return@get ok(mapOf("result" to slot["grade"].asInt), "很遗憾，没有抽中奖品")
            val ticket = "T" + s.nextId()
            r.me.prizes[ticket] = slot
            ok(mapOf("result" to slot["grade"].asInt, "turntable" to ticket, "goods_name" to slot.str("goods_name"),
                "goods_img" to slot.str("goods_img")), "恭喜您抽中${slot.str("goods_name")}")
        }
        get("api/selfgoods/list") { r ->
            ok(r.pageWrapper(s.shopGoods) { g ->
                val spec = g["spec"].objects().minByOrNull { it["coin"].asInt }!!
                mapOf("gid" to g.str("gid"), "goods_name" to g.str("goods_name"), "list_img" to g["img"].asJsonArray[0],
                    "original_price" to spec.str("original_price"), "price" to spec.str("price"), "coin" to spec["coin"])
            })
        }
        get("api/selfgoods/edit") { r -> s.shopGoods.firstOrNull { it.str("gid") == r["gid"] }?.let { ok(it) } ?: fail("商品不存在或已下架") }
        post("api/order/add", true) { r ->
            val address = r.me.addresses.firstOrNull { it.id == r["area_id"] } ?: return@post fail("请选择收货地址")
            val prize = r["turntable"].isNotBlank()
            val slot = if (prize) r.me.prizes[r["turntable"]] ?: return@post fail("奖品不存在或已领取") else null
            val (goods, spec) = findSpec(slot?.str("sid") ?: r["sid"]) ?: return@post fail("商品规格不存在")
            val number = if (prize) 1 else r.int("number", 0)
            if (number < 1) return@post fail("请选择购买数量")
            if (spec["stock"].asInt < number) return@post fail("库存不足")
            val copy = address.run { Address(id, name, mobile, area_id, area, this.address, postcode, first) }
            val order = Order(s.nextId(), s.orderNo(), goods, spec, number, copy, r["remarks"], prize)
            if (prize) {
                r.me.prizes.remove(r["turntable"])
                takeStock(spec, 1)
            }
            r.me.orders.add(0, order)
            ok(mapOf("parent_order" to order.parentOrder), if (prize) "领取成功" else "下单成功")
        }
        post("api/order/pay", true) { r ->
            val orders = r.me.orders.filter { it.parentOrder == r["parent_order"] && it.status == 1 }
            if (orders.isEmpty()) return@post fail("订单不存在或已支付")
            val price = orders.fold(BigDecimal.ZERO) { sum, o -> sum + o.totalPrice }
            val coin = orders.sumOf { it.totalCoin }
            when (val type = r.int("pay_type", 0)) {
                1, 2 -> {
                    orders.forEach { it.paymentType = type }
                    ok(payment(type, r["parent_order"], price), "请在${if (type == 2) "微信" else "支付宝"}中完成支付")
                }
                3, 4 -> {
                    checkPayPass(r)?.let { return@post it }
                    if (type == 4 && r.me.coin < coin) return@post fail("金币不足")
                    if (type == 3 && r.me.balance < price) return@post fail("余额不足")
                    if (orders.any { it.spec["stock"].asInt < it.number }) return@post fail("库存不足")
                    if (type == 4) r.me.coin -= coin else r.me.balance -= price
                    orders.forEach {
                        it.paymentType = type
                        it.status = 2
                        it.stepAt = System.currentTimeMillis()
                        takeStock(it.spec, it.number)
                        s.bill(r.me, it, false)
                    }
                    ok(emptyMap<String, String>(), "支付成功")
                }
                else -> fail("请选择支付方式")
            }
        }
        get("api/order/edit", true) { r ->
            val orders = r.me.orders.filter { it.parentOrder == r["parent_order"] }
            val o = orders.firstOrNull() ?: return@get fail("订单不存在")
            ok(mapOf("take_name" to o.address.name, "take_phone" to o.address.mobile,
                "destination" to o.address.area + " " + o.address.address, "parent_order" to o.parentOrder,
                "create_time" to o.createTime, "remarks" to o.remarks, "status" to o.status, "refund_status" to o.refundStatus,
                "issue_time" to o.issueTime, "order_price" to money(orders.fold(BigDecimal.ZERO) { sum, it -> sum + it.totalPrice }),
                "order_coin" to orders.sumOf { it.totalCoin }, "payment_type" to o.paymentType,
                "order" to orders.map {
                    mapOf("oid" to it.oid, "gid" to it.goods.str("gid"), "goods_img" to image(it), "goods_name" to it.goods.str("goods_name"),
                        "sid" to it.spec.str("sid"), "spec" to it.spec.str("describe"), "number" to it.number,
                        "price" to it.spec.str("price"), "coin" to it.spec["coin"].asInt, "total_price" to money(it.totalPrice),
                        "total_coin" to it.totalCoin, "refund_type" to it.refundType)
                }))
        }
        get("api/user/bill", true) { r -> ok(r.me.bills.filter { it.create_time.startsWith(r["date"]) }) }
        get("api/user/destination", true) { r -> ok(r.pageWrapper(r.me.addresses.sortedByDescending { it.first }) { it }) }
        post("api/user/destination/add", true) { r ->
            if (r["name"].isBlank() || r["area_id"].isBlank() || r["address"].isBlank()) return@post fail("请填写完整的收货信息")
            if (!r["mobile"].matches(Regex("1\\d{10}"))) return@post fail("请输入正确的手机号")
            val addresses = r.me.addresses
            val first = r.flag("first") || addresses.none { it.id != r["id"] }
            if (first) addresses.forEach { it.first = false }
            val postcode = findArea(d["areas"].objects(), r["area_id"])?.str("zip_code") ?: ""
            val existing = addresses.firstOrNull { it.id == r["id"] }
            if (existing == null) addresses.add(Address(s.nextId(), r["name"], r["mobile"], r["area_id"], r["area"], r["address"], postcode, first))
            else existing.apply {
                name = r["name"]; mobile = r["mobile"]; area_id = r["area_id"]; area = r["area"]; address = r["address"]
                this.postcode = postcode; this.first = first
            }
            ok("", "保存成功")
        }
        get("api/user/destination/del", true) { r ->
            val address = r.me.addresses.firstOrNull { it.id == r["id"] } ?: return@get fail("地址不存在")
            r.me.addresses.remove(address)
            if (address.first) r.me.addresses.firstOrNull()?.first = true
            ok("", "删除成功")
        }
        get("api/order/refund_logistics", true) { r ->
            val o = order(r) ?: return@get fail("订单不存在")
            if (o.status != 5 || o.refundStatus != 3) return@get fail("当前退款不需要填写物流信息")
            if (r["company"].isBlank() || r["logistics_no"].isBlank()) return@get fail("请填写物流公司和运单号")
            o.refundStatus = 4
            o.stepAt = System.currentTimeMillis()
            o.refundSteps.add(listOf("买家已寄回商品，${r["company"]} ${r["logistics_no"]}", now()))
            ok("", "提交成功")
        }
        get("api/order/getLogistics", true) { r ->
            val o = order(r) ?: return@get fail("订单不存在")
            if (o.logisticsNo.isBlank()) return@get fail("商家尚未发货")
            ok(mapOf("oid" to o.oid, "logistics_no" to o.logisticsNo, "company" to "顺丰速运", "goods_img" to image(o),
                "goods_name" to o.goods.str("goods_name"), "spec" to o.spec.str("describe"),
                "destination" to "${o.address.name} ${o.address.mobile} ${o.address.area} ${o.address.address}",
                "status" to o.status, "logistics" to o.logistics))
        }
    }
}
