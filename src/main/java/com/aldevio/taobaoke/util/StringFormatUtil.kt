/*
 * Builds styled TextSpan values for goods and order titles, prices, earnings and strike-through
 * text, plus plain two-decimal number strings. The title builders map a source code to a mipmap
 * id, write that id into the text as a token, select it with first() and pass it to image(). The
 * money builders select the leading "¥" with first() and then size or centre it. All members are
 * stateless, so they can be called in any order.
 */
package com.aldevio.taobaoke.util

import android.annotation.SuppressLint
import com.aldevio.taobaoke.R
import com.aldevio.taobaoke.application.MyApp
import com.aldevio.taobaoke.entity.BaseGoodsItem
import com.aldevio.taobaoke.entity.OrderItem
import com.aldevio.taobaoke.widget.TextSpan
import java.math.BigDecimal

/**
 * description: 字符串格式化工具类
 */
object StringFormatUtil {

    fun formatGoodsTitle(
        goodsItem: BaseGoodsItem,
        imageSize: Float = DimenUtils.sp2px(MyApp.instance, 13f).toFloat()
    ): TextSpan {
        // Any code outside "1" to "7", including "0", empty or unknown values, falls back to the
        // Taobao icon.
        val goodsSource = when (goodsItem.goodsSource) {
            //0淘宝，1天猫，2京东，3拼多多，4饿了么,5飞猪,6VIP,7团油
            "1" -> R.mipmap.ic_goods_source_tmall
            "2" -> R.mipmap.ic_goods_source_jing_dong
            "3" -> R.mipmap.ic_goods_source_pin_duo_duo
            "4" -> R.mipmap.ic_goods_source_eleme
            "5" -> R.mipmap.ic_goods_source_fei_zhu
            "6" -> R.mipmap.ic_goods_source_vip
            "7" -> R.mipmap.ic_goods_source_tuan_you
            else -> R.mipmap.ic_goods_source_tao_bao
        }

        // The resource id is written as a decimal token ahead of a space, so first() can select
        // exactly that token for image() to work on.
        return TextSpan("$goodsSource ${goodsItem.title}")
            .first("$goodsSource")
            .image(imageSize.toInt())
    }

    @SuppressLint("DefaultLocale")
    fun formatCurrentPrice(
        goodsItem: BaseGoodsItem,
        moneySymbolTextSize: Int = 8
    ): TextSpan {
        // Shows the price minus earnings, e.g. currentPrice 12.5 and earnings 2.3 give "¥10.20";
        // "%.2f" uses the default locale, so the decimal separator can vary.
        return TextSpan("¥${String.format("%.2f", (BigDecimal(goodsItem.currentPrice).subtract(BigDecimal(goodsItem.earnings)))) }")
            .first("¥")
            .size(moneySymbolTextSize)
    }

    fun formatGoodsEarnings(goodsItem: BaseGoodsItem, moneySymbolTextSize: Int = 7): TextSpan {
        // The earnings value is shown exactly as given, with a space after the symbol and no
        // rounding.
        return TextSpan("¥ ${goodsItem.earnings}")
            .first("¥")
            .verticalCenter(moneySymbolTextSize)
    }

    /**
     * 格式化订单标题String
     */
    fun formatOrderTitle(orderItem: OrderItem, imageSize: Float = DimenUtils.sp2px(MyApp.instance, 12f).toFloat()): TextSpan {
        // Same mapping as formatGoodsTitle, but "1" is not listed here, so it falls through to the
        // Taobao icon.
        val goodsSource = when (orderItem.goodsSource) {
            //0淘宝，1天猫，2京东，3拼多多，4饿了么,5飞猪,6VIP,7团油
            "2" -> R.mipmap.ic_goods_source_jing_dong
            "3" -> R.mipmap.ic_goods_source_pin_duo_duo
            "4" -> R.mipmap.ic_goods_source_eleme
            "5" -> R.mipmap.ic_goods_source_fei_zhu
            "6" -> R.mipmap.ic_goods_source_vip
            "7" -> R.mipmap.ic_goods_source_tuan_you
            else -> R.mipmap.ic_goods_source_tao_bao
        }

        return TextSpan("$goodsSource ${orderItem.goodsName}")
            .first("$goodsSource")
            .image(imageSize.toInt())
    }

    /**
     * 格式化订单金额String
     */
    fun formatOrderMoney(money: String?, moneySymbolTextSize: Int = DimenUtils.sp2px(MyApp.instance, 7f).toInt()): TextSpan {
        // A null or empty amount shows as "¥ 0"; any other value is shown unformatted.
        return TextSpan("¥ ${if (money.isNullOrEmpty()) "0" else money}")
                .first("¥")
                .verticalCenter(moneySymbolTextSize)
    }

    fun lineThrough(targetText: CharSequence): TextSpan {
        return TextSpan(targetText).lineThrough()
    }

    fun lineThrough(targetText: CharSequence, append: String): TextSpan {
        // The two spaces separate the appended text, and targetText is selected with first()
        // before lineThrough() is called.
        return TextSpan("$targetText  $append")
            .first(targetText.toString())
            .lineThrough()
    }

    fun formatNumber(number: String): String {
        // Text that is not a number becomes 0, so "abc" gives "0.00" and "3.1" gives "3.10".
        val num = number.toFloatOrNull() ?: 0.00f
        return String.format("%.2f", num)
    }

    fun formatNumber(number: Float): String {
        return String.format("%.2f", number)
    }
}
