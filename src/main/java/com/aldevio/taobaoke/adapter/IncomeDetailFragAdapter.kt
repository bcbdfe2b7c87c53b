/*
 * Binds income-detail rows in one of three modes, chosen by the constructor type: personal order
 * rows, or downline and invitation rows that share one user layout. The same type value drives
 * both the view type from the multi-type delegate and the branch taken in convert, so the layout
 * and the binding code agree. Personal rows get a title span built from the goods source.
 * Invitation rows show an ordered or not-ordered label in red or gray. Load-more is switched on at
 * construction, and pageHelper is exposed for callers to track paging.
 */
package com.aldevio.taobaoke.adapter

import android.graphics.Color
import android.widget.ImageView
import android.widget.TextView

import com.aldevio.taobaoke.R
import com.aldevio.taobaoke.application.MyApp
import com.aldevio.taobaoke.entity.IncomeDetailItem
import com.aldevio.taobaoke.recycler.RecyclerViewHolder
import com.aldevio.taobaoke.util.DimenUtils
import com.aldevio.taobaoke.util.PageHelper
import com.aldevio.taobaoke.widget.CircleImageView
import com.aldevio.taobaoke.widget.TextSpan
import com.bumptech.glide.Glide
import com.chad.library.adapter.base.BaseDelegateMultiAdapter
import com.chad.library.adapter.base.delegate.BaseMultiTypeDelegate
import com.chad.library.adapter.base.module.LoadMoreModule

/**
 * 收益详情adapter
 */
class IncomeDetailFragAdapter(private var type: Int = INCOME_TYPE_PERSONAL) :
    BaseDelegateMultiAdapter<IncomeDetailItem, RecyclerViewHolder>(null),
    LoadMoreModule {

    /**
     * These values also serve as view types, but only 0 and 1 have layouts registered, so the
     * invite mode (2) renders with the branch layout.
     */
    companion object {
        /**
         * 类型 --> 个人 个人下级 邀请 (0 1 2)
         */
        const val INCOME_TYPE_PERSONAL = 0
        const val INCOME_TYPE_Branch = 1
        const val INCOME_TYPE_INVITE = 2
    }

    /**
     * 分页
     */
    val pageHelper: PageHelper<IncomeDetailItem> = PageHelper.getInstance()

    private var textColorRed = Color.parseColor("#FFB60000")

    private val textColorGray = Color.parseColor("#4d333333")

    /**
     * Switches on the adapter-wide type, not on a field of the item, so every row in one adapter
     * is bound the same way.
     */
    override fun convert(holder: RecyclerViewHolder, item: IncomeDetailItem) {
        when (type) {
            INCOME_TYPE_PERSONAL -> {
                bindDataAtTypePersonal(holder, item)
            }
            INCOME_TYPE_Branch,
            INCOME_TYPE_INVITE -> {
                with(holder.itemView) {
                    Glide.with(this)
                        .load(item.avatar)
                        .into(findViewById<CircleImageView>(R.id.image))
                    findViewById<TextView>(R.id.name).text = item.nickName
                    findViewById<TextView>(R.id.hasOrderedOrIncome).apply {
                        text = if (type == INCOME_TYPE_Branch) {
                            "+ \u00a5" + item.earnings
                        } else {
                            // Red is applied first and replaced with gray only when hasOrdered is
                            // false, so an ordered row ends up red.
                            setTextColor(textColorRed)
                            item.hasOrdered.takeIf { it }?.let {
                                "已下单"
                            } ?: run {
                                setTextColor(textColorGray)
                                "未下单"
                            }
                        }
                    }
                }
            }
        }
    }

    init {
        loadMoreModule.isAutoLoadMore = true//自动加载更多
        loadMoreModule.isEnableLoadMoreIfNotFullPage = true//自动填充页
        // 绑定布局
        setMultiTypeDelegate(object : BaseMultiTypeDelegate<IncomeDetailItem>() {
            override fun getItemType(
                data: List<IncomeDetailItem>,
                position: Int
            ): Int {
                // Every position maps to the same view type. For example, type 2 returns 1, which
                // picks the branch layout.
                return when (type) {
                    INCOME_TYPE_PERSONAL -> INCOME_TYPE_PERSONAL
                    else -> INCOME_TYPE_Branch
                }
            }
        })
        getMultiTypeDelegate()?.addItemType(
            INCOME_TYPE_PERSONAL,
            R.layout.item_list_income_detail_personal
        )?.addItemType(
            INCOME_TYPE_Branch,
            R.layout.item_list_income_detail_branch
        )
    }

    /**
     * Fills the personal layout and stores the order number as the copy icon's tag, so the icon
     * carries the order number of its row.
     */
    private fun bindDataAtTypePersonal(holder: RecyclerViewHolder, item: IncomeDetailItem) {
        holder.getView<ImageView>(R.id.copy).tag = item.orderNo
        holder.getView<TextView>(R.id.title).text =
            formatOrderTitle(item.orderType, item.goodsName)
        holder.getView<TextView>(R.id.earnings).text = "+ \u00a5" + item.earnings
        holder.getView<TextView>(R.id.orderNo).text = item.orderNo
        holder.getView<ImageView>(R.id.copy).tag = item.orderNo
        holder.getView<TextView>(R.id.createTime).text = item.createTime
        holder.getView<TextView>(R.id.settleTime).text = item.settleTime
        holder.getView<TextView>(R.id.costMoney).text = "\u00a5" + item.costMoney
    }

    private fun formatOrderTitle(
        goodsSource: String = "1",
        title: String = "眼霜...",
        imageSize: Float = DimenUtils.sp2px(MyApp.getInstance(), 12f)
    ): TextSpan {

        // Maps the orderType string to a source icon, and any code other than "1" to "7" falls
        // back to the tao_bao icon.
        val result = when (goodsSource) {
            "1" -> {
                R.mipmap.ic_goods_source_tao_bao
            }
            "2" -> {
                R.mipmap.ic_goods_source_jing_dong
            }
            "3" -> {
                R.mipmap.ic_goods_source_pin_duo_duo
            }
            "4" -> {
                R.mipmap.ic_goods_source_eleme
            }
            "5" -> {
                R.mipmap.ic_goods_source_fei_zhu
            }
            "6" -> {
                R.mipmap.ic_goods_source_vip
            }
            "7" -> {
                R.mipmap.ic_goods_source_tuan_you
            }
            else -> R.mipmap.ic_goods_source_tao_bao
        }

        // The icon's resource id is written into the text as its leading token, and the same
        // string is passed to first(), so the two must match. For example, orderType "2" gives the
        // jing_dong id, a space, then the goods name, with the image sized to imageSize truncated
        // to an int.
        return TextSpan("$result $title")
            .first("$result")
            .image(imageSize.toInt())
    }
}
